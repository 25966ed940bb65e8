/*
 * Requests a talk stream URL for a channel through buildApi under "PaaS": the caller fills data
 * with transport, encoding and client settings plus audio bits and sample rate, build serializes
 * it with Utils.toJSONByBean, and parseData maps the reply into ResponseData holding the resource
 * addresses, region, encryption mode and expiry.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class PaaSStreamUrlChannelTalk extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String encryptionMode = "";
        /*客户端ip*/
        public String clientIp = "";
        /*传输模式,tcp,udp*/
        public String transport = "";
        /*播放地址类型*/
        public String urlType = "";
        /*加密类型*/
        public String encryptType = "";
        /*播放类型*/
        public String scheme = "";
        /*编码类型*/
        public String encodeType = "";
        /*客户端类型*/
        public String clientType = "";
        /**
         * These primitives have no initializer, so bits, duration and sampleRate are 0 and both
         * flags are false until the caller sets them.
         */
        public int bits;
        public boolean domainEnable;
        public long duration;
        public boolean locationEnable;
        public int sampleRate;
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
        /**
         * All five reply fields are Strings, expire included, so callers must parse any time value
         * themselves.
         */
        public String encryptionMode = "";
        public String internal_resource = "";
        public String region = "";
        /*播放地址过期时间*/
        public String expire = "";
        public String resource = "";

    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }

}
