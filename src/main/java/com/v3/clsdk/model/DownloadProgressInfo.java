/*
 * Immutable snapshot of a download's progress on one device channel, created only through the
 * static parse factory because the constructor is private.
 */
package com.v3.clsdk.model;

@SuppressWarnings("WeakerAccess")
public class DownloadProgressInfo {
    private String srcId;
    private int channelNo;
    private long current;
    private long total;

    /**
     * The argument order is srcId, current, total, channelNo. No ratio is computed, so callers
     * derive a percentage themselves, e.g. 250 of 1000 bytes is 25%.
     */
    public static DownloadProgressInfo parse(String srcId, long current, long total, int channelNo) {
        return new DownloadProgressInfo(srcId, current, total, channelNo);
    }

    private DownloadProgressInfo(String srcId, long current, long total, int channelNo) {
        this.srcId = srcId;
        this.current = current;
        this.total = total;
        this.channelNo = channelNo;
    }

    public String getSrcId() {
        return srcId;
    }

    public long getDownloadedSize() {
        return current;
    }

    public long getTotalSize() {
        return total;
    }

    public int getChannelNo() {
        return channelNo;
    }
}
