/*
 * Request for the "loginStream" API. It sends a body that holds only a token and reads a `url`
 * back from the response data.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtils;

import org.json.JSONObject;

class LoginStream extends BaseRequest {
    public RequestData requestData;

    public LoginStream() {
        this.requestData = new RequestData();
    }

    @Override
    public boolean build(int reqId) {
        return this.buildApi("loginStream", JsonUtils.toJson(this.requestData), reqId, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new LoginStream.Response();
    }

    public static class Response extends BaseResponse {
        public LoginStream.ResponseData data;

        @Override
        public void parseData(JSONObject dataObj) {
            this.data = JsonUtils.fromJson(dataObj, LoginStream.ResponseData.class);
        }
    }

    public static class RequestData {
        /**
         * Has no default, unlike the strings in the other request bodies here, so it stays null
         * unless set.
         */
        public String token;

        public RequestData() {
        }
    }

    public static class ResponseData {
        public String url = "";

        public ResponseData() {
        }
    }
}
