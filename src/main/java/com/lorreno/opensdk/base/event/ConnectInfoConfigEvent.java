/*
 * Immutable record of one connection report: all five values are set once in the constructor and
 * only read afterwards. The context names the stream the report belongs to, so a listener handling
 * several streams can match it; the connection type is kept exactly as the player gave it.
 */
package com.lorreno.opensdk.base.event;

/**
 * How the stream connected: request id, address, port and connection type.
 */
public class ConnectInfoConfigEvent {
    private final String context;
    private final String requestId;
    private final String ip;
    private final int port;
    private final int connectType;

    public ConnectInfoConfigEvent(String context, String requestId, String ip, int port, int connectType) {
        this.context = context;
        this.requestId = requestId;
        this.ip = ip;
        this.port = port;
        this.connectType = connectType;
    }

    public String getContext() {
        return context;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getConnectType() {
        return connectType;
    }
}
