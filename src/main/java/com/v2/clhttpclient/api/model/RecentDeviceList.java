/*
 * Groups a device identifier, a download-server string and that device's list of CameraEventInfo
 * records. toString prints the events under the label devices, so log searches should use that
 * word.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class RecentDeviceList {
    String deviceId;
    String downloadServer;
    /**
     * May be null, in which case toString prints null instead of calling toString on the list.
     */
    List<CameraEventInfo> events;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDownloadServer() {
        return downloadServer;
    }

    public void setDownloadServer(String downloadServer) {
        this.downloadServer = downloadServer;
    }

    public List<CameraEventInfo> getEvents() {
        return events;
    }

    public void setEvents(List<CameraEventInfo> events) {
        this.events = events;
    }

    @Override
    public String toString() {
        return "RecentDeviceList{" +
                "deviceId='" + deviceId + '\'' +
                ", downloadServer='" + downloadServer + '\'' +
                ", devices=" + (events == null ? null : events.toString()) +
                '}';
    }
}
