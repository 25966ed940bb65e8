/*
 * Builds the deviceInfo API request and reads its reply. The caller fills the public data object
 * (token, deviceId and appendUrl). build serialises it with Utils.toJSONByBean and returns
 * whatever buildApi reports. createResponse supplies a Response, and its parseData maps the reply
 * JSON through Utils.toBeanByJSON into a ResponseData. That bean carries the device's channel
 * list, stream info, login name and password, ports, platform, model, version and status.
 */
package com.open.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class DeviceInfo extends BaseRequest {
    /**
     * Created with the request, so callers set its fields directly before calling build. Each
     * field starts as an empty string, not null.
     */
    public DeviceInfo.RequestData data = new DeviceInfo.RequestData();

    @Override
    public BaseResponse createResponse() {
        return new DeviceInfo.Response();
    }

    @Override
    public boolean build(int reqId) {
        // reqId and "F" are passed to buildApi unchanged.
        return buildApi("deviceInfo", Utils.toJSONByBean(data), reqId,"F");
    }
    public static class RequestData {
        public String appendUrl = "";
        public String token = "";
        public String deviceId = "";
    }

    public static class Response extends BaseResponse {
        /**
         * Null until parseData runs. It then holds whatever Utils.toBeanByJSON builds from the
         * reply.
         */
        public DeviceInfo.ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            data = Utils.toBeanByJSON(json,DeviceInfo.ResponseData.class);
        }
    }

    public static class ResponseData {
        /**
         * Starts as an empty list, and streamInfo as an empty StreamInfo, so a freshly constructed
         * bean has neither as null.
         */
        public List<DeviceInfo.ResponseData.ChannelsElement> channels = new ArrayList<>();
        public DeviceInfo.ResponseData.StreamInfo streamInfo = new DeviceInfo.ResponseData.StreamInfo();
        public String devLoginPassword = "";
        public String streamAddr = "";
        public String ability = "";
        public String name = "";
        public String deviceId = "";
        /**
         * platForm, the port numbers, encryptMode, channelNum and status are ints defaulting to 0.
         * The other scalar fields start as empty strings.
         */
        public int platForm;
        public String version = "";
        public String deviceModel = "";
        public String devLoginName = "";
        public String streamEntryAddr = "";
        public int rtspPort;
        public int channelNum;
        public int status;
        public boolean canBeUpgrade;
        public int port;
        public int httpPort;
        public int streamPort;
        public int encryptMode;

        /**
         * One entry per channel, with its id, name, ability string, picture URL, status numbers
         * and an online flag.
         */
        public static class ChannelsElement {
            public int channelId;
            public String channelName = "";
            public String channelAbility = "";
            public String channelPicUrl = "";
            public int csStatus;
            public int alarmStatus;
            public boolean channelOnline;
        }

        public static class StreamInfo {
            public String assistStream = "";
            public int videoLimit;
            public String deviceType = "";
            public String skipAuth = "";
            public String rtspToken = "";
            public String requestType = "";
            public String encrypt = "";
            public String type = "";
            public String endTime = "";
            public String owner = "";
            public String duration = "";
            public String windowNum = "";
            public String recordId = "";
            public int channelId;
            public String startTime = "";
            public String ownerType = "";
            public String streamId = "";
            public String streamEntryAddr = "";
            public boolean timeLimit;
        }
    }
}
