/*
 * Wraps one string type value, stored at construction and returned unchanged.
 */
package com.lorreno.opensdk.base.event;

public class EventType {
    private String value;

    public EventType(String string) {
        this.value = string;
    }

    public String getValue() {
        return value;
    }
}
