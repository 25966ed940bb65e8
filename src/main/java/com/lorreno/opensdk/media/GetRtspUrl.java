/*
 * Request for the "getRtspUrl" API, which returns a stream URL and a TLS URL. `RequestData` is
 * turned into JSON with `Utils.toJSONByBean` inside `build`. `parseData` maps the reply onto
 * `ResponseData` with `Utils.toBeanByJSON`.
 */
package com.lorreno.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

class GetRtspUrl extends BaseRequest {
    /**
     * Must be filled before `build` is called, because `build` serializes it as it stands then.
     */
    public RequestData requestData;

    public GetRtspUrl() {
        this.requestData = new RequestData();
    }

    @Override
    public boolean build(int reqId) {
        // Same pattern as the other requests here, but this one goes through the `com.open` client
        // and `Utils` helpers.
        return this.buildApi("getRtspUrl", Utils.toJSONByBean(this.requestData), reqId, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new GetRtspUrl.Response();
    }

    public static class Response extends BaseResponse {
        public GetRtspUrl.ResponseData data;

        @Override
        public void parseData(JSONObject dataObj) {
            this.data = Utils.toBeanByJSON(dataObj, GetRtspUrl.ResponseData.class);
        }
    }

    /**
     * Values such as `streamId`, `duration` and the times are sent as strings and start empty;
     * only `imageSize` and `videoLimit` (0) and `timeLimit` (false) are typed.
     */
    public static class RequestData {
        public String windowNum = "";
        public String deviceType = "";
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
        public String talkType = "";
        public int imageSize;
        public int videoLimit;
        public boolean timeLimit;
        public String productId = "";

        public RequestData() {
        }
    }

    /**
     * Both a plain `url` and a `tlsUrl` are returned; choosing between them is left to the caller.
     */
    public static class ResponseData {
        public String url = "";
        public String tlsUrl = "";

        public ResponseData() {
        }
    }
}
