/*
 * Wraps one string event name, stored at construction and returned unchanged.
 */
package com.lorreno.opensdk.base.event;

public class EventName {
    private String value;

    public EventName(String string) {
        this.value = string;
    }

    public String getValue() {
        return value;
    }
}
