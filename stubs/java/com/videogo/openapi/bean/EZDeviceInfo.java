/*
 * Stand-in for the camera cloud SDK's device bean (com.videogo, not served): one device of the
 * account with its cameras, read from the cloud's device list (status 1 = online); Parcelable, as
 * it travels in intent extras.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's device bean, this stub keeps no serial of its own and has no getDeviceSerial.
 * The serial is reachable only through each camera's getDeviceSerial, so a device with no cameras
 * loses it.
 */
public class EZDeviceInfo implements Parcelable {
    private final String deviceName;
    private final String deviceType;
    private final String deviceVersion;
    private final int status;
    private final int isEncrypt;
    private final List<EZCameraInfo> cameraInfoList = new ArrayList<>();

    public EZDeviceInfo(JSONObject o) {
        deviceName = o.optString("deviceName");
        deviceType = o.optString("deviceType");
        deviceVersion = o.optString("deviceVersion");
        status = o.optInt("status");
        isEncrypt = o.optInt("isEncrypt");
        JSONArray cameras = o.optJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            cameraInfoList.add(new EZCameraInfo(o.optString("deviceSerial"), cameras.optJSONObject(i)));
        }
    }

    private EZDeviceInfo(Parcel in) {
        deviceName = in.readString();
        deviceType = in.readString();
        deviceVersion = in.readString();
        status = in.readInt();
        isEncrypt = in.readInt();
        in.readTypedList(cameraInfoList, EZCameraInfo.CREATOR);
    }

    public String getDeviceName() { return deviceName; }
    public String getDeviceType() { return deviceType; }
    public String getDeviceVersion() { return deviceVersion; }
    public int getStatus() { return status; }
    public int getIsEncrypt() { return isEncrypt; }
    public List<EZCameraInfo> getCameraInfoList() { return cameraInfoList; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceVersion);
        dest.writeInt(status);
        dest.writeInt(isEncrypt);
        dest.writeTypedList(cameraInfoList);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) { return new EZDeviceInfo(in); }
        @Override
        public EZDeviceInfo[] newArray(int size) { return new EZDeviceInfo[size]; }
    };
}
