package com.open.common.login;

/**
 * The app's device login that the native login manager calls (LoginManager.setNetSDKLogin).
 */
public interface INetsdkLogin {

    int netSDKLoginAsyn(int engine, String token);

    String netSDKLoginSyn(int engine, String token);
}
