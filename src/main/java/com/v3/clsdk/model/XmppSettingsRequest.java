/*
 * Builds outgoing settings requests and parses received ones. Each constructor fills a private
 * MessageContent with request and subrequest codes, a channel number, a bid and a RequestParams
 * holder. toJsonString nests these as msgContent inside the envelope from
 * XmppRequest.toJsonObject. RequestParams.parseParams picks the shape of requestParams from the
 * fields that were set and from the codes, testing them in a fixed order, so the first matching
 * branch wins. The (srcId, json) constructor goes the other way, with RequestParams.parseFromJson
 * reading parameters by request code.
 */
package com.v3.clsdk.model;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsRequest extends XmppRequest {
	private static final String TAG = "XmppSettingsRequest";

	/**
	 * Set by every constructor that takes codes; subrequest 87 triples it to 180000.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	private MessageContent msgContent = new MessageContent();

	private String srcId;


	/**
	 * @param request request code
	 */
	public XmppSettingsRequest(int request) {
		super();
		super.setTimeout(DEFAULT_TIMEOUT);
		msgContent.request = request;
	}

	/**
	 * Subrequest 87 gets a three times longer timeout.
	 * @param request request code
	 * @param subrequest subrequest code
	 */
	public XmppSettingsRequest(int request, int subrequest) {
		super();
		super.setTimeout(DEFAULT_TIMEOUT);

		if (subrequest == 87) {
			super.setTimeout(3 * DEFAULT_TIMEOUT);
		}
		msgContent.request = request;
		msgContent.subrequest = subrequest;
	}

	/**
	 * Builds the request from a received message.
	 * @param srcId sender id
	 * @param json message text
	 */
	public XmppSettingsRequest(String srcId, String json) {
		// The timeout stays at the XmppRequest default of 0 here, because this constructor does
		// not call setTimeout.
		this.srcId = srcId;
		try {
			JSONObject jsonObject = new JSONObject(json);
			msgContent.parseFromJson(jsonObject.optJSONObject("msgContent"));
		} catch (Exception e) {
			CLLog.info(TAG, e, "XmppSettingsRequest");
		}
	}

	/**
	 * @param request request code
	 * @param subrequest subrequest code
	 * @param channelType value of msgChannelNo
	 */
	public XmppSettingsRequest(int request, int subrequest, int channelType) {
		this(request, subrequest);
		this.msgContent.msgChannelNo = channelType;
	}

	public XmppSettingsRequest(int request, int subrequest, Object value, int channelNo) {
		this(request, subrequest);
		this.msgContent.msgChannelNo = channelNo;
		// Must run after this(request, subrequest) has set the codes, because setParamsValue
		// chooses timezone or value from them.
		this.msgContent.requestParams.setParamsValue(value);
	}

	public XmppSettingsRequest(int request, Object value, String srcId) {
		// The subrequest is -1. srcId is stored, but toJsonString does not write it.
		this(request, -1);
		this.srcId = srcId;
		this.msgContent.requestParams.setParamsValue(value);
	}

	public XmppSettingsRequest(int request, int subrequest, CLXDeviceWifiInfo wifiAccountInfo, int channelNo) {
		this(request, subrequest);
		this.msgContent.msgChannelNo = channelNo;
		// A non-null wifi holder takes precedence over every other parameter in parseParams.
		this.msgContent.requestParams.wifiAccountInfo = wifiAccountInfo;
	}

	/**
	 * @param request request code
	 * @param subrequest subrequest code
	 * @param panValue pan coordinate
	 * @param tiltValue tilt coordinate
	 * @param channelNo value of msgChannelNo
	 */
	public XmppSettingsRequest(int request, int subrequest, int panValue, int tiltValue, int channelNo) {
		this(request, subrequest);

		this.msgContent.msgChannelNo = channelNo;
		this.msgContent.requestParams.pan = panValue;
		this.msgContent.requestParams.tilt = tiltValue;
	}

	/**
	 * @param request request code
	 * @param subrequest subrequest code
	 * @param panValue pan coordinate
	 * @param tiltValue tilt coordinate
	 * @param bid value of bid
	 * @param sync whether the pan and tilt coordinates are sent
	 * @param channelType value of msgChannelNo
	 */
	public XmppSettingsRequest(int request, int subrequest, int panValue, int tiltValue, String bid, boolean sync, int channelType) {
		this(request, subrequest);

		this.msgContent.msgChannelNo = channelType;
		this.msgContent.bid = bid;
		// When sync is false, pan and tilt stay at Integer.MIN_VALUE, so parseParams skips the
		// pan/tilt branch and falls through to later ones.
		if (sync) {
			this.msgContent.requestParams.pan = panValue;
			this.msgContent.requestParams.tilt = tiltValue;
		}
	}

	/**
	 * @param request  request code
	 * @param subrequest subrequest code
	 * @param brightValue value parameter
	 * @param fishEyeValue angle parameter
	 * @param fishEyeAngle stand parameter
	 * @param channelNo value of msgChannelNo
	 */
	public XmppSettingsRequest(int request, int subrequest, int brightValue, int fishEyeValue,int fishEyeAngle, int channelNo) {
		this(request, subrequest);
		// stand and angle are written only by the subrequest 153 branch of parseParams; other
		// subrequests ignore them.
		msgContent.requestParams.value = brightValue;
		msgContent.requestParams.angle = fishEyeValue;
		msgContent.requestParams.stand = fishEyeAngle;
		msgContent.msgChannelNo = channelNo;
	}

	/**
	 * Sends the PTZ cruise positions as request 1793, subrequest 163.
	 * @param ptzCruiseArrays cruise positions
	 * @param channelType value of msgChannelNo
	 */
	public XmppSettingsRequest(List<PtzPositionInfo> ptzCruiseArrays, int channelType) {
		this(1793, 163);
		this.msgContent.msgChannelNo = channelType;
		// The list is stored by reference, and parseParams reads it only when serializing
		// subrequest 163.
		this.msgContent.requestParams.ptzAutoCruiseList = ptzCruiseArrays;
	}

	public int getRequest() {
		return msgContent.getRequest();
	}

	public int getSubrequest() {
		return msgContent.getSubrequest();
	}

	public String getSrcId() {
		return srcId;
	}

	/**
	 * After parsing, this may be a JSON value, a String[] of account and password, or the params
	 * text, depending on the request code.
	 */
	public Object getParamValue() {
		return msgContent.requestParams.value;
	}

	public String getPersonId() {
		return msgContent.requestParams.personID;
	}

	@Override
	public String toJsonString() {
		// Starts from the base envelope, so session, sequence, category and timestamp share one
		// object with msgContent.
		JSONObject jsonObject = super.toJsonObject();
		try {
			JSONObject contentObject = new JSONObject();
			contentObject.put("request", msgContent.request);
			contentObject.put("subRequest", msgContent.subrequest);
			// a channel number of -2 leaves msgChannelNo out
			if (msgContent.msgChannelNo != -2) {
				contentObject.put("msgChannelNo", msgContent.msgChannelNo);
			}
			// A null bid makes JSONObject.put remove the key; a parsed bid is never null because
			// optString yields an empty string.
			contentObject.put("bid", msgContent.bid);
			// parseParams returns null after an exception, and putting null removes the key, so
			// requestParams is left out.
			contentObject.put("requestParams", msgContent.requestParams.parseParams());
			jsonObject.put("msgContent", contentObject);
		} catch (Exception e) {
			CLLog.info(TAG, e, "toJsonString");
		}
		return jsonObject.toString();
	}

	private class MessageContent {
		private int request = -1;
		private int subrequest = -1;
		/**
		 * Stays -1 unless a constructor sets it; -1 is written as is, and only -2 leaves the key
		 * out.
		 */
		private int msgChannelNo = -1;
		private String bid;

		private RequestParams requestParams;

		public MessageContent() {
			requestParams = new RequestParams();
		}

		public int getRequest() {
			return request;
		}

		public int getSubrequest() {
			return subrequest;
		}

		public void parseFromJson(JSONObject jsonObject) {

			if (jsonObject != null) {

				request = jsonObject.optInt("request", -1);
				subrequest = jsonObject.optInt("subRequest", -1);
				msgChannelNo = jsonObject.optInt("msgChannelNo", -1);
				bid = jsonObject.optString("bid");
				requestParams.parseFromJson(jsonObject.optJSONObject("requestParams"));
			}
		}


	}

	private class RequestParams {
		private Object value;

		private String timezone;

		/**
		 * Integer.MIN_VALUE marks pan and tilt as unset; parseParams emits both once either rises
		 * above it.
		 */
		private int pan = Integer.MIN_VALUE;
		private int tilt = Integer.MIN_VALUE;

		private int stand;

		private int angle;

		private List<PtzPositionInfo> ptzAutoCruiseList;

		private String personID;

		private String filePath;

		private String fileName;

		private CLXDeviceWifiInfo wifiAccountInfo = null;

		public void setParamsValue(Object value) {
			// Subrequest 18 under any request, or request 0x720 with subrequest 1, stores the
			// value as text in timezone instead of value.
			if (XmppSettingsRequest.this.msgContent.getSubrequest() == 18
					|| (XmppSettingsRequest.this.msgContent.getRequest() == 0x00000720 && XmppSettingsRequest.this.msgContent.getSubrequest() == 0x00000001)) {
				timezone = String.valueOf(value);

			} else {
				this.value = value;
			}
		}


		public Object parseParams() {
			try {
				// Branch order: wifi, request 0x721 file, pan/tilt, personID, a JSONObject value
				// with a nonzero step, then subrequests 98, 128, 163, 153 and 71, and finally a
				// value/timezone pair.
				if (wifiAccountInfo != null) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.putOpt("bssid", wifiAccountInfo.getBssid());
					jsonObject.putOpt("ssid", wifiAccountInfo.getSsid());
					jsonObject.putOpt("encryption", wifiAccountInfo.getEncryption());
					jsonObject.putOpt("key", wifiAccountInfo.getPassword());
					return jsonObject;

				}else if(XmppSettingsRequest.this.msgContent.request == 0x00000721){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("path", filePath);
					jsonObject.put("name", fileName);

					return jsonObject;
				}else if (pan > Integer.MIN_VALUE || tilt > Integer.MIN_VALUE) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("pan", pan);
					jsonObject.put("tilt", tilt);
					return jsonObject;
				} else if (!TextUtils.isEmpty(personID)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("personID", personID);
					return jsonObject;
				} else if (this.value != null && this.value instanceof JSONObject && ((JSONObject)this.value).optInt("step") != 0) {
					CLLog.i("SLIDEPTZ", "the request toJsonString, step = " + Integer.toString(((JSONObject)this.value).optInt("step")));
					return this.value;
				} else if (XmppSettingsRequest.this.msgContent.getSubrequest() == 98) {
					// Returns value unwrapped, so it may be of any type; a null here removes
					// requestParams.
					return this.value;
				} else if (XmppSettingsRequest.this.msgContent.subrequest == 128) {
					JSONObject jsonObject = new JSONObject();
					// putOpt skips nulls, so appid or timezone is simply absent when unset.
					jsonObject.putOpt("appid", this.value);
					jsonObject.putOpt("timezone", this.timezone);
					return jsonObject;
				} else if (XmppSettingsRequest.this.msgContent.subrequest == 163) {
					JSONArray jsonArray = new JSONArray();
					if (ptzAutoCruiseList != null) {
						for (PtzPositionInfo info : ptzAutoCruiseList) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.putOpt("id", info.getId());
							jsonObject.putOpt("pan", info.getPan());
							jsonObject.putOpt("tilt", info.getTilt());
							jsonArray.put(jsonObject);
						}
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.putOpt("pos", jsonArray);
					return jsonObject;
				} else if (XmppSettingsRequest.this.msgContent.subrequest == 153) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.putOpt("value", this.value);
					jsonObject.putOpt("stand", stand);
					jsonObject.putOpt("angle", angle);
					return jsonObject;
				} else if (XmppSettingsRequest.this.msgContent.subrequest == 71) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.putOpt("value", this.value);
					if (value != null) {
						// len is the character count of the value's string form; for example,
						// value "abc" gives len 3.
						jsonObject.putOpt("len", value.toString().length());
					}
					return jsonObject;
				} else {
					JSONObject jsonObject = new JSONObject();
					jsonObject.putOpt("value", this.value);
					jsonObject.putOpt("timezone", this.timezone);
					return jsonObject;
				}
			} catch (Exception e) {
				CLLog.info(TAG, e, "parseParams");
			}

			return null;
		}

		public void parseFromJson(JSONObject jsonObject) {

			if (jsonObject != null) {

				// Keyed on request, not subrequest. Only request 1827 reads personID, so
				// getPersonId returns a string for that code and null for the others.
				if (XmppSettingsRequest.this.msgContent.request == 1827) {
					personID = jsonObject.optString("personID");
				} else if (XmppSettingsRequest.this.msgContent.request == 0x00000721) {
					filePath = jsonObject.optString("path");
					fileName = jsonObject.optString("name");
				} else if (XmppSettingsRequest.this.msgContent.request == -268435455) {
					// Stored as a two-element array of account, then password; missing keys become
					// empty strings.
					this.value = new String[] {jsonObject.optString("account"), jsonObject.optString("password") };
				} else if (XmppSettingsRequest.this.msgContent.request == 4099) {
					// Keeps the whole params object as JSON text rather than any single field.
					this.value = jsonObject.toString();
					CLLog.d(TAG, "Request_BatteryStatus value is " + this.value);
				} else {
					value = jsonObject.opt("value");
					pan = jsonObject.optInt("pan");
					tilt = jsonObject.optInt("tilt");
				}

			}
		}
	}
}
