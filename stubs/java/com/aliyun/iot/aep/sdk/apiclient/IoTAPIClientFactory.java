/*
 * Stand-in for the IoT cloud SDK's API client factory (com.aliyun.iot.aep.sdk.apiclient, not
 * served by any registry).
 */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    private static final IoTAPIClient sClient = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return sClient;
    }
}
