/*
 * Request object for the "controlMovePTZ" API. Callers fill data. build serializes it to JSON
 * through Utils and passes it with the message id to buildApi. createResponse supplies a Response,
 * whose parseData maps the reply JSON into ResponseData, a holder for a single url string.
 */
package com.lorreno.opensdk.media;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

public class PTZControllerInfo extends BaseRequest {
	public RequestData data = new RequestData();

	@Override
	public boolean build(int messageId) {
		return buildApi("controlMovePTZ", Utils.toJSONByBean(data), messageId, "T");
	}

	@Override
	public BaseResponse createResponse() {
		return new Response();
	}

	public static class Response extends BaseResponse {
		public ResponseData data;

		@Override
		public void parseData(JSONObject jsonObject) {
			data = Utils.toBeanByJSON(jsonObject, ResponseData.class);
		}
	}

	public static class ResponseData {
		public String url = "";
	}

	public static class RequestData {
		public long duration;
		public String token = "";
		public String deviceId = "";
		public String channelId = "";
		public String operation = "";
	}

}
