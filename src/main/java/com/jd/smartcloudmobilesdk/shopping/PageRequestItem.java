/*
 * Serializable request holder for a page call. It carries function id, device id, client IP and
 * sku, plus a sequence and session id created on demand. The getters for sequence and sessionId
 * fill an empty field with HttpTransport.generateId() and keep it, so repeated calls return the
 * same id until a setter replaces it.
 */
package com.jd.smartcloudmobilesdk.shopping;

import sdk.internal.core.net.HttpTransport;

import android.text.TextUtils;

import java.io.Serializable;

public class PageRequestItem implements Serializable {
    public String functionId;
    public String clientIp;
    public String sku;
    public String deviceId;
    public String sessionId;
    public String sequence;

    public PageRequestItem() {

    }

    public PageRequestItem(String functionId, String deviceId, String clientIp, String sku) {
        this.functionId = functionId;
        this.deviceId = deviceId;
        this.clientIp = clientIp;
        this.sku = sku;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFunctionId() {
        return functionId;
    }

    /**
     * Null and empty both trigger generation, so setting "" later makes the next call produce a
     * fresh id. The fields are public, so code that reads sequence directly before any getter call
     * sees whatever was set, possibly null.
     */
    public String getSequence() {
        if(TextUtils.isEmpty(sequence)) {
            sequence = HttpTransport.generateId();
        }
        return sequence;
    }

    public String getSessionId() {
        if(TextUtils.isEmpty(sessionId)) {
            sessionId = HttpTransport.generateId();
        }
        return sessionId;
    }

    public String getSku() {
        return sku;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
