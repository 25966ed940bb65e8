/*
 * Wraps one string code value, stored at construction and returned unchanged.
 */
package com.lorreno.opensdk.base.event;

public class EventCode {
    private String value;

    public EventCode(String string) {
        this.value = string;
    }

    public String getValue() {
        return value;
    }
}
