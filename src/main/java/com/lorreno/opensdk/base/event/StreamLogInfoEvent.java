package com.lorreno.opensdk.base.event;

/**
 * A log line of the stream; the log text comes first.
 */
public class StreamLogInfoEvent {
    private final String message;
    private final String context;

    public StreamLogInfoEvent(String message, String context) {
        this.message = message;
        this.context = context;
    }

    public String getMessage() {
        return message;
    }

    public String getContext() {
        return context;
    }
}
