/*
 * Sends a window-relative positioning request through buildApi under "PaaS": data gives the
 * viewing window's size and a candidate box by its width, height and midpoint, plus a zoomOut
 * flag; the reply maps into a ResponseData with only _nouse.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class PaaSPTZMoveDirectly extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * All sizes and coordinates are ints that start at 0, and zoomOut starts false, so an
         * unset request describes an empty window and box.
         */
        public int windowHeight = 0;
        public int windowWidth = 0;
        public int candidateBoxHeight = 0;
        public int candidateBoxMidX = 0;
        public int candidateBoxMidy = 0;
        public int candidateBoxWidth = 0;
        public boolean zoomOut;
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

        public int _nouse;

    }


    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

}
