/*
 * Base request envelope. The constructor picks a random non-negative session id, sequence 0, the
 * creation time and category "camera", and toJsonObject writes these four fields for subclasses to
 * extend with msgContent. getRequest and getSubrequest return -1 here and are meant to be
 * overridden. needResponse tests those codes, so a plain XmppRequest returns false.
 */
package com.v3.clsdk.model;

import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.protocol.IXmppRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppRequest implements IXmppRequest{

	private static final String TAG = "XmppRequest";

	private int msgSession;

	private int msgSequence;

	private long msgTimestamp;

	private String msgCategory;

	/**
	 * Zero until a subclass or caller sets it; getTimeout returns it widened to long.
	 */
	private int timeout = 0;

	private int channelType = 2;

	public XmppRequest() {
		long timeStamp = System.currentTimeMillis();
		Random random = new Random();
		// nextInt(Integer.MAX_VALUE) yields 0 through Integer.MAX_VALUE - 1, so the session is
		// never negative.
		this.msgSession = random.nextInt(Integer.MAX_VALUE);
		this.msgSequence = 0;
		this.msgTimestamp = timeStamp;
		this.msgCategory = "camera";
	}

	@Override
	public int getSession(){
		return this.msgSession;
	}


	@Override
	public int getRequest() {
		return -1;
	}

	@Override
	public int getSubrequest() {
		return -1;
	}

	@Override
	public String getReqId() {
		return null;
	}


	@Override
	public long getTimeout() {
		return this.timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toJsonString() {

		return XmppMessageManager.formatObjectToJson(this);
	}

	@Override
	public boolean needResponse() {

		// Calls the overridden getters, so the result depends on the subclass codes. For example,
		// subrequest 81 matches through isPtzRequest, and request 4097 matches with any
		// subrequest.
		return getSubrequest() == 16
				|| getRequest() == 4097
				|| getSubrequest() == 106
				|| getSubrequest() == 109
				|| getSubrequest() == 152
				|| getSubrequest() == 128
				|| getSubrequest() == 161
				|| getSubrequest() == 163
				|| getSubrequest() == 23
				|| getSubrequest() == 85
				|| getSubrequest() == 87
				|| getSubrequest() == 23
				|| getSubrequest() == 165
				|| isPtzRequest(getSubrequest())
				|| getSubrequest() == 71
				|| getSubrequest() == 167
				|| getSubrequest() == 91
				|| getSubrequest() == 102
				|| getSubrequest() == 15
				|| getSubrequest() == 36
				|| getSubrequest() == 19;
	}

	@Override
	public int getChannelType() {
		return this.channelType;
	}

	@Override
	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgSession", msgSession);
			jsonObject.put("msgSequence", msgSequence);
			jsonObject.put("msgCategory", msgCategory);
			jsonObject.put("msgTimeStamp", msgTimestamp);
		} catch (JSONException e) {
			CLLog.info(TAG, e, "XmppRequest toJsonObject error");
		}
		return jsonObject;
	}

	/**
	 * Returns true for exactly seven subrequest codes: 5, 7, 11, 12, 24, 81 and 82.
	 */
	public static boolean isPtzRequest(int subrequest){

		return subrequest == 5 || subrequest == 24 || subrequest == 7 ||
				subrequest ==11 || subrequest == 12 || subrequest == 82 || subrequest == 81;
	}



}
