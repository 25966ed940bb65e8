/*
 * Holds a stream's context, a data buffer and a length, all fixed at construction. getBuffer
 * returns the very array it was given, so the buffer is shared with whoever built the event, not
 * copied.
 */
package com.lorreno.opensdk.base.event;

/**
 * Raw stream data handed out while stream callbacks are on.
 */
public class StreamCallbackEvent {
    private final String context;
    private final byte[] buffer;
    private final int length;

    public StreamCallbackEvent(String context, byte[] buffer, int length) {
        this.context = context;
        this.buffer = buffer;
        this.length = length;
    }

    public String getContext() {
        return context;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }
}
