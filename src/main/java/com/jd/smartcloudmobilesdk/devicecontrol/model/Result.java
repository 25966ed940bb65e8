package com.jd.smartcloudmobilesdk.devicecontrol.model;

import com.google.gson.JsonArray;

/**
 * A device detail: the device, its control page and its streams (kept whole, as the page reads
 * them).
 */
public class Result {
    public ResultDevice device;
    public H5 h5;
    public JsonArray streams;

    public ResultDevice getDevice() {
        return device;
    }

    public H5 getH5() {
        return h5;
    }

    public static class H5 {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
