/*
 * Describes a playback request for a recording on the device: channel, stream type, a time span, a
 * file id, a start offset, playInfo and a P2P flag. Because it implements Cloneable, a request can
 * be copied and one field changed, for example the offset, without altering the original.
 */
package com.open.opensdk.params;

public class PlaybackParams implements Cloneable{
    private int channelId;
    private String deviceId;

    private int streamType = 0; // 码流类型 0:主码流 1：子码流

    /**
     * No unit or order between the two times is enforced here.
     */
    private long beginTime;
    private long endTime;
    private String fileId;

    private int offsetTime; // 偏移时间，单位是秒
    private String playInfo;
    /**
     * P2P is off unless setEnableP2P(true) is called.
     */
    private boolean enableP2P = false;

    /**
     * Public override of Object.clone, so code outside the class can call it. The copy is field by
     * field; every field is a primitive or an immutable String, so the copy is independent of the
     * original. The declared CloneNotSupportedException is not thrown, since the class implements
     * Cloneable.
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

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public boolean isEnableP2P() {
        return enableP2P;
    }

    public void setEnableP2P(boolean enableP2P) {
        this.enableP2P = enableP2P;
    }
}
