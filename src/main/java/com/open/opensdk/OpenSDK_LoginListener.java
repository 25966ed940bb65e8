/*
 * Callback contract for login results, device state changes, P2P log text and network-SDK
 * disconnects.
 */
package com.open.opensdk;

public interface OpenSDK_LoginListener {
    void onP2PLogInfo(String info);
    int  onLoginResult(int logInMode, String deviceId, int loginCode, int urlPcJson, String json);
    void onDeviceState(String deviceId, int infoType, String info);
    void onNetSDKDisconnect(String ip,int port);
}
