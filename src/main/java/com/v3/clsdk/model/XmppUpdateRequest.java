/*
 * Builds the JSON for an update request. The constructor stores the download url, service type,
 * new version, checksum and channel number in the private MessageContent holder, sets the request
 * code to 0x1001 and passes DEFAULT_TIMEOUT to setTimeout. toJsonString then adds these values
 * under "msgContent" in the object that super.toJsonObject returns.
 */
package com.v3.clsdk.model;

import com.v2.clsdk.common.CLLog;

import org.json.JSONObject;

public class XmppUpdateRequest extends XmppRequest{
	private MessageContent msgContent;
	private static final int DEFAULT_TIMEOUT = 0;
	private static final String TAG = "XmppUpdateRequest";
	private class MessageContent {
		private int request = -1;
		/**
		 * Starts below the -1 cutoff used in toJsonString, but the constructor always overwrites
		 * it with the caller's value.
		 */
		private int msgChannelNo = -2;
		private RequestParams requestParams = new RequestParams();
	}

	private class RequestParams {
		private int serviceType;
		private String newServiceVersion;
		private String url;
		private String checksum;
	}
	
	public XmppUpdateRequest( String url, int serviceType,
			String newServiceVersion, String checksum,int msgChannelNo) {
		super();
		msgContent = new MessageContent();
		setTimeout(DEFAULT_TIMEOUT);
		msgContent.request = 0x1001;
		msgContent.requestParams.url = url;
		msgContent.requestParams.serviceType = serviceType;
		msgContent.requestParams.newServiceVersion = newServiceVersion;
		msgContent.requestParams.checksum = checksum;
		msgContent.msgChannelNo = msgChannelNo;
	}

	@Override
	public int getRequest() {
		// Always 0x1001, because only the constructor assigns it.
		return msgContent.request;
	}
	
	@Override
	public String toJsonString() {
		JSONObject jsonObject = super.toJsonObject();
		try {
			JSONObject requestParams = new JSONObject();
			requestParams.put("serviceType", msgContent.requestParams.serviceType);
			requestParams.put("newServiceVersion", msgContent.requestParams.newServiceVersion);
			requestParams.put("url", msgContent.requestParams.url);
			// The same checksum is written under two key spellings, "checkSum" and "checksum".
			requestParams.put("checkSum", msgContent.requestParams.checksum);
			requestParams.put("checksum", msgContent.requestParams.checksum);
			
			JSONObject content = new JSONObject();
			content.put("request", msgContent.request);
			content.put("requestParams", requestParams);
			// Channel numbers below -1 are left out: -2 drops the key, while -1 or 0 are written.
			if(msgContent.msgChannelNo >= -1){
				content.put("msgChannelNo", msgContent.msgChannelNo);
			}
			jsonObject.put("msgContent", content);
		} catch (Exception e) {
			CLLog.info(TAG, e, "toJsonString error");
		}
		return jsonObject.toString();
	}
}
