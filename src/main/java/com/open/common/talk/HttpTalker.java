/*
 * Collects the settings for an HTTP talk connection, including credentials, encryption, TLS and
 * transport choices, plus a nested HttpExtInfo with its own device serial and talk type. toString
 * renders everything as one JSON object. Every string field, including those in HttpExtInfo, goes
 * through JsonText.escape, and numbers and booleans are written bare.
 */
package com.open.common.talk;

import com.open.common.JsonText;

public class HttpTalker extends BaseTalker{
    private String httpURL;
    private String deviceSn;
    private int encryptType;
    private String psk;
    private String userName;
    private String pwd;
    private int subType;
    private String talkType;
    private int sharedLinkMode;
    private String handleKey;
    private boolean isTls;
    private int transportProtocol;
    private boolean isRTSVEncrypt;

    /**
     * Inner, non-static class, so each instance belongs to the HttpTalker that created it. Its
     * deviceSN and talkType are separate from the outer deviceSn and talkType and are set through
     * getHttpExtInfo().
     */
    public class HttpExtInfo {
        private String deviceSN;
        private String talkType;

        public String getDeviceSN() {
            return deviceSN;
        }

        public String getTalkType() {
            return talkType;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        public void setTalkType(String talkType) {
            this.talkType = talkType;
        }

        @Override
        public String toString() {
            // Example: deviceSN "A1" and talkType "x" give {"deviceSN":"A1","talkType":"x"}.
            StringBuilder sb = new StringBuilder("{\"deviceSN\":\"");
            sb.append(JsonText.escape(deviceSN)).append("\",\"talkType\":\"")
                    .append(JsonText.escape(talkType)).append("\"}");
            return sb.toString();
        }

    }

    /**
     * Created with the talker and never reassigned, since no setter exists for it, so toString can
     * always embed it.
     */
    private HttpExtInfo httpExtInfo = new  HttpExtInfo();


    public String getDeviceSn() {
        return deviceSn;
    }

    public int getEncryptType() {
        return encryptType;
    }


    public String getHandleKey() {
        return handleKey;
    }

    public HttpExtInfo getHttpExtInfo() {
        return httpExtInfo;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public String getPsk() {
        return psk;
    }

    public String getPwd() {
        return pwd;
    }

    public int getSharedLinkMode() {
        return sharedLinkMode;
    }

    public int getSubType() {
        return subType;
    }

    public String getTalkType() {
        return talkType;
    }

    public int getTransportProtocol() {
        return transportProtocol;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRTSVEncrypt() {
        return isRTSVEncrypt;
    }

    public boolean isTls() {
        return isTls;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }


    public void setHandleKey(String handleKey) {
        this.handleKey = handleKey;
    }

    public void setHttpURL(String httpURL) {
        this.httpURL = httpURL;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRTSVEncrypt(boolean RTSVEncrypt) {
        isRTSVEncrypt = RTSVEncrypt;
    }

    public void setSharedLinkMode(int sharedLinkMode) {
        this.sharedLinkMode = sharedLinkMode;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTalkType(String talkType) {
        this.talkType = talkType;
    }

    public void setTls(boolean tls) {
        isTls = tls;
    }

    public void setTransportProtocol(int transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Built by string concatenation. The last entry, httpExtInfo, is concatenated through its own
     * toString, producing a nested object rather than a quoted string. psk and pwd appear in the
     * output escaped but not masked.
     */
    @Override
    public String toString() {
        return  "{" +
                "\"httpURL\":\"" + JsonText.escape(httpURL) + '\"' +
                ",\"deviceSn\":\"" + JsonText.escape(deviceSn) + '\"' +
                ",\"encryptType\":" + encryptType +
                ",\"psk\":\"" + JsonText.escape(psk) + '\"' +
                ",\"userName\":\"" + JsonText.escape(userName) + '\"' +
                ",\"pwd\":\"" + JsonText.escape(pwd) + '\"' +
                ",\"subType\":" + subType +
                ",\"talkType\":\"" + JsonText.escape(talkType) + '\"' +
                ",\"sharedLinkMode\":" + sharedLinkMode +
                ",\"handleKey\":\"" + JsonText.escape(handleKey) + '\"' +
                ",\"isTls\":" + isTls +
                ",\"transportProtocol\":" + transportProtocol +
                ",\"isRTSVEncrypt\":" + isRTSVEncrypt +
                ",\"httpExtInfo\":" + httpExtInfo +
                '}';
    }
}
