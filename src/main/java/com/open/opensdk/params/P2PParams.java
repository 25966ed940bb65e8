/*
 * Pairs a device id with its playInfo string, through plain getters and setters with no defaults
 * or checks.
 */
package com.open.opensdk.params;

public class P2PParams {
    private String deviceId;
    private String playInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }
}
