package com.lorreno.opensdk.device;

/**
 * The SDK's device initialisation service (setting up a new device's password on the LAN), made
 * ready with the SDK.
 */
public class LCOpenSDK_DeviceInit {
    private static final LCOpenSDK_DeviceInit instance = new LCOpenSDK_DeviceInit();

    public static LCOpenSDK_DeviceInit getInstance() {
        return instance;
    }
}
