/*
 * Stand-in for the IoT cloud SDK's credential manager (not served by any registry): keeps the
 * credential that sign-in got from the cloud and refreshes the iotToken with the refreshToken at
 * the cloud's /account/checkOrRefreshSession.
 */
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl sInstance = new IoTCredentialManageImpl();
    private volatile IoTCredentialData credential;

    public static IoTCredentialManageImpl getInstance(Application application) {
        return sInstance;
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        return credential;
    }

    /** Sign-in and sign-out set and clear the credential. */
    public void setIoTCredential(IoTCredentialData data) {
        credential = data;
    }

    @Override
    public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
        final IoTCredentialData old = credential;
        if (old == null) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(-1, "not signed in"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("refreshToken", old.refreshToken);
        params.put("identityId", old.identityId);
        IoTRequest request = new IoTRequestBuilder().setPath("/account/checkOrRefreshSession").setApiVersion("1.0.4").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200 || !(response.getData() instanceof JSONObject)) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(response.getCode(), response.getLocalizedMsg()));
                    return;
                }
                credential = IoTCredentialData.fromJson((JSONObject) response.getData());
                listener.onRefreshIoTCredentialSuccess(credential);
            }
        });
    }
}
