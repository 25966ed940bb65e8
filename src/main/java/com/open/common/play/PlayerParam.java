/*
 * Turns one of seven sets of playback settings into a JSON string. The string names a camera kind
 * in "className" and nests that kind's settings under a key of the same name. Each public
 * constructor is picked by its parameter list, builds one private Camera subclass, and stores it
 * in mCamera, so a PlayerParam describes one source for its whole life. setContext, setUrl and
 * getUrl read or write fields shared by all subclasses. toEscapedJsonString hands off to the
 * chosen subclass and reads the current fields on each call, so any setter call must come before
 * it to show up in the output.
 */
package com.open.common.play;

import com.open.opensdk.OpenSDK_Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建播放器的参数类
 * 
 */
@Deprecated
public class PlayerParam {
    /**
     * Chosen once at construction and final, so a PlayerParam never changes kind. The Camera it
     * points to stays mutable through setContext and setUrl.
     */
    private final Camera mCamera;

    /**
     * 直连设备实时预览参数
     */
    public PlayerParam(String token, int channel, int streamType, long loginHandle, String deviceId, String username,
            String pwd) {
        // Neither this constructor nor DirectRTCamera assigns Url, so getUrl returns null for this
        // form until setUrl is called.
        mCamera = new DirectRTCamera(token, channel, streamType, loginHandle, deviceId, username, pwd);
    }

    /**
     * 直连设备录像回放参数
     */
    public PlayerParam(String token, int channel, int streamType, long loginHandle, String deviceId, String username,
            String pwd, long startTime, long endTime, int recordType) {
        // Like the live direct form, this stores no URL. startTime, endTime and recordType are
        // kept as given, with no range or order check between start and end.
        mCamera = new DirectPBCamera(token, channel, streamType, loginHandle, deviceId, username, pwd, startTime,
                endTime, recordType);
    }

    /**
     * 本地文件播放参数
     */
    public PlayerParam(String filePath, int fileType, int encryptType, String psk) {
        // No token is passed, so the camera's token stays null. JSONObject removes a key when
        // given a null value, so this form's escaped JSON carries no "token" entry.
        mCamera = new FileCamera(filePath, fileType, encryptType, psk);
    }

    /**
     * 云录像回放参数
     */
    public PlayerParam(String token, String m3uUrl, String slicePrefix, int encryptType, String psk, int offsetTime,
            int timeout, int iProtoType, int speed, String deviceId, int channelId, String recordId, int recordType,
            String pwd) {
        // The m3uUrl argument goes into the shared Url, so getUrl returns the playlist address.
        // offsetTime is an int here, while the RTSP and HTTP forms take a double.
        mCamera = new CloudPBCamera(token, m3uUrl, slicePrefix, encryptType, psk, offsetTime, timeout, iProtoType,
                speed, deviceId, channelId, recordId, recordType, pwd);
    }

    /**
     * RTSP实时预览参数
     */
    public PlayerParam(String token, String rtspUrl, String userName, String pwd, int encryptType, String psk,
            double offsetTime, String deviceId, int channelId, int streamType, boolean isForceMts) {
        // Java tells this constructor apart from the RTSP playback one only by the extra arguments
        // that one takes: isReverse, speed, beginTime, endTime and fileId.
        mCamera = new RTSPRTCamera(token, rtspUrl, userName, pwd, encryptType, psk, offsetTime, deviceId, channelId,
                streamType, isForceMts);
    }

    /**
     * RTSP录像回放参数
     */
    public PlayerParam(String token, String rtspUrl, String userName, String pwd, int encryptType, String psk,
            double offsetTime, boolean isReverse, int speed, String deviceId, int channelId, int streamType,
            boolean isForceMts, long beginTime, long endTime, String fileId) {
        mCamera = new RTSPPBCamera(token, rtspUrl, userName, pwd, encryptType, psk, offsetTime, isReverse, speed,
                deviceId, channelId, streamType, isForceMts, beginTime, endTime, fileId);
    }

