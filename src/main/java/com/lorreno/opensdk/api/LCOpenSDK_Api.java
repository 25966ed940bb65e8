package com.lorreno.opensdk.api;

import com.open.opensdk.api.client.ClientEnvironment;

/**
 * The SDK's start: takes the platform host and app id that every later request goes to.
 */
public class LCOpenSDK_Api {
    public static void initOpenApi(InitParams params) {
        ClientEnvironment.init();
        LCOpenSDK_Api_Impl.setHost(params.getHost());
        LCOpenSDK_Api_Impl.setAppId(params.getAppId());
    }
}
