/*
 * Reads a device's reply to an update request from JSON text. The constructor parses the text and
 * hands its "msgContent" object to parseFromJson. That fills the response code, the echoed request
 * code, the channel number and, when "responseParams" is present, the download size and total
 * size. Parse errors are logged, and the fields keep their defaults.
 */
package com.v3.clsdk.model;

import com.v2.clsdk.common.CLLog;

import org.json.JSONObject;

public class XmppUpdateResponse extends XmppResponse{

	private static final String TAG = "XMPPUPDATERESPONSE";
	
	/**
	 * The expression evaluates to 0x8FFFFFFF, a negative int; parseFromJson uses the same default
	 * when "response" is absent.
	 */
	private int response = 0xFFFFFFFF & 0x8FFFFFFF;
	private int responseRequest = -1;
	private int msgChannelNo = -1;
	private int size;
	private int totalSize;
	
	
	public XmppUpdateResponse(String srcId, String json) {
		super(srcId, json);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// 解析json中content数据的实体
			parseFromJson(jsonObject.optJSONObject("msgContent"));
		} catch (Exception e) {
			CLLog.info(TAG, e, "XmppUpdateResponse error");
		}
	}
	
	@Override
	public int getResponse() {
		return response;
	}
	
	@Override
	public int getResponseRequest(){
		return responseRequest;
	}
	
	public int getDownloadSize() {
		return size;
	}

	public int getDownloadTotalSize() {
		return totalSize;
	}

	public int getChannelNo(){
		return msgChannelNo;
	}
	
	public void parseFromJson(JSONObject jsonObject) {
		// A missing "msgContent" gives null here, leaving every field at its default.
		if(jsonObject != null) {
			response = jsonObject.optInt("response", 0xFFFFFFFF & 0x8FFFFFFF);
			responseRequest = jsonObject.optInt("responseRequest", -1);
			msgChannelNo = jsonObject.optInt("msgChannelNo", -1);
			CLLog.d(TAG, String.format("%s, %s, %s", response, responseRequest, msgChannelNo));
			
			JSONObject responseParams = jsonObject.optJSONObject("responseParams");
			if (responseParams != null) {
				// optInt without a default yields 0 for a missing key; without "responseParams"
				// both sizes stay at 0.
				size = responseParams.optInt("size");
				totalSize = responseParams.optInt("totalSize");
				CLLog.d(TAG, String.format("size: %s, totalSize: %s", size, totalSize));
			}
		}
		
	}
	

}
