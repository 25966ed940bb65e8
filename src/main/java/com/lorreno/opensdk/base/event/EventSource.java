/*
 * Wraps one string source value, stored at construction and returned unchanged.
 */
package com.lorreno.opensdk.base.event;

public class EventSource {
    private String value;

    public EventSource(String source) {
        this.value = source;
    }

    public String getValue() {
        return value;
    }
}
