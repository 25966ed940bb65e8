/*
 * Immutable report of a new picture size for the stream named by context; width and height are
 * fixed at construction and only read afterwards.
 */
package com.lorreno.opensdk.base.event;

/**
 * The stream's picture size changed.
 */
public class ResolutionChangedEvent {
    private final String context;
    private final int width;
    private final int height;

    public ResolutionChangedEvent(String context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public String getContext() {
        return context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
