/*
 * Holds an RTSP camera source: URL, encryption type and key, credentials, a playback offset, speed
 * and direction, plus a nested RtspExtInfo with device, channel, stream and a begin/end time
 * range. Serialization has two layers. toInsideJson writes the member list without surrounding
 * braces, toJson wraps it in braces, and RtspExtInfo.toJson supplies a complete object placed
 * under "rtspExtInfo". Outer string fields pass through JsonText.escape, while RtspExtInfo inserts
 * its strings as they are.
 */
package com.open.common.play;

import com.open.common.JsonText;

public class RtspPBCamera implements BaseCamera {
    private String rtspURL;
    private int encryptType;
    private String psk;
    private double offsetTime;
    /**
     * username and pwd start empty rather than null, so an unset credential is serialized as an
     * empty string.
     */
    private String username = "";
    private String pwd = "";

    private boolean isReverse;
    private int speed;

    /**
     * There is no default instance, so setRtspExtInfo must be called before toInsideJson or
     * toJson, both of which dereference it.
     */
    private RtspExtInfo rtspExtInfo;

    public static class RtspExtInfo{
        /**
         * Starts empty, while fileId starts null. Untouched, toJson yields
         * {"deviceSN":"","channelId":0,"streamType":0,"isForceMts":false,"beginTime":0,"endTime":0,"fileId":"null"}.
         */
        private String deviceSN = "";
        private int channelId;
        private int streamType;
        private boolean isForceMts;
        private long beginTime;
        private long endTime;
        private String fileId;

        public long getBeginTime() {
            return beginTime;
        }

        public int getChannelId() {
            return channelId;
        }

        public String getDeviceSN() {
            return deviceSN;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getFileId() {
            return fileId;
        }

        public int getStreamType() {
            return streamType;
        }

        public boolean isForceMts() {
            return isForceMts;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setForceMts(boolean forceMts) {
            isForceMts = forceMts;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        /**
         * Numbers and the boolean are written bare; deviceSN and fileId are quoted but appended as
         * given.
         */
        public String toJson(){
            return "{" +
                    "\"deviceSN\":\"" + deviceSN + '\"' +
                    ",\"channelId\":" + channelId +
                    ",\"streamType\":" + streamType +
                    ",\"isForceMts\":" + isForceMts +
                    ",\"beginTime\":" + beginTime +
                    ",\"endTime\":" + endTime +
                    ",\"fileId\":\"" + fileId + '\"' +
                    '}';
        }
    }

    public int getEncryptType() {
        return encryptType;
    }

    public double getOffsetTime() {
        return offsetTime;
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

    public int getSpeed() {
        return speed;
    }

    public String getUsername() {
        return username;
    }

    public boolean isReverse() {
        return isReverse;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setOffsetTime(double offsetTime) {
        this.offsetTime = offsetTime;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }

    public void setRtspExtInfo(RtspExtInfo rtspExtInfo) {
        this.rtspExtInfo = rtspExtInfo;
    }

    public void setRtspURL(String rtspURL) {
        this.rtspURL = rtspURL;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the fields without outer braces so a caller can place them inside another object;
     * toJson adds the braces. offsetTime is a double, so 0 is written as 0.0 and 2.5 as 2.5.
     */
    public String toInsideJson(){
        StringBuilder jsonString = new StringBuilder("\"rtspURL\":\"");
        jsonString.append(JsonText.escape(rtspURL)).append("\",\"encryptType\":")
                .append(encryptType)
                .append(",\"psk\":\"").append(JsonText.escape(psk))
                .append("\",\"offsetTime\":").append(offsetTime).append(",\"username\":\"")
                .append(JsonText.escape(username)).append("\",\"pwd\":\"").append(JsonText.escape(pwd))
                .append("\",\"isReverse\":").append(isReverse).append(",\"speed\":")
                .append(speed).append(",\"rtspExtInfo\":")
                .append(rtspExtInfo.toJson())
                ;
        return jsonString.toString();
    }
    @Override
    public String toJson() {
        StringBuilder jsonString = new StringBuilder();
        jsonString.append('{').append(toInsideJson()).append('}');
        return jsonString.toString();
    }
}
