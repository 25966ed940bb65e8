/*
 * Sends a PTZ movement through buildApi under "PaaS": data carries a type, three double axes and
 * an int duration, each zero until set, and the reply maps into a ResponseData with only _nouse.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class PaaSPTZMove extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public int type = 0;
        public double horizontal = 0;
        public double vertical = 0;
        public double zoom = 0;
        /**
         * An int here, while ControlMovePTZ declares duration as a String.
         */
        public int duration = 0;
    }

    @Override
    public boolean build(int currentApi) {
        return super.buildApi("PaaS", Utils.toJSONByBean(data), currentApi,"F");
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
