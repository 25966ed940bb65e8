package com.v2.clsdk.multicast;

/**
 * The parsed reply to a LAN device discover request (BroadcastMessage): the code (the
 * constructor's until a reply sets it), message, time and data.
 */
public class DeviceDiscoverResult {
    private int code;
    private String message;
    private String time;
    private LANDeviceInfo data;

    public DeviceDiscoverResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setData(LANDeviceInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message + ", time=" + time + ", data=" + data;
    }
}
