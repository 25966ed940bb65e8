/*
 * Builds the getRtspUrl request from the stream parameters in data and returns buildApi's result
 * for it with the request id and "F". The Response created by createResponse has parseData map the
 * reply into a ResponseData holding two URL strings, url and tlsUrl, each empty by default.
 */
package com.open.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

/**
 * Package-private, so only classes in com.open.opensdk.media can create this request.
 */
class GetRtspUrl extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    @Override
    public boolean build(int reqId) {
        return buildApi("getRtspUrl", Utils.toJSONByBean(data), reqId,"F");
    }

    public static class RequestData {
        public String windowNum = "";
        public String deviceType = "";
        public String talkType = "";
        public String skipAuth = "";
        public String rtspToken = "";
        public String project = "";
        public String requestType = "";
        public String encrypt = "";
        public String type = "";
        public String recordId = "";
        public String owner = "";
        public String design = "";
        public String deviceId = "";
        public String assistStream = "";
        public String duration = "";
        public String token = "";
        public String endTime = "";
        public String streamId = "";
        public String channelId = "";
        public String ownerType = "";
        public String startTime = "";
        /**
         * videoLimit and timeLimit are the only non-String request fields, defaulting to 0 and
         * false. Every other field, channelId included, is sent as a string that starts empty.
         */
        public int videoLimit;
        public boolean timeLimit;
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            data = Utils.toBeanByJSON(json,ResponseData.class);
        }
    }

    public static class ResponseData {
        public String tlsUrl = "";
        public String url = "";
    }
}
