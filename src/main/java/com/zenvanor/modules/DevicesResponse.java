/*
 * Gson fills the fields by matching their names to the reply's JSON keys, so renaming a field
 * changes which key is read.
 */
package com.zenvanor.modules;

import com.google.gson.Gson;

import java.util.List;

/**
 * The cloud's device list: {"status":"0","result":[device, ...]}.
 */
public class DevicesResponse {
    private String status;
    private List<Device> result;

    public List<Device> getResult() {
        return result;
    }

    public static class Device {
        private String feed_id;
        private String device_id;
        private String device_name;
        private String product_uuid;
        private String product_name;
        private String status;

        public String toJsonString() {
            // All six fields are written under their snake_case names. Gson by default leaves null
            // fields out.
            return new Gson().toJson(this);
        }
    }
}
