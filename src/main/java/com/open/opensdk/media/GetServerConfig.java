/*
 * Requests the server configuration. build serialises data's token to JSON for buildApi under
 * getServerConfig with the request id and "F". parseData maps the reply into a ResponseData
 * holding a p2pAuthId string and a list of servers, each with host, port and type.
 */
package com.open.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class GetServerConfig extends BaseRequest {
    public RequestData data = new RequestData();

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

    @Override
    public boolean build(int reqId) {
        return buildApi("getServerConfig", Utils.toJSONByBean(data), reqId,"F");
    }

    public static class RequestData {
        public String token = "";
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            data = Utils.toBeanByJSON(json,ResponseData.class);
        }
    }

    public static class ResponseData {
        public List<ServersElement> servers = new ArrayList<>();
        public String p2pAuthId = "";

        public static class ServersElement {
            public String host = "";
            /**
             * Held as a String here, unlike the int port fields in Device and DevicePlayInfo.
             */
            public String port = "";
            public String type = "";
        }
    }
}
