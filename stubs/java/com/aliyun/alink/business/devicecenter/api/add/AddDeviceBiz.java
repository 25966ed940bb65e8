/*
 * Stand-in for the IoT cloud SDK's device provisioning (com.aliyun.alink.business.devicecenter,
 * not served by any registry). Provisioning works with a device near the phone, which the project
 * does not rebuild: this keeps the device to add and logs that the flow started.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.util.Log;

public class AddDeviceBiz {
    private static final String TAG = "AddDeviceBiz";
    private static final AddDeviceBiz sInstance = new AddDeviceBiz();
    private DeviceInfo device;

    public static AddDeviceBiz getInstance() {
        return sInstance;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /** The caller passes no listener. */
    public void startAddDevice(Context context, Object listener) {
        Log.i(TAG, "add device started: productKey=" + device.productKey + " linkType=" + device.linkType);
    }
}
