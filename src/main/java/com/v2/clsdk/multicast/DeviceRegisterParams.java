/*
 * Holds the inputs of a LAN register-and-bind request, which
 * BroadcastMessage.deviceRegisterRequestMsg turns into JSON. The constructor fills in the command
 * type, URL, port, app ID and a one-minute timeout. The session ID is created on first read.
 * Whether a parent device is set decides the shape of the message's data field.
 */
package com.v2.clsdk.multicast;

import java.util.Random;

/**
 * 注册设备的参数
 */
public class DeviceRegisterParams {

    private String commandType; 	///< 模式 （一般都是RegAndBind）
    private String url; 	///< URL
    /**
     * Kept as text and written to the JSON as a string.
     */
    private String port; 		///< 端口
    private String appId; 	///< APPID
    private String sessionId; 		///< sessionId
    /**
     * Sent only when no parent device is set.
     */
    private String userId; 		///< UserId

    private int timeoutMs; 	///< 超时时间
    private LANDeviceInfo deviceInfo; 	///< deviceInfo
    /**
     * When set, the request carries this parent's details in an array; when null, it carries
     * userId instead.
     */
    private LANDeviceInfo parentDeviceInfo;

    public DeviceRegisterParams() {
        commandType = "RegAndBind";
        url = "https://andlink.and-home.cn:8243";
        port = "3478";
        appId = "";
        timeoutMs = 60000;
        deviceInfo = null;
        parentDeviceInfo = null;
    }

    /**
     * 设置模式
     * @param commandType
     */
    public void setCommandType(String commandType){
        this.commandType = commandType;
    }

    public String getCommandType(){
        return this.commandType;
    }


    /**
     * 设置 端口
     * @param port
     */
    public void setPort(String port){
        this.port = port;
    }

    public String getPort(){
        return this.port;
    }


    /**
     * 设置 appId
     * @param appId
     */
    public void setAppId(String appId){
        this.appId = appId;
    }

    public String getAppId(){
        return this.appId;
    }

    /**
     * 设置会话ID
     * @param sessionId
     */
    public void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }

    public String getSessionId(){
        if (null == sessionId || 0 == sessionId.length())
        {
            // Unlike the discovery params, an ID generated here is kept and returned on later
            // calls. It falls in 0 to Integer.MAX_VALUE - 1 and is seeded with the current time in
            // ms.
            sessionId = String.valueOf(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE));
        }
        return sessionId;
    }

    /**
     * 设置 url
     * @param url
     */
    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }


    /**
     * 设置 userId
     * @param userId
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return this.userId;
    }

    /**
     * 设置 deviceInfo
     * @param info
     */
    public void setDeviceInfo(LANDeviceInfo info){
        this.deviceInfo = info;
    }

    public LANDeviceInfo getDeviceInfo(){
        return this.deviceInfo;
    }


    /**
     * 设置 parentDeviceInfo
     * @param info
     */
    public void setParentDeviceInfo(LANDeviceInfo info){
        this.parentDeviceInfo = info;
    }

    public LANDeviceInfo getParentDeviceInfo(){
        return this.parentDeviceInfo;
    }


    /*
     * 设置超时时间
     * @param millisecond 毫秒。默认为1分钟
     */
    public void setTimeout(int millisecond){
        this.timeoutMs = millisecond;
    }

    public int getTimeout(){
        return this.timeoutMs;
    }




    @Override
    public String toString() {
        // Prints the fields as stored, so a session ID that has never been read shows as null.
        String s = "";
        s += String.format("commandType: [%s]", commandType);
        s += String.format(", url: [%s]", url);
        s += String.format(", port: [%s]", port);
        s += String.format(", appId: [%s]", appId);
        s += String.format(", sessionId: [%s]", sessionId);
        s += String.format(", userId: [%s]", userId);
        s += String.format(", timeoutMs: [%s]", timeoutMs);
        s += String.format(", deviceInfo: [%s]", deviceInfo);
        s += String.format(", parentDeviceInfo: [%s]", parentDeviceInfo);
        return s;
    }
}
