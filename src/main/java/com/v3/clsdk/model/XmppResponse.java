/*
 * Parses an incoming JSON reply envelope (session, sequence, timestamp, category) and its
 * msgContent into fields that subclasses and callers read through getters. The string constructor
 * reads response, responseRequest and responseParams.value from a received reply. The int
 * constructor instead rebuilds a reply from an outgoing request's JSON: it takes request and
 * subRequest as the codes and the given error number as the response. Parse failures are logged
 * and leave the defaults in place, and msgContent is created before parsing, so the getters have
 * an object to read.
 */
package com.v3.clsdk.model;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppResponse implements IXmppResponse{

	private static final String TAG = "XMPPRESPONSE";

	private int msgSession;

	private int msgSequence;

	private long msgTimestamp;

	private String msgCategory;

	private MessageContent msgContent;

	private String srcId;

	/**
	 * The raw JSON as received; toString returns it, when non-empty, in preference to the rebuilt
	 * object.
	 */
	private String message;


	public XmppResponse(String srcId, String json) {
		msgContent = new MessageContent();

		this.message = json;
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.srcId = srcId;
			this.msgSession = jsonObject.optInt("msgSession");
			this.msgSequence = jsonObject.optInt("msgSequence");
			// A missing timestamp falls back to the local time at parsing instead of 0.
			this.msgTimestamp = jsonObject.optLong("msgTimeStamp", System.currentTimeMillis());
			this.msgCategory = jsonObject.optString("msgCategory");
			msgContent.parseFromJson(jsonObject.optJSONObject("msgContent"));

			CLLog.d(TAG, String.format("%s, %s, %s, %s, %s", srcId, msgSession, msgSequence, msgTimestamp, msgCategory));
		} catch (Exception e) {
			CLLog.info(TAG, e, "XmppResponse construct exception");
		}
	}

	/**
	 * Leaves srcId and message null, so toString falls back to the JSON built from the fields.
	 */
	public XmppResponse(int errorNo, String json) {
		msgContent = new MessageContent();
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.msgSession = jsonObject.optInt("msgSession");
			this.msgSequence = jsonObject.optInt("msgSequence");
			this.msgTimestamp = jsonObject.optLong("msgTimeStamp", System.currentTimeMillis());
			this.msgCategory = jsonObject.optString("msgCategory");
			msgContent.parseFromRequestJson(errorNo, jsonObject.optJSONObject("msgContent"));

			CLLog.d(TAG, String.format("%s, %s, %s, %s, %s", srcId, msgSession, msgSequence, msgTimestamp, msgCategory));
		} catch (Exception e) {
			CLLog.info(TAG, e, "XmppResponse construct exception");
		}
	}


	public String getSrcId() {
		return srcId;
	}

	public int getResponse() {
		return msgContent.getResponse();
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("msgSession", Integer.valueOf(this.msgSession));

			jsonObject.put("msgSequence", Integer.valueOf(this.msgSequence));

			jsonObject.put("msgTimestamp", Long.valueOf(this.msgTimestamp));

			jsonObject.put("srcId", this.srcId);

			jsonObject.put("msgContent", this.msgContent.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The rebuilt object is returned only when message is null or empty, as after the
		// error-number constructor or an empty json string.
		if(!TextUtils.isEmpty(message)){
			return message;
		}

		return jsonObject.toString();
	}

	public int getResponseRequest() {
		return msgContent.getResponseRequest();
	}

	public int getResponseSubrequest() {
		return msgContent.getResponseSubrequest();
	}


	@Override
	public int getSession() {
		return msgSession;
	}

	@Override
	public int getSequence() {
		return msgSequence;
	}


	public static class MessageContent {

		private int response = -1879048193;
		private int responseRequest = -1;

		/**
		 * Only parseFromRequestJson sets this; parseFromJson leaves it at -1, so replies parsed
		 * from received JSON report subrequest -1 unless a subclass overrides the getter.
		 */
		private int responseSubreqeust = -1;

		private ResponseParams responseParams = new ResponseParams();

		public void parseFromJson(JSONObject jsonObject) {

			if (jsonObject != null) {

				response = jsonObject.optInt("response", -1879048193);
				responseRequest = jsonObject.optInt("responseRequest", -1);
				// ResponseParams.parseFromJson returns early on null, leaving value at 0, while a
				// params object without a value key gives -1.
				responseParams.parseFromJson(jsonObject.optJSONObject("responseParams"));

			}
			CLLog.d(TAG, String.format("%s", responseRequest));

		}

		public void parseFromRequestJson(int errorNo, JSONObject jsonObject) {
			if (jsonObject != null) {

				response = errorNo;
				responseRequest = jsonObject.optInt("request", -1);
				responseSubreqeust = jsonObject.optInt("subRequest", -1);

			}
		}

		public int getResponse() {
			return response;
		}

		public int getResponseRequest() {
			return responseRequest;
		}

		public int getResponseSubrequest() {

			return responseSubreqeust;
		}

		@Override
		public String toString() {
			String value = "-1";
			if(responseParams != null){
				value = responseParams.getValue() + "";
			}

			return value;
		}

		public static class ResponseParams{

			private long value;

			public long getValue() {
				return value;
			}

			public void setValue(int value) {
				this.value = value;
			}

			public void parseFromJson(JSONObject jsonObject) {

				if(jsonObject == null){
					return;
				}

				value = jsonObject.optLong("value", -1);

			}

		}
	}
	
	public MessageContent.ResponseParams getResponseParams() {
		// Returns the nested params object itself; its value is 0 when no responseParams object
		// was parsed.
		return msgContent == null ? null : msgContent.responseParams;
	}

}
