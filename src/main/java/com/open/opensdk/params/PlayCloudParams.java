/*
 * Collects what playing one cloud recording needs: device and channel, the recording's m3u URL,
 * id, path and region id, the playInfo string, a start offset and a token. The four recording
 * fields are the same ones DownloadCloudParams.CloudRecordFile carries. Accessors store and return
 * values as given, and every String starts null.
 */
package com.open.opensdk.params;

public class PlayCloudParams {
    private int channelId;
    private String deviceId;
    private String m3uUrl;
    private String recordId;
    private String recordPath;
    private String recordRegionId;
    private String playInfo;

    /**
     * It is 0 until set; as an int of seconds it can hold up to 2147483647, and negative values
     * are not rejected.
     */
    private int offsetTime; // 偏移时间，单位是秒

    /**
     * Unlike in DownloadCloudParams, token here can be written through setToken.
     */
    private String token;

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

    public String getM3uUrl() {
        return m3uUrl;
    }

    public void setM3uUrl(String m3uUrl) {
        this.m3uUrl = m3uUrl;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordRegionId() {
        return recordRegionId;
    }

    public void setRecordRegionId(String recordRegionId) {
        this.recordRegionId = recordRegionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
