/*
 * Holds the settings for one video play request as a mutable bean: device and channel, a time
 * range, token, play type, offset, platform, several strings and flags. Most setters return this
 * so calls can be chained; setOpt, setThrowP2PAuthErr and setAhReplay return void and end a chain.
 * No value is checked or converted; each getter returns exactly what its setter stored, or the
 * field default when no setter was called.
 */
package com.open.opensdk.media;

public class VideoPlayParameter {
    private int channelID;
    private String deviceID;
    private long startTime;
    private long endTime;
    private String token;
    private int playType;
    private int bateMode;
    private String inString;
    private String preparedString;
    private String encryptKey;
    /**
     * isOpt, isP2pUrl, isThrowP2PAuthErr and isAhReplay all start false and change only through
     * their setters.
     */
    private boolean isOpt = false;
    private boolean isP2pUrl = false;
    private boolean isThrowP2PAuthErr = false; // 获取设备p2p时是否往外抛鉴权失败错误码
    /**
     * Constant values for playType; setPlayType does not check that the value is one of them, and
     * playType stays 0 if never set.
     */
    public final static int RTSP_REAL = 1;
    public final static int RTSP_PLAYBACK_FILENAME = 2;
    public final static int RTSP_PLAYBACK_UTCTIME = 3;
    private String  fileId ;
    private int offsetTime; //秒
    private int  platForm;
    private boolean isAhReplay = false;//安徽回放
    /**
     * Starts as an empty string, while the other String fields, such as fileId and token, start
     * null.
     */
    private String playinfo = "";

    public int getChannelID() {
        return channelID;
    }

    public int getPlayType() {
        return playType;
    }

    public int getPlatForm() {
        return platForm;
    }

    public String getPlayinfo() {
        return playinfo;
    }

    public VideoPlayParameter setPlayinfo(String playinfo) {
        this.playinfo = playinfo;
        return this;
    }

    public VideoPlayParameter setPlatForm(int platForm) {
        this.platForm = platForm;
        return this;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public VideoPlayParameter setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getToken() {
        return token;
    }

    public VideoPlayParameter setChannelID(int channelID) {
        this.channelID = channelID;
        return this;
    }

    public VideoPlayParameter setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public VideoPlayParameter setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public VideoPlayParameter setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public VideoPlayParameter setToken(String token) {
        this.token = token;
        return this;
    }

    public VideoPlayParameter setPlayType(int playType) {
        this.playType = playType;
        return this;
    }

    public int getBateMode() {
        return bateMode;
    }

    public VideoPlayParameter setBateMode(int bateMode) {
        this.bateMode = bateMode;
        return this;
    }

    /**
     * The string is kept in inString as is; it is not parsed or checked here.
     */
    public VideoPlayParameter setJsonString(String string) {
        inString = string;
        return this;
    }
    public String getJsonString() {
        return inString;
    }

    /**
     * Stored and returned unchanged, separate from the value held by setJsonString.
     */
    public VideoPlayParameter setPreparedString(String preparedString) {
        this.preparedString = preparedString;
        return this;
    }
    public String getPreparedString() {
        return preparedString;
    }

    public String getEncryptKey(){
        return encryptKey;
    }

    public VideoPlayParameter setEncryptKey(String encryptKey){
        this.encryptKey = encryptKey;
        return this;
    }

    public String getFileId() {
        return fileId;
    }

    public VideoPlayParameter setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }


    /**
     * Reads the same flag that setIsP2pUrl writes; it is false until set.
     */
    public boolean getIsP2pUrl() {
        return isP2pUrl;
    }

    public VideoPlayParameter setIsP2pUrl(boolean isP2pUrl) {
        this.isP2pUrl = isP2pUrl;
        return this;
    }

    public boolean isOpt() {
        return isOpt;
    }

    public void setOpt(boolean opt) {
        isOpt = opt;
    }

    public boolean isThrowP2PAuthErr() {
        return isThrowP2PAuthErr;
    }

    public void setThrowP2PAuthErr(boolean throwP2PAuthErr) {
        isThrowP2PAuthErr = throwP2PAuthErr;
    }

    public boolean isAhReplay() {
        return isAhReplay;
    }

    public void setAhReplay(boolean ahReplay) {
        isAhReplay = ahReplay;
    }
}
