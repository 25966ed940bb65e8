/*
 * The nested Request collects the five identifiers of a cloud record through setters and
 * serializes them as one flat JSON object from toString.
 */
package com.open.opensdk.media.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer platform's generateRecordUrlById call: which cloud record to make a play URL for.
 */
public class OpenGenerateRecordUrlById {

    public static class Request {
        /**
         * Every field starts as an empty string, so unset fields still appear as "" keys. A setter
         * given null makes JSONObject.put drop that key instead.
         */
        private String deviceId = "";
        private String channelId = "";
        private String recordPath = "";
        private String recordRegionId = "";
        private String recordId = "";

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setRecordPath(String recordPath) {
            this.recordPath = recordPath;
        }

        public void setRecordRegionId(String recordRegionId) {
            this.recordRegionId = recordRegionId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        /** The JSON body of the request. */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("deviceId", deviceId);
                json.put("channelId", channelId);
                json.put("recordPath", recordPath);
                json.put("recordRegionId", recordRegionId);
                json.put("recordId", recordId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
