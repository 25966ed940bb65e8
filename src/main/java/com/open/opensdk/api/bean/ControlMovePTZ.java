/*
 * Request bean for a PTZ move: the caller fills data, build turns it into JSON and passes it to
 * buildApi under "pass" with the same "F" argument as the other beans here, and createResponse
 * supplies the Response that parses the reply.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class ControlMovePTZ extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public final String method = "controlMovePTZ";
        public String token = "";
        public String operation = "";
        public String channelId = "";
        /**
         * Declared as a String here, while PaaSPTZMove declares its duration as an int.
         */
        public String duration = "";
        public String deviceId = "";
    }

    @Override
    public boolean build(int currentApi) {
        return super.buildApi("pass", Utils.toJSONByBean(data), currentApi,"F");
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject responseBody) {
            data = Utils.toBeanByJSON(responseBody, ResponseData.class);
        }
    }

    public static class ResponseData {

        public int _nouse;

    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }
}
