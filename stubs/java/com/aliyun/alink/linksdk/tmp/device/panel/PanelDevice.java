/*
 * Stand-in for the IoT cloud SDK's device panel (com.aliyun.alink.linksdk.tmp, not served by any
 * registry): getStatus asks the cloud (/thing/status/get) and gives the callback the answer's
 * data as JSON text, or false and the cloud's message.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void getStatus(final IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/status/get").setApiVersion("1.0.2").setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                callback.onComplete(false, e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() == 200 && response.getData() != null) callback.onComplete(true, response.getData().toString());
                else callback.onComplete(false, response.getLocalizedMsg());
            }
        });
    }
}
