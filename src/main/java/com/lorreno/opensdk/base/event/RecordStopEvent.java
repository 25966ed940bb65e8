package com.lorreno.opensdk.base.event;

/**
 * A local recording stopped, with its error code.
 */
public class RecordStopEvent {
    private final String context;
    private final int code;

    public RecordStopEvent(String context, int code) {
        this.context = context;
        this.code = code;
    }

    public String getContext() {
        return context;
    }

    public int getCode() {
        return code;
    }
}
