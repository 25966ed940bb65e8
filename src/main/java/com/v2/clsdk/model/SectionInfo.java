/*
 * Abstract base for a recorded section that stores a download server and a channel; subclasses
 * supply the section id, key, and start and end times.
 */
package com.v2.clsdk.model;

public abstract class SectionInfo {

    public static final long Channel_Qvga = 1;
    public static final long Channel_720p = 2;

    protected long channelid;
    protected String downloadServer;

    public SectionInfo(String server, long channel) {
        downloadServer = server;
        channelid = channel;
    }

    public String getServer() {
        return downloadServer;
    }

    public abstract String getSectionId();

    public abstract String getC_Key();

    public abstract long getStartTime();

    public abstract long getEndTime();

}