    /**
     * HTTP播放参数，isPlayBack为true时为回放，否则为实时预览
     */
    public PlayerParam(String token, boolean isPlayBack, String httpUrl, String username, String password,
            int encryptType, String psk, double offsetTime, String deviceSn, String sslPath, int sharedLinkMode,
            String handleKey, boolean isTls) {
        // httpUrl goes into HTTPCamera's own url field, not the shared Url. So getUrl returns null
        // for this form, and setUrl does not change the serialised "httpURL".
        mCamera = new HTTPCamera(token, isPlayBack, httpUrl, username, password, encryptType, psk, offsetTime,
                deviceSn, sslPath, sharedLinkMode, handleKey, isTls);
    }

    /**
     * Returns the shared Url as last set. That is the RTSP or playlist address, the local file
     * path, or null for the direct-device and HTTP forms unless setUrl assigned it.
     */
    public String getUrl() {
        return mCamera.Url;
    }

    /**
     * context starts null. While it is null, the escaped JSON omits the "context" key, because
     * JSONObject drops null values. It must be set before toEscapedJsonString to appear.
     */
    public void setContext(String context) {
        mCamera.context = context;
    }

    /**
     * Only the RTSP, cloud and file forms write Url out, as rtspURL, m3uUrl or filePath. The
     * direct-device forms store the new value but never serialise it, and the HTTP form reads its
     * own url field instead.
     */
    public void setUrl(String url) {
        mCamera.Url = url;
    }

    /**
     * May return null: every subclass catches JSONException, prints the stack trace and returns
     * null rather than throwing, so callers must check the result.
     */
    public String toEscapedJsonString() {
        return mCamera.toEscapedJsonString();
    }

    /**
     * Live RTSP source. The address, key, offset and credentials sit under "RTSPRTCamera", and the
     * device serial, channel, stream type and isForceMts sit one level deeper under "rtspExtInfo".
     */
    private class RTSPRTCamera extends Camera {
        /**
         * The empty-string defaults never survive, because the constructor always assigns these
         * fields. A null argument therefore stays null.
         */
        String userName = "";
        String pwd = "";
        String deviceId = "";
        int encryptType;
        String psk;
        double offsetTime;
        int channelId;
        int streamType;
        boolean isForceMts;

