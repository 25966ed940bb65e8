/*
 * Holds the connection settings for an RTSP camera source (URL, encryption type, key and
 * credentials) plus a nested RtspExtInfo with device serial, channel, stream type and a force
 * flag. It serializes them as one JSON object. toJson passes the outer strings through
 * JsonText.escape and embeds RtspExtInfo.toJson() under "rtspExtInfo". Unlike RtspPBCamera, it
 * carries no offset, speed, direction or time range.
 */
package com.open.common.play;

import com.open.common.JsonText;

public class RtspRTCamera implements BaseCamera {
    private String rtspURL;
    private int encryptType;
    private String psk;
    private String username;
    private String pwd;

    /**
     * Created eagerly, so toJson works without calling setRtspExtInfo; passing null to that setter
     * would make toJson throw when it dereferences the field.
     */
    private RtspExtInfo rtspExtInfo = new RtspExtInfo();

    public static class RtspExtInfo{
        /**
         * No default, so an unset deviceSN is appended as the text null, giving "deviceSN":"null".
         */
        private String deviceSN;
        private int channelId;
        private int streamType;
        private boolean isForceMts;

        public int getChannelId() {
            return channelId;
        }

        public String getDeviceSN() {
            return deviceSN;
        }

        public int getStreamType() {
            return streamType;
        }

        public boolean isForceMts() {
            return isForceMts;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        public void setForceMts(boolean forceMts) {
            isForceMts = forceMts;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }
        /**
         * Example: deviceSN "D", channel 1, stream 0 and isForceMts false give
         * {"deviceSN":"D","channelId":1,"streamType":0,"isForceMts":false}.
         */
        public String toJson(){
            return "{" +
                    "\"deviceSN\":\"" + deviceSN + '\"' +
                    ",\"channelId\":" + channelId +
                    ",\"streamType\":" + streamType +
                    ",\"isForceMts\":" + isForceMts +
                    '}';
        }
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getPsk() {
        return psk;
    }

    public String getPwd() {
        return pwd;
    }

    public RtspExtInfo getRtspExtInfo() {
        return rtspExtInfo;
    }

    public String getRtspURL() {
        return rtspURL;
    }

    public String getUsername() {
        return username;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRtspExtInfo(RtspExtInfo rtspExtInfo) {
        this.rtspExtInfo = rtspExtInfo;
    }

    public void setRtspURL(String rtspURL) {
        this.rtspURL = rtspURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toJson() {
        return  "{" +
                "\"rtspURL\":\"" + JsonText.escape(rtspURL) + '\"' +
                ",\"encryptType\":" + encryptType +
                ",\"psk\":\"" + JsonText.escape(psk) + '\"' +
                ",\"username\":\"" + JsonText.escape(username) + '\"' +
                ",\"pwd\":\"" + JsonText.escape(pwd) + '\"' +
                ",\"rtspExtInfo\":" + rtspExtInfo.toJson() +
                '}';
    }
}
