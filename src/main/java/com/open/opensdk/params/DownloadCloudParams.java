/*
 * Carries the inputs for downloading cloud recordings of one device channel: the wanted time
 * window, an output file path and a thumbnail path, the playInfo string, a cache flag and a list
 * of CloudRecordFile entries. Each CloudRecordFile names one recording by its own time span, id,
 * m3u URL, path and region id. All members are plain accessors that store and return values
 * without checks.
 */
package com.open.opensdk.params;

import java.util.List;

public class DownloadCloudParams {
    
    private int channelId;
    private String deviceId;

    /**
     * The requested window, kept apart from the beginTime and endTime of each CloudRecordFile;
     * this class does not fix their unit or check that begin comes before end.
     */
    private long needBeginTime;
    private long needEndTime;

    private String filePath;
    /**
     * Defaults to an empty string, while filePath and the other String fields start null.
     */
    private String thumbnailFilePath = "";

    private String playInfo;
    /**
     * setFileList stores the reference it is given, so the caller and this object share the same
     * list; it is null until set.
     */
    private List<CloudRecordFile> fileList;
    /**
     * Off unless setEnableCache(true) is called.
     */
    private boolean enableCache = false;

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

    public List<CloudRecordFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<CloudRecordFile> fileList) {
        this.fileList = fileList;
    }

    /**
     * One recording entry in fileList, holding its own time span and the identifiers and locations
     * that name it; all fields start at Java defaults.
     */
    public static class CloudRecordFile{
        private long beginTime;
        private long endTime;
        private String recordId;
        private String m3uUrl;
        private String recordPath;
        private String recordRegionId;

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

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getM3uUrl() {
            return m3uUrl;
        }

        public void setM3uUrl(String m3uUrl) {
            this.m3uUrl = m3uUrl;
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
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public String getToken() {
        return token;
    }
}
