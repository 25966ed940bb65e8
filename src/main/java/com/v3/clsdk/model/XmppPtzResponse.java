/*
 * Parses a PTZ reply. The base XmppResponse constructor reads the envelope, then this constructor
 * parses msgContent again into its own private MessageContent. The response, request and
 * subrequest getters here override the base ones. Pan and tilt are read only when responseRequest
 * is 0x700 or responseSubRequest is 81; otherwise getPtzInfo returns null.
 */
package com.v3.clsdk.model;

import com.v2.clsdk.common.CLLog;

import org.json.JSONObject;

public class XmppPtzResponse extends XmppResponse{
	
	/**
	 * Initialized here so the getters still work when the JSON fails to parse in the constructor.
	 */
	private MessageContent msgcontent = new MessageContent();

	public XmppPtzResponse(String srcId, String json) {
		super(srcId, json);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			msgcontent = new MessageContent();
			// optJSONObject returns null when msgContent is missing, and parseFromJson then keeps
			// all its defaults.
			msgcontent.parseFromJson(jsonObject.optJSONObject("msgContent"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	
	@Override
	public int getResponse() {
		return msgcontent.getResponse();
	}

	@Override
	public int getResponseRequest() {
		return msgcontent.getResponseRequest();
	}

	@Override
	public int getResponseSubrequest() {
		return msgcontent.getResponseSubrequest();
	}


	public PtzPositionInfo getPtzInfo() {
		return msgcontent.getPtzInfo();
	}



	private class MessageContent {
		
		private final String TAG = "MessageContent"; 
		private int response = -1879048193;
		private int responseRequest = -1;
		
		private int responseSubrequest = -1;
		private ResponseParams params = new ResponseParams();
		
		public void parseFromJson(JSONObject jsonObject){
			
			if(jsonObject != null){
				
				response = jsonObject.optInt("response", -1879048193);
				responseRequest = jsonObject.optInt("responseRequest", -1);
				responseSubrequest = jsonObject.optInt("responseSubRequest", -1);
									
				// Either condition is enough: request 0x700 with any subrequest, or subrequest 81
				// under any request.
				if(responseRequest == 0x00000700 || responseSubrequest == 81)
					params.parseFromJson(jsonObject.optJSONObject("responseParams"));
			}
			CLLog.d(TAG, String.format("%s, %s", response, responseRequest));
			
		}

		public int getResponse() {
			return response;
		}

		public int getResponseRequest() {
			return responseRequest;
		}

		public int getResponseSubrequest() {
			return responseSubrequest;
		}
		
		public PtzPositionInfo getPtzInfo(){
			return params.getPtzInfo();
		}
	}
	
	private class ResponseParams{
	
		private PtzPositionInfo ptzInfo;
		public void parseFromJson(JSONObject jsonObject){
			
			if(jsonObject != null){
				
				// Missing pan or tilt keys become 0 through optInt, so a real 0,0 position looks
				// the same as absent values.
				ptzInfo = new PtzPositionInfo();
				ptzInfo.setPan(jsonObject.optInt("pan"));
				ptzInfo.setTilt(jsonObject.optInt("tilt"));
				
			}
		}

		public PtzPositionInfo getPtzInfo() {
			return ptzInfo;
		}
		
	}

}
