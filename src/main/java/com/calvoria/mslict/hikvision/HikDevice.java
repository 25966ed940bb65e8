/*
 * Wraps either an SDK device, or a device plus one of its cameras, as a single list entry. The
 * constructor used decides the type. toString prefers the camera name, then the device name, then
 * the text "null".
 */
package com.calvoria.mslict.hikvision;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

public class HikDevice {

    public enum HikDeviceType {
        EzvizDevice,
        EzvizCamera}
    public HikDeviceType type;

    protected EZDeviceInfo devInfo;
    protected EZCameraInfo camInfo;

    public HikDevice(EZDeviceInfo di) {
        type = HikDeviceType.EzvizDevice;
        devInfo = di;
        camInfo = null;
    }

    public HikDevice(EZDeviceInfo di, EZCameraInfo ci) {
        type = HikDeviceType.EzvizCamera;
        devInfo = di;
        camInfo = ci;
    }

    public EZCameraInfo getCameraInfo() { return camInfo; }
    public EZDeviceInfo getDeviceInfo() { return devInfo; }

    @Override
    public String toString() {
        if (camInfo != null) {
            return camInfo.getCameraName();
        } else if (devInfo != null) {
            return devInfo.getDeviceName();
        } else return "null";
    }

}
