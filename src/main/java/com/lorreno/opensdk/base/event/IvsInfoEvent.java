/*
 * Immutable record of one rule-information report, set once in the constructor and read through
 * getters. The context names the stream it came from, and time, frame sequence and length are kept
 * as reported.
 */
package com.lorreno.opensdk.base.event;

/**
 * Intelligent video (rule) information carried in the stream.
 */
public class IvsInfoEvent {
    private final String context;
    private final String info;
    private final long time;
    private final long frameSeq;
    private final long length;

    public IvsInfoEvent(String context, String info, long time, long frameSeq, long length) {
        this.context = context;
        this.info = info;
        this.time = time;
        this.frameSeq = frameSeq;
        this.length = length;
    }

    public String getContext() {
        return context;
    }

    public String getInfo() {
        return info;
    }

    public long getTime() {
        return time;
    }

    public long getFrameSeq() {
        return frameSeq;
    }

    public long getLength() {
        return length;
    }
}
