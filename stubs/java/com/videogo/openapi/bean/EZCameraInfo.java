/*
 * Stand-in for the camera cloud SDK's camera bean (com.videogo, not served): one camera (channel)
 * of a device, read from the cloud's device list; Parcelable, as it travels in intent extras.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants;

import org.json.JSONObject;

public class EZCameraInfo implements Parcelable {
    private final String deviceSerial;
    private final int cameraNo;
    private final String cameraName;
    private final EZConstants.EZVideoLevel videoLevel;

    EZCameraInfo(String deviceSerial, JSONObject o) {
        this.deviceSerial = deviceSerial;
        cameraNo = o.optInt("cameraNo");
        cameraName = o.optString("cameraName");
        // Any videoLevel in the JSON other than "VIDEO_LEVEL_HD" makes valueOf throw
        // IllegalArgumentException, because this stub's enum has only that one level, while the
        // SDK's has several.
        videoLevel = EZConstants.EZVideoLevel.valueOf(o.optString("videoLevel", "VIDEO_LEVEL_HD"));
    }

    private EZCameraInfo(Parcel in) {
        deviceSerial = in.readString();
        cameraNo = in.readInt();
        cameraName = in.readString();
        videoLevel = EZConstants.EZVideoLevel.valueOf(in.readString());
    }

    public String getDeviceSerial() { return deviceSerial; }
    public int getCameraNo() { return cameraNo; }
    public String getCameraName() { return cameraName; }
    public EZConstants.EZVideoLevel getVideoLevel() { return videoLevel; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
        dest.writeString(cameraName);
        dest.writeString(videoLevel.name());
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) { return new EZCameraInfo(in); }
        @Override
        public EZCameraInfo[] newArray(int size) { return new EZCameraInfo[size]; }
    };
}
