package com.open.opensdk.login;

/**
 * The server configuration that BusinessManager.getServerConfig builds natively: "OK" in code when
 * it came, then the P2P and the report (pss) server addresses.
 */
public class ServerInfo {
    public String code = "";
    public String p2pHost = "";
    public int p2pPort;
    public String pssHost = "";
    public int pssPort;
}
