/*
 * Request bean for PTZ control that sends an operation plus h, v and z values through buildApi
 * under "pass"; its reply is parsed into a ResponseData whose only field is _nouse, so this class
 * exposes no reply fields of its own.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class ControlPTZ extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public final String method = "controlPTZ";
        public String operation = "";
        public String duration = "";
        public String deviceId = "";
        /**
         * h, v and z are primitive doubles with no initializer, so they are 0.0 until the caller
         * sets them.
         */
        public double h;
        public double v;
        public double z;
        public String token = "";
        public String channelId = "";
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
