package com.lorreno.opensdk.media;

/**
 * What every play and talk request names: the user's access token, the device and channel, the
 * device's key (psk), an optional play token, and whether the stream goes over TLS.
 */
public class LCOpenSDK_Param {
    private String accessToken;
    private String deviceID;
    private int channelId;
    private String psk;
    private String playToken;
    public boolean tlsEnable;

    public LCOpenSDK_Param(String accessToken, String deviceID, int channelId, String psk, String playToken, boolean tlsEnable) {
        this.accessToken = accessToken;
        this.deviceID = deviceID;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.tlsEnable = tlsEnable;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPsk() {
        return psk;
    }

    public String getPlayToken() {
        return playToken;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }
}
