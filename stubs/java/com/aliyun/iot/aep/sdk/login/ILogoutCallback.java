/*
 * Stand-in for the IoT cloud SDK's sign-out callback (com.aliyun.iot.aep.sdk.login, not served by
 * any registry).
 */
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String error);
}
