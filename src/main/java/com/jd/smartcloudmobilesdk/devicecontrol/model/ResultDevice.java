package com.jd.smartcloudmobilesdk.devicecontrol.model;

/**
 * The device part of a device detail.
 */
public class ResultDevice {
    public String feed_id;
    public String device_id;
    public String device_name;
    public String product_uuid;
    public String access_key;
    public String status;
}
