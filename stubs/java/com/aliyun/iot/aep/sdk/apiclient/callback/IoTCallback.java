/*
 * Stand-in for the IoT cloud SDK's API callback (com.aliyun.iot.aep.sdk.apiclient, not served by
 * any registry).
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
