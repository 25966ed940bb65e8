package com.lorreno.opensdk.base.event;

/**
 * A player result: the context of the stream, the result code and where it came from (0 player, 5 server, 99 SDK).
 */
public class PlayerResultEvent {
    private final String context;
    private final String code;
    private final int resultSource;

    public PlayerResultEvent(String context, String code, int resultSource) {
        this.context = context;
        this.code = code;
        this.resultSource = resultSource;
    }

    public String getContext() {
        return context;
    }

    public String getCode() {
        return code;
    }

    public int getResultSource() {
        return resultSource;
    }
}
