package com.lorreno.common.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play parameters handed to the native player as JSON:
 * {"className":KIND,"context":CONTEXT,KIND:{...}}. KIND says where the stream comes from: a local
 * file, a NetSDK (P2P) handle, an RTSP or HTTP stream address (live or record), or a cloud record.
 */
public class PlayerParam {
    private final String className;
    private final JSONObject camera = new JSONObject();
    private String context = "";

    /** A local file. */
    public PlayerParam(String filePath) {
        className = "FileCamera";
        put("filePath", filePath);
    }

    /** Live view through an open NetSDK handle. */
    public PlayerParam(int channelId, int streamType, long netsdkHandle) {
        className = "NetSDKRealCamera";
        put("channelId", channelId);
        put("streamType", streamType);
        put("netsdkHandle", netsdkHandle);
    }

    /** A device record by time through an open NetSDK handle. */
    public PlayerParam(int channelId, int streamType, long netsdkHandle, long beginTime, long endTime, int recordType) {
        className = "NetSDKPlaybackCamera";
        put("channelId", channelId);
        put("streamType", streamType);
        put("netsdkHandle", netsdkHandle);
        put("beginTime", beginTime);
        put("endTime", endTime);
        put("recordType", recordType);
    }

    /** A stream address (RTSP or HTTP), live or record. */
    public PlayerParam(boolean isPlayback, String url, int encryptMode, String psk, double offsetTime) {
        this(isPlayback, url, "", "", encryptMode, psk, offsetTime);
    }

    /** A stream address with the device's login. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk, double offsetTime) {
        className = (url != null && url.startsWith("http") ? "HTTP" : "RTSP") + (isPlayback ? "PBCamera" : "RTCamera");
        put("url", url);
        put("userName", userName);
        put("password", password);
        put("encryptMode", encryptMode);
        put("psk", psk);
        put("offsetTime", offsetTime);
    }

    /** A private-protocol stream address; linkMode 1 with its linkTag shares one link per channel. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk, double offsetTime,
                       String deviceId, String productId, int linkMode, String linkTag, boolean tlsEnable) {
        this(isPlayback, url, userName, password, encryptMode, psk, offsetTime);
        put("deviceId", deviceId);
        put("productId", productId);
        put("linkMode", linkMode);
        put("linkTag", linkTag);
        put("tlsEnable", tlsEnable);
    }

    /** A cloud record: the m3u8 address and the prefix its slices are fetched through. */
    public PlayerParam(String url, String slicePrefix, String psk, int encryptMode, int startTime, int timeout, int speed,
                       String userName, String password, String deviceId) {
        className = "CloudPBCamera";
        put("url", url);
        put("slicePrefix", slicePrefix);
        put("psk", psk);
        put("encryptMode", encryptMode);
        put("startTime", startTime);
        put("timeout", timeout);
        put("speed", speed);
        put("userName", userName);
        put("password", password);
        put("deviceId", deviceId);
    }

    private void put(String key, Object value) {
        try {
            camera.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("className", className);
            json.put("context", context == null ? "" : context);
            json.put(className, camera);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
