/*
 * Stand-in for the IoT cloud SDK's sign-in service (com.aliyun.iot.aep.sdk.login, not served by
 * any registry). authCodeLogin trades the OAuth code for a session at the cloud's
 * /account/createSessionByAuthCode: the cloud accepts the code it was given and refuses another;
 * the session's tokens become the credential. The SDK's own sign-in page is not rebuilt: login
 * succeeds only for a user already signed in.
 */
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginBusiness {
    public static boolean isLogin() {
        return IoTCredentialManageImpl.getInstance(null).getIoTCredential() != null;
    }

    public static void login(ILoginCallback callback) {
        if (isLogin()) callback.onLoginSuccess();
        else callback.onLoginFailed(-1, "no sign-in page");
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("authCode", authCode);
        IoTRequest request = new IoTRequestBuilder().setPath("/account/createSessionByAuthCode").setApiVersion("1.0.4").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onLoginFailed(-1, e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200 || !(response.getData() instanceof JSONObject)) {
                    callback.onLoginFailed(response.getCode(), response.getLocalizedMsg());
                    return;
                }
                IoTCredentialManageImpl.getInstance(null).setIoTCredential(IoTCredentialData.fromJson((JSONObject) response.getData()));
                callback.onLoginSuccess();
            }
        });
    }

    public static void logout(ILogoutCallback callback) {
        IoTCredentialManageImpl.getInstance(null).setIoTCredential(null);
        callback.onLogoutSuccess();
    }
}
