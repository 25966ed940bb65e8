/*
 * Mutable bean of fourteen fields with a getter and setter each and no other logic: twelve
 * strings, which start null, and two booleans, optimize and isPrivate, which start false. It
 * carries every field of the cloud-record report plus record type, stream type and the two flags.
 */
package com.lorreno.opensdk.data;

/**
 * The report of one device-record play start.
 */
public class DeviceRecordData {
    private String beginTime;
    private String endTime;
    private String consume;
    private String code;
    private String cid;
    private String did;
    private String recordId;
    /**
     * Record type and stream type are strings here, while PlayerParam passes recordType and
     * streamType to the player as ints.
     */
    private String recordType;
    private String clientNetworkType;
    private String mobileVersion;
    private String encryptMode;
    /**
     * Unlike the string fields, a report that never sets this reads false rather than null, so
     * unset and false look the same.
     */
    private boolean optimize;
    private String streamType;
    /**
     * Its getter is isPrivate and its setter setPrivate, while optimize uses getOptimize and
     * setOptimize.
     */
    private boolean isPrivate;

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

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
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

    public String getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }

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
        this.isPrivate = isPrivate;
    }
}
