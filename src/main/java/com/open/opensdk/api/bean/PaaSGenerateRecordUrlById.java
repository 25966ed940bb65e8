/*
 * Builds a record URL request for the "PaaS" route: the four string fields of data go to buildApi
 * as JSON, and the reply is mapped into ResponseData, which nests the token and url inside an
 * inner Data object next to errCode, traceId and message.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class PaaSGenerateRecordUrlById extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String recordPath = "";
        public String channelId = "";
        public String region = "";
        public String deviceId = "";
    }

    @Override
    public boolean build(int currentApi) {
        return super.buildApi("PaaS", Utils.toJSONByBean(data), currentApi, "F");
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject responseBody) {
            data = Utils.toBeanByJSON(responseBody, ResponseData.class);
        }
    }

    public static class ResponseData {
        public String errCode = "";
        public String traceId = "";
        /**
         * Starts as an empty Data, so reading token or url on a freshly built ResponseData gives
         * empty strings instead of failing on null.
         */
        public Data data = new Data();
        public String message = "";

        public static class Data {
            public String token = "";
            public String url = "";
        }

    }


    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
