/*
 * Plain data holder for what a player needs to open a device stream. It carries token and device
 * id, encryption type and mode, platform, login name and password, and a private ability string
 * plus a list of global abilities. It also holds stream info, source type, five port numbers and a
 * long-link flag. Each private field has one getter and one setter that return or store the value
 * as given, with no checks or copying. Defaults are Java's 0, false and null, so every String and
 * the list read null until set.
 */
package com.open.opensdk.media;

import java.util.List;

public class DevicePlayInfo {
    //设备token
    private String token;
    //设备ID
    private String deviceId;
    //通道加密类型
    private int encryptType;
    //设备加密方式
    private int encryptMode;
    //设备平台类型
    private int platForm;
    //设备登录名称
    private String loginName;
    //设备登录密码
    private String loginPassword;
    //设备私有能力
    private String ability;
    //设备全局能力
    private List<String> abilities;
    //设备视频流
    private String streamInfo;
    //设备来源
    private int sourceType;
    //设备RTSP Port
    private int rtspPort;
    //设备Port
    private int port;
    //设备HTTP Port
    private int httpPort;
    //设备P2P服务Port
    private int streamPort;
    //P2P端口
    private int p2pPort;
    //是否有长链接地址
    private  boolean hasLongLinkAddress;

    /**
     * Returns the very List reference passed to setAbilities, so changes made through either
     * reference show in both. Null until set.
     */
    public List<String> getAbilities() {
        return abilities;
    }

    public String getAbility() {
        return ability;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    /**
     * p2pPort and streamPort are separate fields: setting one leaves the other at its own value, 0
     * if never set.
     */
    public int getP2pPort() {
        return p2pPort;
    }
    public int getPlatForm() {
        return platForm;
    }

    public int getPort() {
        return port;
    }

    public int getRtspPort() {
        return rtspPort;
    }
    /**
     * 0 until setSourceType is called. No code here relates it to any other field.
     */
    public int getSourceType() {
        return sourceType;
    }

    public String getStreamInfo() {
        return streamInfo;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public String getToken() {
        return token;
    }
    /**
     * The getter keeps the field's is-prefix, so its name is isHasLongLinkAddress. Reads false
     * until set.
     */
    public boolean isHasLongLinkAddress() {
        return hasLongLinkAddress;
    }

    /**
     * Stores the caller's list without copying. Null is accepted and makes getAbilities return
     * null.
     */
    public void setAbilities(List<String> abilities) {
        this.abilities = abilities;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Plain assignment. No other field changes when this flag is set.
     */
    public void setHasLongLinkAddress(boolean hasLongLinkAddress) {
        this.hasLongLinkAddress = hasLongLinkAddress;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }
    public void setP2pPort(int p2pPort) {
        this.p2pPort = p2pPort;
    }

    public void setPlatForm(int platForm) {
        this.platForm = platForm;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStreamInfo(String streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints all seventeen fields on one line, with String fields in single quotes and the
        // list in List.toString form. A null list prints as null without quotes.
        return "DevicePlayInfo{" +
                "token='" + token + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", encryptType=" + encryptType +
                ", encryptMode=" + encryptMode +
                ", platForm=" + platForm +
                ", loginName='" + loginName + '\'' +
                ", loginPassword='" + loginPassword + '\'' +
                ", ability='" + ability + '\'' +
                ", abilities=" + abilities +
                ", streamInfo='" + streamInfo + '\'' +
                ", sourceType=" + sourceType +
                ", rtspPort=" + rtspPort +
                ", port=" + port +
                ", httpPort=" + httpPort +
                ", streamPort=" + streamPort +
                ", p2pPort=" + p2pPort +
                ", hasLongLinkAddress=" + hasLongLinkAddress +
                '}';
    }
}
