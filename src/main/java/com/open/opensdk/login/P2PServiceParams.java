/*
 * A plain holder with a getter and setter per field and no checks. Strings stay null and numbers
 * stay 0 until set.
 */
package com.open.opensdk.login;

/**
 * One P2P server of the decrypted service list: address, type (0-based) and its key and auth id.
 */
public class P2PServiceParams {
    private String host;
    /**
     * No range check is made; 0 means the port was never set.
     */
    private int port;
    private int type;
    private String p2pKey;
    private String p2pAuthId;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getP2pKey() {
        return p2pKey;
    }

    public void setP2pKey(String p2pKey) {
        this.p2pKey = p2pKey;
    }

    public String getP2pAuthId() {
        return p2pAuthId;
    }

    public void setP2pAuthId(String p2pAuthId) {
        this.p2pAuthId = p2pAuthId;
    }
}
