/*
 * Immutable pair of a stream's context and a received byte count, fixed in the constructor and
 * only read afterwards.
 */
package com.lorreno.opensdk.base.event;

/**
 * A count of stream bytes received.
 */
public class ReceiveDataEvent {
    private final String context;
    private final int length;

    public ReceiveDataEvent(String context, int length) {
        this.context = context;
        this.length = length;
    }

    public String getContext() {
        return context;
    }

    public int getLength() {
        return length;
    }
}
