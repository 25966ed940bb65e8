/*
 * Request object for the "verifyPasswordInner" API. Callers fill request with password, token,
 * device and product ids. build serializes it with JsonUtils and passes it to buildApi with the
 * message id. createResponse returns a Response that maps the reply JSON into ResponseData, which
 * declares only the int field _nouse.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.api.client.BaseRequest;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.lorreno.opensdk.api.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Verify Password Inner
 */
class VerifyPasswordInner extends BaseRequest {
	public RequestData request = new RequestData();

	@Override
	public boolean build(int messageId) {
		return buildApi("verifyPasswordInner", JsonUtils.toJson(request), messageId, "F");
	}

	@Override
	public BaseResponse createResponse() {
		return new Response();
	}

	// Request Data Set
	public static class RequestData {
		public String password = "";
		public String token = "";
		public String deviceId = "";
		public String productId = "";
	}

	// Respond Data Set
	public static class Response extends BaseResponse {

		public ResponseData data;

		@Override
		public void parseData(JSONObject jsonObject) {
			data = JsonUtils.fromJson(jsonObject, ResponseData.class);
		}
	}

	/**
	 * Response Data Set
	 */
	public static class ResponseData {
		public int _nouse;
	}
}
