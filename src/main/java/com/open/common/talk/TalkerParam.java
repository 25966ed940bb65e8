/*
 * Collects the parameters for one talk session over one of three transports (RTSP, direct device
 * login or HTTP) and turns them into a JSON configuration string. Each constructor fixes
 * talkerType at 0, 1 or 2 and creates exactly one nested talker holder, leaving the other two
 * null. The audio settings are shared by all transports and live on the outer object. They keep
 * their defaults unless the setters are called, and are read only at serialization time, so
 * setters must run before toEscapedJsonString. The save directory is fetched from OpenSDK_Utils on
 * every serialization rather than taken from a field.
 */
package com.open.common.talk;

import com.open.opensdk.OpenSDK_Utils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TalkerParam {

    public static final int AUDIO_ENCODE_G711A = 14;
    public static final int AUDIO_ENCODE_G711U = 22;
    public static final int AUDIO_ENCODE_PCM = 7;
    public static final int AUDIO_PACKET_TYPE_DHAV = 0;
    public static final int AUDIO_PACKET_TYPE_OLD = 1;
    public static final int AUDIO_SAMPLE_DEPTH_16 = 16;
    public static final int AUDIO_SAMPLE_DEPTH_8 = 8;
    public static final int AUDIO_SAMPLE_RATE_8000 = 8000;
    /**
     * Shared audio settings, defaulting to G711U, 8000 Hz, 16-bit samples and DHAV packing; every
     * serialization branch writes their current values unchanged at the top level of the JSON.
     */
    private int encodeType = AUDIO_ENCODE_G711U;
    private int sampleRate = AUDIO_SAMPLE_RATE_8000;
    private int sampleDepth = AUDIO_SAMPLE_DEPTH_16;
    private int packType = AUDIO_PACKET_TYPE_DHAV;
    private String streamSaveDirectory = "";
    /**
     * A constructor creates only the holder that matches talkerType, and the serializers read only
     * that one.
     */
    private RTSPTalker rtspTalker = null;
    private DirectTalker directTalker = null;
    private HTTPTalker httpTalker = null;
    /**
     * Selects the serialization branch: 0 for RTSP, 1 for direct login, any other value for HTTP.
     * It is assigned only in constructors, so it is fixed for the object's lifetime.
     */
    private int talkerType;

    /**
     * @param rtspURL rtspurl
     * @param psk key
     */
    public TalkerParam(String token, String rtspURL, String deviceSn, int encryptType, String psk) {
        // RTSP session without front-end credentials: username and password are stored as empty
        // strings, so they serialize as "" rather than being left out.
        talkerType = 0;
        rtspTalker = new RTSPTalker(token, rtspURL, deviceSn, encryptType, psk, "", "");
    }
    /**
     * @param rtspUsername : 前端账号
     * @param rtspPwd : 前端密码
     */
    public TalkerParam(String token, String rtspURL, String deviceSn, int encryptType, String psk, String rtspUsername, String rtspPwd) {
        talkerType = 0;
        rtspTalker = new RTSPTalker(token, rtspURL, deviceSn, encryptType, psk, rtspUsername, rtspPwd);
    }

    public TalkerParam(String token, long loginHandle, String deviceId, String deviceUsername, String devicePwd,
                       boolean isTalkWithChannel, int channelId, boolean isAutoDecideParam) {
        // Direct-login session; the login handle, channel choice and auto-decide flag are copied
        // into DirectTalker for the DirectTalk sub-object.
        talkerType = 1;
        directTalker = new DirectTalker(token, loginHandle, deviceId, deviceUsername, devicePwd,
                isTalkWithChannel, channelId, isAutoDecideParam);
    }

    /**
     * @param rtspUsername : 前端账号
     * @param rtspPwd : 前端密码
     * @param isTls : 是否加密码
     */
    public TalkerParam(String token, String streamURL, String deviceId, int encryptType, String encryptSecret, String rtspUsername, String rtspPwd,
                       int sharedLinkMode, String key, boolean isTls, String talkType) {
        // HTTP session; encryptSecret is written under the "psk" key and key under "handleKey" in
        // the serialized HttpTalk sub-object.
        talkerType = 2;
        httpTalker = new HTTPTalker(token, streamURL, deviceId, encryptType, encryptSecret, rtspUsername, rtspPwd,
                sharedLinkMode, key, isTls, talkType);
    }

    /**
     * Delegates to OpenSDK_Utils, the same source the serializers read directly.
     */
    private String getStreamSaveDirectory() {
        return OpenSDK_Utils.getStreamSaveDirectory();
    }
    /**
     * 对象转成json字符串
     */
    private String toJsonString() {
        // Hand-built variant of the RTSP and DirectTalk JSON. Values are placed between quotes
        // exactly as given, and any talkerType other than 0 takes the DirectTalk branch. The RTSP
        // form adds fixed keys and leaves out the username and password.
        StringBuilder builder = new StringBuilder();
        if (talkerType == 0) {
            builder.append("{\"className\":\"RTSPTalk\",");
            builder.append("\"token\":\"" + rtspTalker.token + "\",");
            builder.append("\"sampleRate\":" + sampleRate + ",");
            builder.append("\"sampleDepth\":" + sampleDepth + ",");
            builder.append("\"encodeType\":" + encodeType + ",");
            builder.append("\"packType\":" + packType + ",");
            builder.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            builder.append("\"RTSPTalk\":{\"rtspURL\":\"" + rtspTalker.url + "\",");
            builder.append("\"encryptType\":" + rtspTalker.encryptType + ",");
            builder.append("\"psk\":\"" + rtspTalker.psk + "\",");
            // Fixed values, not taken from any field: subType 1, isForceMts false, deviceType
            // "device", talkType "call".
            builder.append("\"subType\":1,\"isForceMts\":false,\"deviceType\":\"device\",\"talkType\":\"call\",");
            builder.append("\"rtspExtInfo\":{\"deviceSN\":\"" + rtspTalker.deviceId + "\"");
        } else {
            builder.append("{\"className\":\"DirectTalk\",");
            builder.append("\"token\":\""+ directTalker.token +"\",");
            builder.append("\"sampleRate\":" + sampleRate + ",");
            builder.append("\"sampleDepth\":" + sampleDepth + ",");
            builder.append("\"encodeType\":" + encodeType + ",");
            builder.append("\"packType\":" + packType + ",");
            builder.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");

            // loginHandle is written as a quoted string here, whereas toEscapedJsonString writes
            // it as a number.
            builder.append("\"DirectTalk\":{\"loginHandle\":\"" + directTalker.loginHandle+ "\",");
            builder.append("\"isTalkWithChannel\":" + directTalker.isTalkWithChannel + ",");
            builder.append("\"isAutoDecideParam\":" + directTalker.isAutoDecideParam+ ",");
            builder.append("\"channelId\":" + directTalker.channelId + ",");
            builder.append("\"loginExtInfo\":{\"deviceSN\":\"" + directTalker.deviceId + "\",");
            builder.append("\"userName\":\"" + directTalker.userName + "\",");
            builder.append("\"pwd\":\"" + directTalker.psw + "\"");

        }
        // Closes three levels at once: the ext-info object, the transport sub-object and the outer
        // object, which each branch leaves open.
        builder.append("}}}");
        return builder.toString();
    }

    public int getEncodeType() {
        return encodeType;
    }

    public int getPackType() {
        return packType;
    }

    public int getSampleDepth() {
        return sampleDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Builds the configuration with org.json, which escapes quotes and control characters in
     * string values. The output has three levels: top-level className, token and audio settings; a
     * sub-object keyed by the className; and an ext-info object inside that carrying the device
     * serial. If a JSONException is thrown, the stack trace is printed and control falls through
     * to the final return, so the caller gets null.
     */
    public String toEscapedJsonString() {
        if (talkerType == 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("className", "RTSPTalk");
                jsonObject.put("token", rtspTalker.token);
                jsonObject.put("sampleRate", sampleRate);
                jsonObject.put("sampleDepth", sampleDepth);
                jsonObject.put("encodeType", encodeType);
                jsonObject.put("packType", packType);
                jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());

                JSONObject talkerJSONObject = new JSONObject();
                // The sub-object is attached before it is filled; JSONObject keeps the reference,
                // so the later puts still appear in the output.
                jsonObject.put("RTSPTalk", talkerJSONObject);

                talkerJSONObject.put("rtspURL", rtspTalker.url);
                talkerJSONObject.put("encryptType", rtspTalker.encryptType);
                talkerJSONObject.put("psk", rtspTalker.psk);
                // Unlike the hand-built variant, this includes the RTSP credentials, which are
                // empty strings when the five-argument constructor was used.
                talkerJSONObject.put("username", rtspTalker.userName);
                talkerJSONObject.put("pwd", rtspTalker.psw);

                JSONObject rtspExtInfoJSONObject = new JSONObject();
                talkerJSONObject.put("rtspExtInfo", rtspExtInfoJSONObject);

                rtspExtInfoJSONObject.put("deviceSN", rtspTalker.deviceId);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (1 == talkerType) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("className", "DirectTalk");
                jsonObject.put("token", directTalker.token);
                jsonObject.put("sampleRate", sampleRate);
                jsonObject.put("sampleDepth", sampleDepth);
                jsonObject.put("encodeType", encodeType);
                jsonObject.put("packType", packType);
                jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());

                JSONObject talkerJSONObject = new JSONObject();
                jsonObject.put("DirectTalk", talkerJSONObject);

                // loginHandle is a long, so it is serialized as a JSON number.
                talkerJSONObject.put("loginHandle", directTalker.loginHandle);
                talkerJSONObject.put("isTalkWithChannel", directTalker.isTalkWithChannel);
                talkerJSONObject.put("isAutoDecideParam", directTalker.isAutoDecideParam);
                talkerJSONObject.put("channelId", directTalker.channelId);

                JSONObject rtspExtInfoJSONObject = new JSONObject();
                talkerJSONObject.put("loginExtInfo", rtspExtInfoJSONObject);

                rtspExtInfoJSONObject.put("deviceSN", directTalker.deviceId);
                rtspExtInfoJSONObject.put("userName", directTalker.userName);
                rtspExtInfoJSONObject.put("pwd", directTalker.psw);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached for talkerType 2; HTTP sessions are serialized only through this method.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("className", "HttpTalk");
                jsonObject.put("token", httpTalker.token);
                jsonObject.put("sampleRate", sampleRate);
                jsonObject.put("sampleDepth", sampleDepth);
                jsonObject.put("encodeType", encodeType);
                jsonObject.put("packType", packType);
                jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());

                JSONObject talkerJSONObject = new JSONObject();
                jsonObject.put("HttpTalk", talkerJSONObject);

                talkerJSONObject.put("httpURL", httpTalker.url);
                talkerJSONObject.put("encryptType", httpTalker.encryptType);
                talkerJSONObject.put("psk", httpTalker.psk);
                talkerJSONObject.put("username", httpTalker.userName);
                talkerJSONObject.put("pwd", httpTalker.pwd);
                // subType is fixed at 1, and the device serial appears twice: as deviceSn here and
                // as deviceSN inside httpExtInfo.
                talkerJSONObject.put("subType", 1);
                talkerJSONObject.put("isTls", httpTalker.isTls);
                talkerJSONObject.put("talkType", httpTalker.talkType);
                talkerJSONObject.put("deviceSn", httpTalker.deviceId);
                talkerJSONObject.put("sharedLinkMode",httpTalker.shardMode);
                talkerJSONObject.put("handleKey", httpTalker.handleKey);

                JSONObject rtspExtInfoJSONObject = new JSONObject();
                talkerJSONObject.put("httpExtInfo", rtspExtInfoJSONObject);

                rtspExtInfoJSONObject.put("deviceSN", httpTalker.deviceId);
                // The ext-info talkType is always "talk", regardless of the talkType passed to the
                // constructor; that value goes into the sub-object above.
                rtspExtInfoJSONObject.put("talkType", "talk");
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a JSONException in the chosen branch.
        return null;
    }

    /**
     * Plain value holder whose private fields the outer class's serializers read directly. Its
     * package-private constructor is called here only from the TalkerParam constructors.
     */
    public class RTSPTalker {
        private String token;
        private String url;
        private int encryptType;
        private String psk;
        private String userName;
        private String psw;
        private String deviceId;
        RTSPTalker(String token, String url, String deviceId, int encryptType, String psk, String userName, String psw) {
            this.token = token;
            this.url = url;
            this.encryptType = encryptType;
            this.psk = psk;
            this.userName = userName;
            this.psw = psw;
            this.deviceId = deviceId;
        }
    }

    /**
     * Holder for direct-login values. The constructor's parameter order differs from the field
     * order: deviceId comes third, before the credentials and the channel flags.
     */
    public class DirectTalker {
        private String token;
        private long loginHandle;
        private boolean isTalkWithChannel;
        private int channelId;
        private boolean isAutoDecideParam;
        private String deviceId;
        private String userName;
        private String psw;

        DirectTalker(String token, long loginHandle, String deviceId, String userName, String psw,
                     boolean isTalkWithChannel, int channelId, boolean isAutoDecideParam) {
            this.token = token;
            this.loginHandle = loginHandle;
            this.isTalkWithChannel = isTalkWithChannel;
            this.channelId = channelId;
            this.isAutoDecideParam = isAutoDecideParam;
            this.deviceId = deviceId;
            this.userName = userName;
            this.psw = psw;
        }
    }

    /**
     * Private holder for HTTP session values; shardMode and handleKey hold the sharedLinkMode and
     * key constructor arguments.
     */
    private class HTTPTalker {
        private String token;
        private String url;
        private String deviceId;
        private int encryptType;
        private String psk;
        private String userName;
        private String pwd;
        private int shardMode;
        private String handleKey;
        private boolean isTls;
        private String talkType;
        private int channelId;
        HTTPTalker(String token, String url, String deviceId, int encryptType, String psk, String userName, String pwd,
                   int shardMode, String handleKey, boolean isTls, String talkType) {
            this.token = token;
            this.url = url;
            this.deviceId = deviceId;
            this.encryptType = encryptType;
            this.psk = psk;
            this.userName = userName;
            this.pwd = pwd;
            this.shardMode = shardMode;
            this.handleKey = handleKey;
            this.isTls = isTls;
            this.talkType = talkType;
        }
    }
}
