/*
 * Holds an id with a start and end time for an event span, all read back through getters without
 * setters.
 */
package com.lorreno.opensdk.base.event;

public class EventWindow {
    private String id;
    private long startTime;
    private long endTime;

    /**
     * Stores id and both bounds as given, without checking their order or null.
     */
    public EventWindow(String id, long startTime, long endTime) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
