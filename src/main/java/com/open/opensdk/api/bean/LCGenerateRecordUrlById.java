/*
 * Asks for a record playback URL: build passes the JSON form of data to buildApi under
 * "generateRecordUrlById", and parseData maps the reply into a ResponseData holding a token and a
 * url.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class LCGenerateRecordUrlById extends BaseRequest {

    public RequestData data = new RequestData();

    /**
     * All nine fields are Strings that start empty, the two time fields included, so times go out
     * in whatever text form the caller sets.
     */
    public static class RequestData {
        public String type = "";
        public String recordId = "";
        public String deviceId = "";
        public String recordRegionId = "";
        public String token = "";
        public String recordPath = "";
        public String channelId = "";
        /*录像结束时间*/
        public String endTime = "";
        /*录像开始时间*/
        public String beginTime = "";
    }

    @Override
    public boolean build(int currentApi) {
        return super.buildApi("generateRecordUrlById", Utils.toJSONByBean(data), currentApi, "F");
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject responseBody) {
            // data is replaced on each parseData call and stays null if parseData never runs.
            data = Utils.toBeanByJSON(responseBody, ResponseData.class);
        }
    }

    public static class ResponseData {

        public String token = "";
        public String url = "";

    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

}
