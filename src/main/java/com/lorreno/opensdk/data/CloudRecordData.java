/*
 * Mutable bean of ten string fields with a getter and setter each and no other logic. Every field
 * starts null and stays null until its setter is called, so a reader must allow for unset values.
 * All values, times and codes included, are held as strings, so any number is formatted by whoever
 * fills the report.
 */
package com.lorreno.opensdk.data;

/**
 * The report of one cloud-record play start.
 */
public class CloudRecordData {
    private String beginTime;
    private String endTime;
    private String consume;
    private String code;
    private String cid;
    private String did;
    private String recordId;
    private String clientNetworkType;
    private String mobileVersion;
    /**
     * Held as a string here, while PlayerParam hands the encrypt mode to the player as an int.
     */
    private String encryptMode;

    public String getBeginTime() {
        return beginTime;
    }

    /**
     * No setter checks or converts its value; null or an empty string is stored as given.
     */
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
}
