package com.lorreno.opensdk.data;

/**
 * One call of a public SDK interface, by name, for the interface statistics.
 */
public class Call {
    private final String name;

    public Call(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
