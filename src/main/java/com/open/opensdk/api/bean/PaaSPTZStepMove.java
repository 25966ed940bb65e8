/*
 * Sends a stepwise PTZ move through buildApi under "PaaS", with data holding a list of integer
 * steps plus zoom and position strings; the reply maps into a ResponseData with only _nouse.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaaSPTZStepMove extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * Starts as an empty ArrayList, not null, so callers can add steps directly; an untouched
         * request carries no steps.
         */
        public List<Integer> steps = new ArrayList<>();
        public String zoom = "";
        public String position = "";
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
