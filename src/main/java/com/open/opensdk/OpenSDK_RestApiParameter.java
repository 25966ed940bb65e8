/*
 * Holds one shared RestApiConfig. setConfig swaps in another object. getConfig overwrites that
 * object's API version, SDK version, MAC and safe code from ClientEnvironment on every call before
 * returning it.
 */
package com.open.opensdk;

import com.open.opensdk.api.RestApiConfig;
import com.open.opensdk.api.client.ClientEnvironment;

public class OpenSDK_RestApiParameter {
    public static final String TAG = "OpenSDK_RestApiParameter";


    private static RestApiConfig config = new RestApiConfig();

    public static RestApiConfig getConfig(){

        // Because these four fields are refreshed on every read, any values a caller sets for them
        // directly do not survive.
        config.setLcopen_api_version(ClientEnvironment.getApiVersion());
        config.setLcopen_sdk_version(ClientEnvironment.getSdkVersion());
        config.setLcopen_mac(ClientEnvironment.getClientMac());
        config.setLcopen_safe_code(ClientEnvironment.getClientSafeCode());

        return config;
    }

    public static void setConfig(RestApiConfig rconfig) {
        OpenSDK_RestApiParameter.config = rconfig;
    }
}
