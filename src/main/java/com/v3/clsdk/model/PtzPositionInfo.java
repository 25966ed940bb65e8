/*
 * Mutable pan/tilt position with an id, filled through setters; all three values are 0 until set.
 */
package com.v3.clsdk.model;

@SuppressWarnings("WeakerAccess")
public class PtzPositionInfo {

    private int id;

    private int tilt;
    private int pan;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public int getTilt() {
        return tilt;
    }

    public void setPan(int pan) {
        this.pan = pan;
    }

    public int getPan() {
        return pan;
    }
}
