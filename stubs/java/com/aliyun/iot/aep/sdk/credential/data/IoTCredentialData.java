/*
 * Stand-in for the IoT cloud SDK's credential (com.aliyun.iot.aep.sdk.credential, not served by
 * any registry): the iotToken and refreshToken the cloud gives at sign-in, with their lifetimes
 * (seconds) counted from when they were received.
 */
package com.aliyun.iot.aep.sdk.credential.data;

import org.json.JSONObject;

public class IoTCredentialData {
    public String iotToken;
    public String refreshToken;
    public String identityId;
    public long iotTokenExpire;
    public long refreshTokenExpire;
    public long iotTokenCreateTime;

    /** From the cloud's answer {iotToken, refreshToken, identityId, iotTokenExpire, refreshTokenExpire}. */
    public static IoTCredentialData fromJson(JSONObject data) {
        IoTCredentialData d = new IoTCredentialData();
        d.iotToken = data.optString("iotToken", null);
        d.refreshToken = data.optString("refreshToken", null);
        d.identityId = data.optString("identityId", null);
        d.iotTokenExpire = data.optLong("iotTokenExpire");
        d.refreshTokenExpire = data.optLong("refreshTokenExpire");
        d.iotTokenCreateTime = System.currentTimeMillis();
        return d;
    }

    public boolean isIotTokenExpire() {
        return System.currentTimeMillis() >= iotTokenCreateTime + iotTokenExpire * 1000;
    }

    public boolean isRefreshTokenExpire() {
        return System.currentTimeMillis() >= iotTokenCreateTime + refreshTokenExpire * 1000;
    }
}
