/*
 * Wraps one string tag value, stored at construction and returned unchanged.
 */
package com.lorreno.opensdk.base.event;

public class EventTag {
    private String value;

    public EventTag(String string) {
        this.value = string;
    }

    public String getValue() {
        return value;
    }
}
