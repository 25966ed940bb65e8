/*
 * Holds RTSP talk settings (URL, encryption type, key and credentials) and a nested RtspExtInfo
 * with a device serial; toString renders them as one JSON object. Outer strings go through
 * JsonText.escape, while RtspExtInfo.toString appends deviceSN as given.
 */
package com.open.common.talk;

import com.open.common.JsonText;

public class RtspTalker extends BaseTalker{
    private String rtspURL;
    private int encryptType;
    private String psk;
    private String username;
    private String pwd;

    /**
     * Created with the talker and has no setter, so callers change it through getRtspExtInfo() and
     * toString never embeds null.
     */
    private RtspExtInfo rtspExtInfo = new  RtspExtInfo();

    public class RtspExtInfo{
        private String deviceSN;

        public String getDeviceSN() {
            return deviceSN;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{\"deviceSN\":\"");
            // An unset deviceSN is written as "null" in quotes, while "D" gives {"deviceSN":"D"}.
            sb.append(deviceSN).append("\"}");
            return sb.toString();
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

    public void setRtspURL(String rtspURL) {
        this.rtspURL = rtspURL;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * rtspExtInfo is concatenated through its toString, so it appears as a nested object rather
     * than a quoted string.
     */
    @Override
    public String toString() {
        return  "{" +
                "\"rtspURL\":\"" + JsonText.escape(rtspURL) + '\"' +
                ",\"encryptType\":" + encryptType +
                ",\"psk\":\"" + JsonText.escape(psk) + '\"' +
                ",\"username\":\"" + JsonText.escape(username) + '\"' +
                ",\"pwd\":\"" + JsonText.escape(pwd) + '\"' +
                ",\"rtspExtInfo\":" + rtspExtInfo +
                '}';
    }
}
