/*
 * Builds a "transferStream" API request from the fields of its RequestData and parses the reply
 * into ResponseData. A caller fills data and then calls build with a request id, which serializes
 * data and hands it to buildApi. The Response made by createResponse receives the result JSON
 * through parseData, which maps it onto ResponseData.
 */
package com.open.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class TransferStream extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public boolean build(int reqId) {
        // data is turned into JSON at this point, so fields must be set before build is called.
        return buildApi("transferStream", Utils.toJSONByBean(data), reqId, "F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    public static class RequestData {
        /**
         * Every String field starts as an empty string rather than null, so fields left unset are
         * serialized as empty values.
         */
        public String token = "";
        public int streamId;
        public String talkType = "";
        public String appendUrl = "";
        public String design = "";
        public boolean ahEncrypt;
        public String deviceId = "";
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject result) {
            data = Utils.toBeanByJSON(result, ResponseData.class);
        }

    }

    public static class ResponseData {
        /**
         * Both URL fields start empty, so a reply that lacks one leaves "" rather than null, if
         * the mapper keeps the defaults.
         */
        public String tlsUrl = "";
        public String url = "";
    }

}
