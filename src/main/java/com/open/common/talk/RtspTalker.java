package com.open.common.talk;

/**
 * Talk settings over RTSP. toString produces the JSON text, with rtspExtInfo nested as an object.
 */
public class RtspTalker extends BaseTalker{
    private String rtspURL;
    private int encryptType;
    private String psk;
    private String username;
    private String pwd;

    /**
     * Created here with no setter, so the nested object is always present. Set deviceSN through
     * getRtspExtInfo.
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

    private static String escape(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // encryptType is bare. String fields left null come out as the quoted text "null".
        return  "{" +
                "\"rtspURL\":\"" + escape(rtspURL) + '\"' +
                ",\"encryptType\":" + encryptType +
                ",\"psk\":\"" + escape(psk) + '\"' +
                ",\"username\":\"" + escape(username) + '\"' +
                ",\"pwd\":\"" + escape(pwd) + '\"' +
                ",\"rtspExtInfo\":" + rtspExtInfo +
                '}';
    }
}
