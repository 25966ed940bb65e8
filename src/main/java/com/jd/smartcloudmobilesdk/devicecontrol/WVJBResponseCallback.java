package com.jd.smartcloudmobilesdk.devicecontrol;

/**
 * The answer to one call of the device page's script bridge.
 */
public interface WVJBResponseCallback {
    void callback(String data);
}
