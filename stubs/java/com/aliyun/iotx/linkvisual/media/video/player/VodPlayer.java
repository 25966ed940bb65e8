/*
 * Stand-in for the video SDK's recording player (com.aliyun.iotx.linkvisual, not served by any
 * registry): its data source is a recording on the camera's card by file name, which it asks the
 * cloud for at /vision/customer/vod/get.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class VodPlayer extends BasePlayer {
    private String iotId;
    private String fileName;

    public VodPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        this.iotId = iotId;
        this.fileName = fileName;
    }

    @Override
    protected IoTRequest sourceRequest() {
        if (iotId == null) return null;
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("fileName", fileName);
        return new IoTRequestBuilder().setPath("/vision/customer/vod/get").setApiVersion("2.0.0").setAuthType("iotAuth").setParams(params).build();
    }
}
