/*
 * Receives the native login manager's events: device state changes, login results (whose int
 * return goes back to the native side), P2P log text and disconnects.
 */
package com.open.common.login;

/**
 * Callbacks of the native login manager (LoginManager.setListener).
 */
public interface ILoginListener {

    void onDeviceState(String deviceId, int deviceState, String deviceType);

    int onLoginResult(int netSdkPlayHandle, String deviceId, int loginType, int errorCode, String netSdkUrl);

    void onP2PLogInfo(String devLogInfo);

    void onNetSDKDisconnect(String deviceId, int deviceState);
}
