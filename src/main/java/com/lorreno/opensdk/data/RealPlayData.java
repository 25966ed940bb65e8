/*
 * A mutable holder with one getter and setter per field and no checks or derived values: whatever
 * the caller sets, null included, comes back unchanged. Fields never set read as null for the
 * strings, 0 for the ints and false for the flags.
 */
package com.lorreno.opensdk.data;

/**
 * The report of one live-view start: times in epoch milliseconds as text, the route and the result.
 */
public class RealPlayData {
    private String beginTime;
    private String endTime;
    /**
     * Set by the caller, never computed from beginTime and endTime: setting those to "1000" and
     * "1250" leaves consume null until setConsume is called.
     */
    private String consume;
    private String code;
    private int cid;
    private String did;
    private String clientNetworkType;
    private String mobileVersion;
    private int encryptMode;
    private boolean optimize;
    private String streamType;
    private boolean isPrivate;
    private String streamAddr;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getClientNetworkType() {
        return clientNetworkType;
    }

    public void setClientNetworkType(String clientNetworkType) {
        this.clientNetworkType = clientNetworkType;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    /**
     * The boolean getters differ in form, getOptimize here and isPrivate below, so code that reads
     * them by name must use these exact names.
     */
    public boolean getOptimize() {
        return optimize;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        // The parameter shadows the field, so the this. prefix is what makes the assignment reach
        // the field.
        this.isPrivate = isPrivate;
    }

    public String getStreamAddr() {
        return streamAddr;
    }

    public void setStreamAddr(String streamAddr) {
        this.streamAddr = streamAddr;
    }
}
