/*
 * Requests the play token key. build serialises data's single token field to JSON and returns
 * buildApi's result for getPlayTokenKey with the request id and "F". createResponse supplies a
 * Response, and its parseData maps the reply into a ResponseData holding playTokenKey. Its data
 * field is null until parsing.
 */
package com.open.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

@Deprecated
public class GetPlayTokenKey extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    @Override
    public boolean build(int reqId) {
        return buildApi("getPlayTokenKey", Utils.toJSONByBean(data), reqId,"F");
    }

    public static class RequestData {
        public String token = "";
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            data = Utils.toBeanByJSON(json,ResponseData.class);
        }
    }

    public static class ResponseData {
        public String playTokenKey = "";
    }
}
