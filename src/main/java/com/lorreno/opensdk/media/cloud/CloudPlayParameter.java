/*
 * Holds the settings for playing one cloud recording as a mutable bean whose setters each return
 * the same instance, so a caller builds it in one chained expression such as new
 * CloudPlayParameter().setDeviceID(d).setChannelID(0).setStartTime(t). Unset fields keep Java
 * defaults: null strings, 0 ints, false for replay. toString reports the identifying and timing
 * fields but not token, decryptKey or playToken.
 */
package com.lorreno.opensdk.media.cloud;

/**
 * The parameters of the cloud record playing in a window.
 */
public class CloudPlayParameter {
    /**
     * token, decryptKey and playToken are stored and handed back unchanged by their getters;
     * toString omits all three, so logging the object never prints them.
     */
    private String token;
    private String deviceID;
    private int channelID;
    private String decryptKey;
    private String recordRegionId;
    private int recordType;
    private int startTime;
    private int timeout;
    private String productId;
    private boolean replay;
    private String playToken;

    public String getToken() {
        return token;
    }

    /**
     * Returns this rather than void; every setter here does the same, which is what lets the calls
     * chain.
     */
    public CloudPlayParameter setToken(String token) {
        this.token = token;
        return this;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public CloudPlayParameter setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public int getChannelID() {
        return channelID;
    }

    public CloudPlayParameter setChannelID(int channelID) {
        this.channelID = channelID;
        return this;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public CloudPlayParameter setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
        return this;
    }

    public String getRecordRegionId() {
        return recordRegionId;
    }

    public CloudPlayParameter setRecordRegionId(String recordRegionId) {
        this.recordRegionId = recordRegionId;
        return this;
    }

    public int getRecordType() {
        return recordType;
    }

    public CloudPlayParameter setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public int getStartTime() {
        return startTime;
    }

    public CloudPlayParameter setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public CloudPlayParameter setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public CloudPlayParameter setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public boolean isReplay() {
        return replay;
    }

    public CloudPlayParameter setReplay(boolean replay) {
        this.replay = replay;
        return this;
    }

    public String getPlayToken() {
        return playToken;
    }

    public CloudPlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    @Override
    public String toString() {
        // Fields are joined with a single leading space and no commas, e.g. deviceID "d1", channel
        // 2 and all else unset prints CloudPlayParameter{ deviceID=d1 channelID=2
        // recordRegionId=null recordType=0 startTime=0 timeout=0 productId=null replay=false}.
        return "CloudPlayParameter{"
                + " deviceID=" + deviceID
                + " channelID=" + channelID
                + " recordRegionId=" + recordRegionId
                + " recordType=" + recordType
                + " startTime=" + startTime
                + " timeout=" + timeout
                + " productId=" + productId
                + " replay=" + replay
                + "}";
    }
}
