/*
 * Request for the "getEncryptDetailInner" API. `build` serializes `RequestData` to JSON with
 * `JsonUtils` and passes it to `buildApi`. The response's data object is mapped onto
 * `ResponseData`, which carries `endTime` and `strategyStatus`.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtils;

import org.json.JSONObject;

class GetEncryptDetailInner extends BaseRequest {
    /**
     * Filled by the caller before `build`; its strings start empty, not null.
     */
    public RequestData requestData;

    public GetEncryptDetailInner() {
        this.requestData = new RequestData();
    }

    @Override
    public boolean build(int reqId) {
        // Returns whatever `buildApi` reports; the request body is the JSON of `requestData` at
        // the moment of the call.
        return this.buildApi("getEncryptDetailInner", JsonUtils.toJson(this.requestData), reqId, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new GetEncryptDetailInner.Response();
    }

    public static class Response extends BaseResponse {
        public GetEncryptDetailInner.ResponseData data;

        @Override
        public void parseData(JSONObject dataObj) {
            // Replaces `data` with a fresh object mapped from the response's data node.
            this.data = JsonUtils.fromJson(dataObj, GetEncryptDetailInner.ResponseData.class);
        }
    }

    public static class ResponseData {
        public String endTime = "";
        public int strategyStatus;
    }

    public static class RequestData {
        public String channelId = "";
        public String token = "";
        public String deviceId = "";
        public String productId = "";
    }
}
