/*
 * Stand-in for the IoT cloud SDK's sign-in callback (com.aliyun.iot.aep.sdk.login, not served by
 * any registry).
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
