/*
 * Contract for playback settings objects that render themselves as JSON text.
 */
package com.open.common.play;

public interface BaseCamera {
    public String toJson();
}
