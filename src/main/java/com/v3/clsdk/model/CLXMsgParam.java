/*
 * Carries the channel, device id and device type that address a message. The string constructor
 * accepts either a JSON object with those keys or a bare device id. convertToJsonString writes the
 * same three keys back, so its output can be fed to that constructor to rebuild the values.
 */
package com.v3.clsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息参数类
 */
public class CLXMsgParam {
    /**
     * The defaults -2 and 1 survive only through the no-arg constructor or the non-JSON path of
     * the string constructor.
     */
    private int channelNo = -2;
    private String deviceId;
    private int deviceType= 1;

    public CLXMsgParam() {
    }

    public CLXMsgParam(String deviceId) {
        try{
            // A string that is not a JSON object throws here and falls to the catch, e.g. "abc"
            // gives deviceId "abc", channelNo -2, deviceType 1.
            JSONObject jsonObject = new JSONObject(deviceId);
            // When the string is JSON, missing keys become -1 for the channel, "" for deviceId and
            // 0 for deviceType, e.g. {"deviceId":"abc"} gives -1, "abc", 0.
            this.channelNo = jsonObject.optInt("channelNo", -1);
            this.deviceId = jsonObject.optString("deviceId");
            this.deviceType = jsonObject.optInt("deviceType");
        }catch (Exception e){
            this.deviceId = deviceId;
        }
    }

    public String convertToJsonString() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("channelNo", channelNo);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceType", deviceType);
        } catch (JSONException e) {
            // A failed put is only printed, and whatever keys were added before it are still
            // returned.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "CLXMsgParam{" +
                "channelNo=" + channelNo +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
