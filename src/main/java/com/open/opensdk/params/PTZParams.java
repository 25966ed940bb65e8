/*
 * Holds one PTZ command for a device channel: the operation as a string, a speed as a double, a
 * duration as an int, and the playInfo string. Values are stored without range or format checks,
 * so which operation names, speed scale and duration unit are accepted is decided by the code that
 * reads them.
 */
package com.open.opensdk.params;

public class PTZParams {
    private String deviceId;
    private int channelId;
    private String operation;
    /**
     * A double, so fractional speeds can be given; it is 0.0 until set.
     */
    private double speed;
    private int duration;
    private String playInfo;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
