/*
 * Adapts a CameraInfo to the CLXSessionConsole interface. Each session query is answered by
 * reading the matching field of the wrapped camera, with small conversions for channel number,
 * relay kind and add source.
 */
package com.v2.clsdk;

import android.text.TextUtils;

import com.v2.clsdk.model.CameraInfo;
import com.v3.clsdk.console.CLXSessionConsole;

public class CLXDeviceSession extends CLXSessionConsole {

    /**
     * Holds the caller's object itself, so later changes to that CameraInfo show up in every
     * query.
     */
    CameraInfo mCameraInfo;

    public CLXDeviceSession(CameraInfo info) {
        mCameraInfo = info;
    }

    @Override
    public int getSvrStatus() {
        // The server status reported here is the camera's DVR status.
        return mCameraInfo.getDvrStatus();
    }

    @Override
    public String getShareId() {
        return mCameraInfo.getShareId();
    }

    @Override
    public boolean isSupportLiveCtrl() {
        return mCameraInfo.isSupportLiveCtrl();
    }

    @Override
    public boolean isSupportWebsocket() {
        return mCameraInfo.isSupportWebsocket();
    }

    @Override
    public boolean isSupportNewP2P() {
        return mCameraInfo.isSupportNewP2P();
    }

    @Override
    public long getDeviceAddTime() {
        return mCameraInfo.getCreateTimeValue();
    }

    @Override
    public String getDeviceId() {
        return mCameraInfo.getSrcId();
    }

    @Override
    public int getCameraModel() {
        return mCameraInfo.getCameraModel();
    }

    @Override
    public String getRelayHost() {
        return mCameraInfo.getRelayServerHost();
    }

    @Override
    public int getRelayPort() {
        return mCameraInfo.getRelayServerPort();
    }

    @Override
    public String getRelaySrcId() {
        return mCameraInfo.getRelaySrcId();
    }

    @Override
    public int getChannelNo() {
        // -1 when the channel string is null or empty; a non-numeric string makes Integer.valueOf
        // throw NumberFormatException. Example: "3" gives 3.
        int channelNo = -1;
        if (!TextUtils.isEmpty(mCameraInfo.getChannelNo())) {
            channelNo = Integer.valueOf(mCameraInfo.getChannelNo());
        }

        return channelNo;
    }

    @Override
    public boolean isSDCardRelay() {
        // Reported as SD card relay only for NVR and GB devices.
        return mCameraInfo.isNVRDevice() || mCameraInfo.isGBDevice();
    }

    @Override
    public boolean isApMode() {
        return mCameraInfo.isApMode();
    }

    @Override
    public String getIv2() {
        return mCameraInfo.getApIv2();
    }

    @Override
    public String getKey2() {
        return mCameraInfo.getApKey2();
    }

    @Override
    public String getKey3() {
        return mCameraInfo.getApKey3();
    }

    @Override
    public boolean isThird() {
        // True only when the add source starts with "third", matched case-sensitively; null or
        // empty gives false.
        String deviceAddSource = mCameraInfo.getDeviceAddSource();
        if (!TextUtils.isEmpty(deviceAddSource)) {
            if (deviceAddSource.startsWith("third")) {
                return true;
            }
        }

        return false;
    }
}
