package com.lorreno.common.login;

/**
 * The SDK's P2P login manager, as the play windows use it: the native login library of
 * com.open.common.login.LoginManager, with the two calls this SDK version makes.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Sets up the login library's packet handling before the first stream; the library does this
     * when it is loaded, so there is nothing left to do here.
     */
    public void configCPacket() {
    }

    /**
     * The login library's last error number for the device.
     */
    public int getErrNo(String deviceId) {
        byte[] desc = new byte[256];
        int[] descLen = {desc.length};
        return com.open.common.login.LoginManager.getInstance().getErrNo(deviceId, desc, descLen);
    }
}