        public RTSPRTCamera(String token, String rtspUrl, String userName, String pwd, int encryptType, String psk,
                double offsetTime, String deviceId, int channelId, int streamType, boolean isForceMts) {
            super();
            this.token = token;
            this.Url = rtspUrl;
            this.userName = userName;
            this.pwd = pwd;
            this.encryptType = encryptType;
            this.psk = psk;
            this.offsetTime = offsetTime;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.streamType = streamType;
            this.isForceMts = isForceMts;
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "RTSPRTCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                // The save directory is read from OpenSDK_Utils on each call rather than stored,
                // so the output follows that setting as it stands at serialisation time.
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject rtspObj = new JSONObject();
                // The nested object is attached before it is filled. JSONObject holds the
                // reference, so the entries added afterwards still appear in obj.toString().
                obj.put("RTSPRTCamera", rtspObj);
                rtspObj.put("rtspURL", Url);
                rtspObj.put("offsetTime", offsetTime);
                rtspObj.put("encryptType", encryptType);
                rtspObj.put("psk", psk);
                rtspObj.put("username", userName);
                rtspObj.put("pwd", pwd);
                JSONObject rtspExtInfo = new JSONObject();
                rtspObj.put("rtspExtInfo", rtspExtInfo);
                rtspExtInfo.put("deviceSN", deviceId);
                rtspExtInfo.put("channelId", channelId);
                rtspExtInfo.put("streamType", streamType);
                rtspExtInfo.put("isForceMts", isForceMts);
                // Null-valued fields such as psk or pwd are missing from this string rather than
                // written as null.
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds the same nesting by concatenation. Values are inserted as they stand: a quote
         * inside a string is not escaped, and a null string becomes the quoted text "null" rather
         * than a missing key.
         */
        public String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"RTSPRTCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + useMiniMemory + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + isEnableLargePicAdjustment + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            sb.append("\"useAVSyncByAudioTimeStamp\":" + useAVSyncByAudioTimeStamp + ",");
            sb.append("\"RTSPRTCamera\":{");
            sb.append("\"rtspURL\":\"" + Url + "\",");
            sb.append("\"encryptType\":" + encryptType + ",");
            sb.append("\"psk\":\"" + psk + "\",");
            sb.append("\"username\":\"" + userName + "\",");
            sb.append("\"pwd\":\"" + pwd + "\",");
            // A double prints through Java's string conversion, so an offset of 2 appears as 2.0
            // and 1.5 as 1.5.
            sb.append("\"offsetTime\":" + offsetTime + ",");
            sb.append("\"rtspExtInfo\":{");
            sb.append("\"deviceSN\":\"" + deviceId + "\",");
            sb.append("\"channelId\":" + channelId + ",");
            sb.append("\"streamType\":" + streamType + ",");
            sb.append("\"isForceMts\":" + isForceMts);
            // The three closing braces end rtspExtInfo, then the RTSPRTCamera object, then the
            // root object.
            sb.append("}}}");
            return sb.toString();
        }
    }

    /**
     * RTSP playback source. isReverse and speed sit beside the address under "RTSPPBCamera", and
     * the beginTime/endTime window and fileId sit in "rtspExtInfo" with the device fields.
     */
    private class RTSPPBCamera extends Camera {
        String userName = "";
        String pwd = "";
        String deviceId = "";
        int encryptType;
        String psk;
        double offsetTime;
        boolean isReverse;
        int speed;
        int channelId;
        int streamType;
        boolean isForceMts;
        long beginTime;
        long endTime;
        String fileId;

        /**
         * Stores every argument as given. Nothing here checks that beginTime precedes endTime or
         * that speed is positive.
         */
        public RTSPPBCamera(String token, String rtspUrl, String userName, String pwd, int encryptType, String psk,
                double offsetTime, boolean isReverse, int speed, String deviceId, int channelId, int streamType,
                boolean isForceMts, long beginTime, long endTime, String fileId) {
            super();
            this.token = token;
            this.Url = rtspUrl;
            this.userName = userName;
            this.pwd = pwd;
            this.encryptType = encryptType;
            this.psk = psk;
            this.offsetTime = offsetTime;
            this.isReverse = isReverse;
            this.speed = speed;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.streamType = streamType;
            this.isForceMts = isForceMts;
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.fileId = fileId;
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "RTSPPBCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject rtspObj = new JSONObject();
                obj.put("RTSPPBCamera", rtspObj);
                rtspObj.put("rtspURL", Url);
                rtspObj.put("encryptType", encryptType);
                rtspObj.put("psk", psk);
                rtspObj.put("username", userName);
                rtspObj.put("pwd", pwd);
                rtspObj.put("offsetTime", offsetTime);
                rtspObj.put("isReverse", isReverse);
                rtspObj.put("speed", speed);
                JSONObject rtspExtInfo = new JSONObject();
                rtspObj.put("rtspExtInfo", rtspExtInfo);
                rtspExtInfo.put("deviceSN", deviceId);
                rtspExtInfo.put("channelId", channelId);
                rtspExtInfo.put("streamType", streamType);
                rtspExtInfo.put("isForceMts", isForceMts);
                // The time bounds are longs written as JSON numbers with no conversion, in
                // whatever unit the caller supplied.
                rtspExtInfo.put("beginTime", beginTime);
                rtspExtInfo.put("endTime", endTime);
                rtspExtInfo.put("fileId", fileId);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Concatenated counterpart of the method above, with the same key layout. Strings go in
         * without escaping, and nulls become the quoted text "null".
         */
        public String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"RTSPPBCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + useMiniMemory + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + isEnableLargePicAdjustment + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            sb.append("\"useAVSyncByAudioTimeStamp\":" + useAVSyncByAudioTimeStamp + ",");
            sb.append("\"RTSPPBCamera\":{");
            sb.append("\"rtspURL\":\"" + Url + "\",");
            sb.append("\"encryptType\":" + encryptType + ",");
            sb.append("\"psk\":\"" + psk + "\",");
            sb.append("\"username\":\"" + userName + "\",");
            sb.append("\"pwd\":\"" + pwd + "\",");
            sb.append("\"offsetTime\":" + offsetTime + ",");
            sb.append("\"isReverse\":" + isReverse + ",");
            sb.append("\"speed\":" + speed + ",");
            sb.append("\"rtspExtInfo\":{");
            sb.append("\"deviceSN\":\"" + deviceId + "\",");
            sb.append("\"channelId\":" + channelId + ",");
            sb.append("\"streamType\":" + streamType + ",");
            sb.append("\"isForceMts\":" + isForceMts + ",");
            sb.append("\"beginTime\":" + beginTime + ",");
            sb.append("\"endTime\":" + endTime + ",");
            // fileId is the only quoted value in rtspExtInfo. This append closes rtspExtInfo,
            // RTSPPBCamera and the root together.
            sb.append("\"fileId\":\"" + fileId + "\"}}}");
            return sb.toString();
        }
    }

    /**
     * One class serves both HTTP playback and live view. isPlayBack chooses the class name, and
     * the same name becomes the key of the nested object. For example, true yields className
     * "HttpPBCamera" with a nested "HttpPBCamera" object.
     */
    private class HTTPCamera extends Camera {
        boolean isPlayBack;
        /**
         * Separate from the inherited Url, which this class never assigns. Only this field reaches
         * "httpURL".
         */
        String url;
        int encryptType;
        String psk;
        double offsetTime;
        String username;
        String password;
        /**
         * Always 1: no constructor argument or setter changes it, so every HTTP payload carries
         * "isAuth":1.
         */
        int isAuth = 1;
        String deviceSn;
        String sslPath;
        int sharedLinkMode;
        String handleKey;
        boolean isTls;

        public HTTPCamera(String token, boolean isPlayBack, String url, String username, String password,
                int encryptType, String psk, double offsetTime, String deviceSn, String sslPath, int sharedLinkMode,
                String handleKey, boolean isTls) {
            super();
            this.token = token;
            this.isPlayBack = isPlayBack;
            this.url = url;
            this.encryptType = encryptType;
            this.psk = psk;
            this.offsetTime = offsetTime;
            this.username = username;
            this.password = password;
            this.deviceSn = deviceSn;
            this.sslPath = sslPath;
            this.sharedLinkMode = sharedLinkMode;
            this.handleKey = handleKey;
            this.isTls = isTls;
        }

        /**
         * Writes the same layout as toEscapedJsonString by concatenation, with strings inserted
         * without escaping and nulls written as the quoted text "null".
         */
        private String toJsonString() {
            StringBuilder sb = new StringBuilder();

            String className;
            // The name is chosen from isPlayBack here and again in toEscapedJsonString. Both must
            // map the flag the same way for the two outputs to agree.
            if (isPlayBack) {
                className = "HttpPBCamera";
            } else {
                className = "HttpRTCamera";
            }

            sb.append("{\"className\":\"" + className + "\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + useMiniMemory + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + isEnableLargePicAdjustment + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            sb.append("\"useAVSyncByAudioTimeStamp\":" + useAVSyncByAudioTimeStamp + ",");
            sb.append("\"" + className + "\":{");
            sb.append("\"httpURL\":\"" + url + "\",");
            sb.append("\"encryptType\":" + encryptType + ",");
            sb.append("\"psk\":\"" + psk + "\",");
            sb.append("\"username\":\"" + username + "\",");
            sb.append("\"pwd\":\"" + password + "\",");
            sb.append("\"offsetTime\":" + offsetTime + ",");
            sb.append("\"sharedLinkMode\":" + sharedLinkMode + ",");
            sb.append("\"isTls\":" + isTls + ",");
            sb.append("\"isAuth\":" + isAuth + ",");
            sb.append("\"handleKey\":\"" + handleKey + "\",");
            sb.append("\"httpExtInfo\":{");
            sb.append("\"deviceSN\":\"" + deviceSn + "\"}}}");
            return sb.toString();
        }

        @Override
        public String toEscapedJsonString() {
            try {
                String className;
                if (isPlayBack) {
                    className = "HttpPBCamera";
                } else {
                    className = "HttpRTCamera";
                }
                JSONObject obj = new JSONObject();
                obj.put("className", className);
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject httpObj = new JSONObject();
                // The nested object is keyed by the chosen class name, so a consumer must look it
                // up under "HttpPBCamera" or "HttpRTCamera" to match className.
                obj.put(className, httpObj);
                httpObj.put("httpURL", url);
                httpObj.put("encryptType", encryptType);
                httpObj.put("psk", psk);
                httpObj.put("username", username);
                // The password field is published under "pwd", the same key the RTSP forms use.
                httpObj.put("pwd", password);
                httpObj.put("offsetTime", offsetTime);
                httpObj.put("sharedLinkMode", sharedLinkMode);
                httpObj.put("isTls", isTls);
                httpObj.put("isAuth", isAuth);
                httpObj.put("handleKey", handleKey);
                // Only the device serial goes into httpExtInfo. sslPath is stored by the
                // constructor but never written by either serialiser.
                JSONObject httpExtInfo = new JSONObject();
                httpObj.put("httpExtInfo", httpExtInfo);
                httpExtInfo.put("deviceSN", deviceSn);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Local file source. The path lives in the shared Url, so calling setUrl after construction
     * changes the filePath that gets serialised.
     */
    private class FileCamera extends Camera {
        int fileType;
        int encryptType;
        String psk;

        public FileCamera(String filePath, int fileType, int encryptType, String psk) {
            super();
            this.Url = filePath;
            this.fileType = fileType;
            this.encryptType = encryptType;
            this.psk = psk;
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "FileCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject fileObj = new JSONObject();
                obj.put("FileCamera", fileObj);
                fileObj.put("filePath", Url);
                fileObj.put("fileType", fileType);
                fileObj.put("encryptType", encryptType);
                fileObj.put("psk", psk);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Unlike the escaped form, this writes the file fields directly at the root with no
         * "FileCamera" wrapper, and writes token as the quoted text "null".
         */
        public String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"FileCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + useMiniMemory + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + isEnableLargePicAdjustment + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            sb.append("\"useAVSyncByAudioTimeStamp\":" + useAVSyncByAudioTimeStamp + ",");
            sb.append("\"filePath\":\"" + Url + "\",");
            sb.append("\"fileType\":" + fileType + ",");
            sb.append("\"encryptType\":" + encryptType + ",");
            sb.append("\"psk\":\"" + psk + "\"}");
            return sb.toString();
        }
    }

    /**
     * Live view over an existing device login, identified by loginHandle and channel rather than a
     * URL. The device serial and credentials are nested under "loginExtInfo".
     */
    private class DirectRTCamera extends Camera {
        int channel;
        int streamType;
        /**
         * Written as a JSON number by the escaped form, but inside quotes as a string by
         * toJsonString.
         */
        long loginHandle;
        String deviceId;
        String username;
        String pwd;

        public DirectRTCamera(String token, int channel, int streamType, long loginHandle, String deviceId,
                String username, String pwd) {
            super();
            this.token = token;
            this.channel = channel;
            this.streamType = streamType;
            this.loginHandle = loginHandle;
            this.deviceId = deviceId;
            this.username = username;
            this.pwd = pwd;
        }

        /**
         * Writes constant false for the two memory and picture flags, and leaves out
         * streamSaveDirectory and useAVSyncByAudioTimeStamp. Its root therefore differs from the
         * escaped form's.
         */
        private String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"DirectRTCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + false + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + false + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"DirectRTCamera\":{");
            sb.append("\"channel\":" + channel + ",");
            sb.append("\"streamType\":" + streamType + ",");
            sb.append("\"loginHandle\":\"" + loginHandle + "\",");
            sb.append("\"loginExtInfo\":\"{");
            sb.append("\"deviceSN\":\"" + deviceId + "\",");
            sb.append("\"userName\":\"" + username + "\",");
            sb.append("\"pwd\":\"" + pwd + "\"}}}");
            return sb.toString();
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "DirectRTCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject directRTObj = new JSONObject();
                obj.put("DirectRTCamera", directRTObj);

                // put(String, long) stores a number, so a handle of 12345 serialises as 12345, not
                // "12345".
                directRTObj.put("loginHandle", loginHandle);
                directRTObj.put("channel", channel);
                directRTObj.put("streamType", streamType);
                JSONObject loginExtInfo = new JSONObject();
                directRTObj.put("loginExtInfo", loginExtInfo);
                loginExtInfo.put("deviceSN", deviceId);
                loginExtInfo.put("userName", username);
                loginExtInfo.put("pwd", pwd);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Playback form of the direct-device source. It is declared public, unlike the other
     * subclasses, yet it extends the private Camera. The recording window travels inside
     * loginExtInfo.
     */
    public class DirectPBCamera extends Camera {
        int channel;
        int streamType;
        long loginHandle;
        String deviceId;
        String username;
        String pwd;
        long startTime;
        long endTime;
        int recordType;

        public DirectPBCamera(String token, int channel, int streamType, long loginHandle, String deviceId,
                String username, String pwd, long startTime, long endTime, int recordType) {
            super();
            this.token = token;
            this.channel = channel;
            this.streamType = streamType;
            this.loginHandle = loginHandle;
            this.deviceId = deviceId;
            this.username = username;
            this.pwd = pwd;
            this.startTime = startTime;
            this.endTime = endTime;
            this.recordType = recordType;
        }

        /**
         * Like the live direct form, this uses constant false flags and a quoted loginHandle, and
         * it omits streamSaveDirectory and useAVSyncByAudioTimeStamp.
         */
        private String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"DirectPBCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + false + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + false + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"DirectPBCamera\":{");
            sb.append("\"channel\":" + channel + ",");
            sb.append("\"streamType\":" + streamType + ",");
            sb.append("\"loginHandle\":\"" + loginHandle + "\",");
            sb.append("\"loginExtInfo\":{");
            sb.append("\"deviceSN\":\"" + deviceId + "\",");
            sb.append("\"userName\":\"" + username + "\",");
            sb.append("\"pwd\":\"" + pwd + "\",");
            sb.append("\"startTime\":" + startTime + ",");
            sb.append("\"endTime\":" + endTime + ",");
            sb.append("\"recordType\":" + recordType + "}}}");

            return sb.toString();
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "DirectPBCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject directPBCamera = new JSONObject();
                obj.put("DirectPBCamera", directPBCamera);

                directPBCamera.put("loginHandle", loginHandle);
                directPBCamera.put("channel", channel);
                directPBCamera.put("streamType", streamType);
                JSONObject loginExtInfo = new JSONObject();
                directPBCamera.put("loginExtInfo", loginExtInfo);
                loginExtInfo.put("deviceSN", deviceId);
                loginExtInfo.put("userName", username);
                loginExtInfo.put("pwd", pwd);
                // startTime, endTime and recordType sit inside loginExtInfo alongside the
                // credentials, not beside channel.
                loginExtInfo.put("startTime", startTime);
                loginExtInfo.put("endTime", endTime);
                loginExtInfo.put("recordType", recordType);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Cloud-recording playback, driven by the playlist address in Url plus slicePrefix, timeout,
     * iProtoType and speed. The device serial, channel and recording identity go in "m3uExtInfo".
     */
    private class CloudPBCamera extends Camera {
        String slicePrefix;
        int encryptType;
        String psk;
        /**
         * An int, so fractional offsets cannot be expressed here, and the JSON shows whole numbers
         * such as 30.
         */
        int offsetTime;
        int timeout;
        int iProtoType;
        int speed;
        String deviceId;
        int channelId;
        String recordId;
        int recordType;
        String pwd;

        public CloudPBCamera(String token, String m3uUrl, String slicePrefix, int encryptType, String psk,
                int offsetTime, int timeout, int iProtoType, int speed, String deviceId, int channelId, String recordId,
                int recordType, String pwd) {
            super();
            this.token = token;
            this.Url = m3uUrl;
            this.slicePrefix = slicePrefix;
            this.encryptType = encryptType;
            this.psk = psk;
            this.offsetTime = offsetTime;
            this.timeout = timeout;
            this.iProtoType = iProtoType;
            this.speed = speed;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.recordId = recordId;
            this.recordType = recordType;
            this.pwd = pwd;
        }

        @Override
        public String toEscapedJsonString() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("className", "CloudPBCamera");
                obj.put("token", token);
                obj.put("useMiniMemory", useMiniMemory);
                obj.put("isEnableLargePicAdjustment", isEnableLargePicAdjustment);
                obj.put("context", context);
                obj.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
                obj.put("useAVSyncByAudioTimeStamp", useAVSyncByAudioTimeStamp);
                JSONObject directPBCamera = new JSONObject();
                obj.put("CloudPBCamera", directPBCamera);

                directPBCamera.put("m3uUrl", Url);
                directPBCamera.put("slicePrefix", slicePrefix);
                directPBCamera.put("encryptType", encryptType);
                directPBCamera.put("psk", psk);
                directPBCamera.put("offsetTime", offsetTime);
                directPBCamera.put("timeout", timeout);
                directPBCamera.put("iProtoType", iProtoType);
                directPBCamera.put("speed", speed);
                // The password sits beside the stream settings at this level, not inside
                // m3uExtInfo with the device identity.
                directPBCamera.put("pwd", pwd);
                JSONObject m3uExtInfo = new JSONObject();
                directPBCamera.put("m3uExtInfo", m3uExtInfo);
                m3uExtInfo.put("deviceSN", deviceId);
                m3uExtInfo.put("channelId", channelId);
                m3uExtInfo.put("recordId", recordId);
                m3uExtInfo.put("recordType", recordType);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Same nesting as the escaped form, built by concatenation. recordId and the string
         * settings are quoted without escaping, and numbers are written bare.
         */
        public String toJsonString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"className\":\"CloudPBCamera\",");
            sb.append("\"token\":\"" + token + "\",");
            sb.append("\"useMiniMemory\":" + useMiniMemory + ",");
            sb.append("\"isEnableLargePicAdjustment\":" + isEnableLargePicAdjustment + ",");
            sb.append("\"context\":\"" + context + "\",");
            sb.append("\"streamSaveDirectory\":\"" + OpenSDK_Utils.getStreamSaveDirectory() + "\",");
            sb.append("\"useAVSyncByAudioTimeStamp\":" + useAVSyncByAudioTimeStamp + ",");
            sb.append("\"CloudPBCamera\":{");
            sb.append("\"m3uUrl\":\"" + Url + "\",");
            sb.append("\"slicePrefix\":\"" + slicePrefix + "\",");
            sb.append("\"encryptType\":" + encryptType + ",");
            sb.append("\"psk\":\"" + psk + "\",");
            sb.append("\"offsetTime\":" + offsetTime + ",");
            sb.append("\"timeout\":" + timeout + ",");
            sb.append("\"iProtoType\":" + iProtoType + ",");
            sb.append("\"speed\":" + speed + ",");
            sb.append("\"pwd\":\"" + pwd + "\",");
            sb.append("\"m3uExtInfo\":{");
            sb.append("\"deviceSN\":\"" + deviceId + "\",");
            sb.append("\"channelId\":" + channelId + ",");
            sb.append("\"recordId\":\"" + recordId + "\",");
            sb.append("\"recordType\":" + recordType + "}}}");
            return sb.toString();
        }
    }

    /**
     * State shared by every source: three flags that start false, plus context, token and Url,
     * which stay null until a subclass constructor or a PlayerParam setter assigns them.
     */
    private abstract class Camera {
        /**
         * No member of PlayerParam assigns these flags, so every form serialises them as false.
         */
        boolean useMiniMemory = false;
        boolean isEnableLargePicAdjustment = false;
        boolean useAVSyncByAudioTimeStamp = false;
        String context, token, Url;

        /**
         * Every subclass puts the same root keys (className, token, the three flags, context and
         * streamSaveDirectory), then one nested object whose key and contents depend on the
         * source.
         */
        public abstract String toEscapedJsonString();
    }
}
