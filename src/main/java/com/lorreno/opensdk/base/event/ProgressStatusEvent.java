package com.lorreno.opensdk.base.event;

/**
 * A progress step of the stream set-up; requestId is the context of the stream.
 */
public class ProgressStatusEvent {
    private final String requestId;
    private final String status;

    public ProgressStatusEvent(String requestId, String status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }
}
