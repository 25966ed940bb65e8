/*
 * Request bean for a device bind check: build serializes data to JSON with Utils.toJSONByBean and
 * hands it to buildApi under "pass", and the reply is mapped by Utils.toBeanByJSON into
 * ResponseData with two boolean flags.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class CheckDeviceBindOrNot extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * Final, so each instance always carries this method name; only token and deviceId can be
         * changed.
         */
        public final String method = "checkDeviceBindOrNot";
        public String token = "";
        public String deviceId = "";
    }

    @Override
    public boolean build(int currentApi) {
        return super.buildApi("pass", Utils.toJSONByBean(data), currentApi, "F");
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject responseBody) {
            data = Utils.toBeanByJSON(responseBody, ResponseData.class);
        }
    }

    public static class ResponseData {

        public boolean isBind;
        public boolean isMine;

    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

}
