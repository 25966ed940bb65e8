package com.open.opensdk.api.client;

/**
 * Where a long-link request goes: the stream entry's host, port and protocol ("HTTP"/"HTTPS"),
 * and whether the connection is kept alive (1).
 */
public class ProxyServerParameter {
    private String host;
    private int port;
    private String protocol = "HTTPS";
    private int keepAlive;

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

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public String toString() {
        return "ProxyServerParameter{host='" + host + "', port=" + port + ", protocol='" + protocol
                + "', keepAlive=" + keepAlive + "}";
    }
}
