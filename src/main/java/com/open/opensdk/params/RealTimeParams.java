/*
 * Holds the settings for a live stream request: device and channel, stream type, a shared-link
 * switch, playInfo, and P2P use with its timeout. Like PlaybackParams it offers a public clone
 * whose copy shares no mutable state with the original, since every field is a primitive or a
 * String.
 */
package com.open.opensdk.params;

public class RealTimeParams implements Cloneable{
    private int channelId;
    private String deviceId;

    private int streamType = 0; // 码流类型 0:主码流 1：子码流

    private boolean disableSharedLink = false; // 是否停用共享链路，如果停用，那么此请求的视频流不给其他720播放器分享
    private String playInfo;
    private boolean enableP2P = false;
    /**
     * Defaults to 500; this class names no unit and stores any value given, including zero or
     * negative.
     */
    private int P2PTimeout = 500;

    /**
     * Field-by-field copy through Object.clone; it does not throw here, because the class
     * implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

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

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean isDisableSharedLink() {
        return disableSharedLink;
    }

    public void setDisableSharedLink(boolean disableSharedLink) {
        this.disableSharedLink = disableSharedLink;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public boolean isEnableP2P() {
        return enableP2P;
    }

    public void setEnableP2P(boolean enableP2P) {
        this.enableP2P = enableP2P;
    }

    public int getP2PTimeout() {
        return P2PTimeout;
    }

    public void setP2PTimeout(int p2PTimeout) {
        P2PTimeout = p2PTimeout;
    }
}
