/*
 * Stand-in for the video SDK's camera device (com.aliyun.iotx.linkvisual.devmodel, not served by
 * any registry): on creation it asks the cloud for the device's status through its panel; it is
 * valid once that succeeded, and the callback, if given, gets the outcome.
 */
package com.aliyun.iotx.linkvisual.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

public class IPCDevice {
    private volatile boolean valid;

    public IPCDevice(Context context, String iotId) {
        this(context, iotId, null);
    }

    public IPCDevice(Context context, String iotId, final IPanelCallback callback) {
        new PanelDevice(iotId).getStatus((success, data) -> {
            valid = success;
            if (callback != null) callback.onComplete(success, data);
        });
    }

    public boolean isValid() {
        return valid;
    }
}
