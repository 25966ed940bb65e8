/*
 * Holds the settings of a discovery run: message type, session ID, multicast address and port, how
 * many times to send, and the wait between sends. The constructor sets the defaults, and
 * DeviceDiscoverTask reads the values through the getters on every round.
 */
package com.v2.clsdk.multicast;

import java.util.Random;

/**
 * 发现设备的参数
 */
public class DeviceDiscoverParams {

    private String broadcastType; 	///< 发现设备广播类型（默认为deviceDiscover）
    private String sessionId; 		///< 会话ID
    private String broadcastAddress;///< 广播地址
    private int broadcastPort; 		///< 端口（默认为8081）
    private int broadcastTimes; 	///< 发送多播多少次
    private int broadcastInterval; 	///< 发送多播间隔时间

    public DeviceDiscoverParams() {
        broadcastType = "deviceDiscover";
        broadcastAddress = "225.225.225.225";
        broadcastPort = 8081;
        broadcastTimes = 12;
        broadcastInterval = 5000;
    }

    /**
     * 设置发现设备的广播类型
     */
    public void setBroadcastType(String broadcastType){
        this.broadcastType = broadcastType;
    }

    public String getBroadcastType(){
        return this.broadcastType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public String getSessionId() {
        // 多次广播时每次生成新的会话ID
        if (null == sessionId || 0 == sessionId.length() || broadcastTimes > 1)
        {
            // The generator is seeded with the current time in ms, so two calls in the same
            // millisecond give the same ID, in the range 0 to Integer.MAX_VALUE - 1. A set ID
            // survives only while broadcastTimes is 1 or less.
            sessionId = String.valueOf(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE));
        }
        
        return sessionId;
    }
    
    /**
     * 设置多播端口
     * @param port 默认为8081
     */
    public void setBroadcastPort(int port){
        this.broadcastPort = port;
    }
    
    public int getBroadcastPort(){
        return this.broadcastPort;
    }

    /**
     * 设置多播次数
     * @param times 默认为12
     */
    public void setBroadcastTimes(int times){
        this.broadcastTimes= times;
    }
    
    public int getBroadcastTimes(){
        return this.broadcastTimes;
    }

    /*
     * 设置多播超时时间间隔
     * @param millisecond 毫秒。默认为5秒
     */
    public void setBroadcastIntervalMs(int millisecond){
        // This value is also the socket receive timeout, so one round can take up to twice this
        // long.
        this.broadcastInterval = millisecond;
    }

    public int getBroadcastIntervalMs(){
        return this.broadcastInterval;
    }

    /**
     * 设置广播地址
     * @param address 默认为225.225.225.225
     */
    public void setBroadcastAddress(String address){
        this.broadcastAddress = address;
    }

    public String getBroadcastAddress(){
        return this.broadcastAddress;
    }


    @Override
    public String toString() {
        // Prints the stored sessionId without generating one, so it may show null.
        String s = "";
        s += String.format("broadcastType: [%s]", broadcastType);
        s += String.format(", sessionId: [%s]", sessionId);
        s += String.format(", broadcastAddress: [%s]", broadcastAddress);
        s += String.format(", broadcastPort: [%s]", broadcastPort);
        s += String.format(", broadcastTimes: [%s]", broadcastTimes);
        s += String.format(", broadcastInterval: [%s]", broadcastInterval);
        return s;
    }
}
