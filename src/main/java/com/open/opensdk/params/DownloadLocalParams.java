/*
 * Bundles what a download of a recording stored on the device needs: device and channel, stream
 * type, the recording's own time span and file id, the wanted sub-window, output and thumbnail
 * paths, playInfo and cache and P2P flags. Fields are read and written through plain accessors
 * with no checks.
 */
package com.open.opensdk.params;

public class DownloadLocalParams {
    
    private int channelId;
    private String deviceId;

    private int streamType;

    /**
     * beginTime and endTime describe the recording as a whole, while needBeginTime and needEndTime
     * give the part wanted; nothing here checks that one lies inside the other.
     */
    private long beginTime;
    private long endTime;
    private String fileId;
    private long needBeginTime;
    private long needEndTime;

    private String filePath;
    /**
     * Starts null here, unlike the empty-string default in DownloadCloudParams.
     */
    private String thumbnailFilePath;

    private String playInfo;
    /**
     * enableCache relies on the Java default of false, the same value enableP2P is given
     * explicitly.
     */
    private boolean enableCache;
    private boolean enableP2P = false;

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

    public long getNeedBeginTime() {
        return needBeginTime;
    }

    public void setNeedBeginTime(long needBeginTime) {
        this.needBeginTime = needBeginTime;
    }

    public long getNeedEndTime() {
        return needEndTime;
    }

    public void setNeedEndTime(long needEndTime) {
        this.needEndTime = needEndTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public boolean isEnableP2P() {
        return enableP2P;
    }
}
