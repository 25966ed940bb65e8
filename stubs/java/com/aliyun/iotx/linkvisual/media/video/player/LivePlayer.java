/*
 * Stand-in for the video SDK's live player (com.aliyun.iotx.linkvisual, not served by any
 * registry): its data source is a camera's live stream, which it asks the cloud for at
 * /vision/customer/stream/get.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class LivePlayer extends BasePlayer {
    private String iotId;
    private int streamType;

    public LivePlayer(Context context) {
        super(context);
    }

    public void setIPCLiveDataSource(String iotId, int streamType) {
        this.iotId = iotId;
        this.streamType = streamType;
    }

    @Override
    protected IoTRequest sourceRequest() {
        if (iotId == null) return null;
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("streamType", streamType);
        return new IoTRequestBuilder().setPath("/vision/customer/stream/get").setApiVersion("2.0.0").setAuthType("iotAuth").setParams(params).build();
    }
}
