/*
 * Serializable request holder for a skill call keyed by pid, with device id, client IP and
 * asrText. requestId and sessionId are generated through HttpTransport.generateId() the first time
 * their getter finds them null or empty, then reused on later calls.
 */
package com.jd.smartcloudmobilesdk.shopping;

import sdk.internal.core.net.HttpTransport;

import android.text.TextUtils;

import java.io.Serializable;

public class SkillRequestItem implements Serializable {
    public String pid;
    public String asrText;
    public String clientIp;
    public String deviceId;
    public String requestId;
    public String sessionId;

    public SkillRequestItem() {

    }

    /**
     * Argument order differs from field order: deviceId comes before clientIp, and asrText is
     * last, so swapping the two middle strings compiles silently.
     */
    public SkillRequestItem(String pid, String deviceId, String clientIp, String asrText) {
        this.pid = pid;
        this.deviceId = deviceId;
        this.clientIp = clientIp;
        this.asrText = asrText;
    }

    public String getAsrText() {
        return asrText;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPid() {
        return pid;
    }

    /**
     * An explicit setRequestId value is returned as is, unless it is null or empty, in which case
     * this getter generates and stores a replacement.
     */
    public String getRequestId() {
        if(TextUtils.isEmpty(requestId)) {
            requestId = HttpTransport.generateId();
        }
        return requestId;
    }

    public String getSessionId() {
        if(TextUtils.isEmpty(sessionId)) {
            sessionId = HttpTransport.generateId();
        }
        return sessionId;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
