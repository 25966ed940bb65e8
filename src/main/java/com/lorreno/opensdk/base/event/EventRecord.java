/*
 * Pairs an event name with a long timestamp; the constructor stores both as given, without null or
 * range checks.
 */
package com.lorreno.opensdk.base.event;

public class EventRecord {
    private String name;
    private long timestamp;

    public EventRecord(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
