package com.lorreno.opensdk.media;

import com.lorreno.opensdk.NativeLibLoader;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.open.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way talk with one device at a time. playTalk asks the platform for the device's talk address
 * on a worker thread and hands it to the SDK's native talker, which reports through the listener.
 */
public class LCOpenSDK_Talk {
    private static final String TAG = "LCOpenSDK_Talk";
    private static LCOpenSDK_TalkerListener listener;
    private static long handle;

    static {
        NativeLibLoader.load();
    }

    public static synchronized void setListener(LCOpenSDK_TalkerListener talkerListener) {
        listener = talkerListener;
        if (handle != 0) setTalkerListener(handle, talkerListener);
    }

    public static void playTalk(final LCOpenSDK_ParamTalk param) {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long id) {
                Device device = getDeviceStatus(param.getAccessToken(), param.getDeviceID(), "");
                if (getBreakPoint(id)) return;
                if (device == null) {
                    onResult(mErrorCode);
                    return;
                }
                device.setProductId(param.getProductId());
                device.setTlsEnable(param.isTlsEnable());
                int encryptMode = device.getAbility().contains("TCM") ? 3 : device.isEncrypt() ? 1 : 0;
                String path = "/talk/" + param.getChannelId();
                if (device.isEncrypt()) path += "/encrypt";
                if (device.getAbility().contains("TCM")) path += "/TCM";
                String url = getPlayAddress(device, path, param.getAccessToken(), param.getDeviceID(), true,
                        "first", -1, param.getProductId());
                if (getBreakPoint(id)) return;
                if (url == null || url.isEmpty()) {
                    onResult("0".equals(mErrorCode) ? "-999" : mErrorCode);
                    return;
                }
                JSONObject talker = new JSONObject();
                JSONObject json = new JSONObject();
                try {
                    talker.put("url", url);
                    talker.put("deviceId", param.getDeviceID());
                    talker.put("channelId", param.getChannelId());
                    talker.put("talkType", param.getTalkType());
                    talker.put("psk", param.getPsk());
                    talker.put("encryptMode", encryptMode);
                    talker.put("tlsEnable", param.isTlsEnable());
                    json.put("className", "RTSPTalk");
                    json.put("RTSPTalk", talker);
                } catch (JSONException ignored) {
                }
                synchronized (LCOpenSDK_Talk.class) {
                    if (handle != 0) destroyTalker(handle);
                    handle = createTalker(json.toString());
                    setTalkerListener(handle, listener);
                    startTalk(handle);
                }
            }
        }, "Talk", 1, 0);
    }

    private static void onResult(String code) {
        Logger.e(TAG, "talk failed: " + code);
        LCOpenSDK_TalkerListener l = listener;
        if (l != null) l.onTalkResult(code, 99);
    }

    public static void stopTalk() {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long id) {
                synchronized (LCOpenSDK_Talk.class) {
                    if (handle != 0) {
                        stopTalker(handle);
                        destroyTalker(handle);
                        handle = 0;
                    }
                }
            }
        }, "Talk", 2, 0);
    }

    private static native long createTalker(String params);
    private static native void setTalkerListener(long handle, Object listener);
    private static native int startTalk(long handle);
    private static native void stopTalker(long handle);
    private static native void destroyTalker(long handle);
}
