/*
 * Holds the parameters for a PaaS request for a playback address over a time span, and maps the
 * reply into a bean. RequestData has the same begin, end, local-time and location fields as the
 * time-span download but no ControlInfo, and it adds an address encryption mode. build serializes
 * the bean and passes it with the transaction id to buildApi. createResponse supplies a Response
 * whose parseData fills ResponseData with the address, internal address, expiry, region, load and
 * encryption mode.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

/**
*
*时间段回放
URL 地址参数
*/
public class PaaSStreamUrlTimePlayback extends BaseRequest {

	
    /**
     * Public and created up front; set the time span and the other fields before calling build.
     */
    public RequestData data = new RequestData();
   
	//Request Data
    public static class RequestData {

	/**
		录像类型
	*/
		public String recordType = "";
		
	/**
		Url流媒体类型
	*/
		public String urlType = "";
		
	/**
		客户端类型
	*/
		public String clientType = "";
		
	/**
		协议类型
	*/
		public String scheme = "";
		
	/**
		设备服务器Ip
	*/
		public String clientIp = "";
		
	/**
		数据流编号
	*/
		public String subtype = "";
		
	/**
		加密方式参数
	*/
		public String encryptType = "";
		
	/**
		持续时长
	*/
		public long duration;
		
	/**
		时区
	*/
		public String location = "";
		
	/**
		本地结束时间
	*/
		public String localEndTime = "";
		
	/**
		开始时间
	*/
		public String beginTime = "";
		
	/**
		本地开始时间
	*/
		public String localBeginTime = "";
		
		/**
		 * Has no description; as a primitive boolean it is false unless set.
		 */
		public boolean locationEnable;
		
	/**
		请求全帧
	*/
		public boolean fullFrame;
		
	/**
		结束时间
	*/
		public String endTime = "";
		
	/**
		打包类型
	*/
		public String packtype = "";
		
	/**
		是否返回域名地址
	*/
		public boolean domainEnable;
		
	/**
		用户服务器标识
	*/
		public String userCode = "";
		
	/**
		设备服务器网络类型
	*/
		public String transport = "";
		
	/**
		地址加密方式
	*/
		public String encryptionMode = "";

	}
	//ResponseData	
    public static class ResponseData {
    	/**
    	 URL 地址
    	 */
    	public String resource = "";
    	/**
    	 过期时间
    	 */
    	public String expire = "";
    	/**
    	 * Has no description; it starts as an empty string until a parsed value replaces it.
    	 */
    	public String region = "";
    	/**
    	 内网地址
    	 */
    	public String internal_resource = "";
    	/**
    	 发布负载
    	 */
    	public int load;
    	/**
    	 地址加密方式
    	 */
    	public String encryptionMode = "";
    }
	
	//Response
    public static class Response extends BaseResponse {
    	
    	/**
    	 * Null until parseData has run, so callers read it only after the reply is parsed.
    	 */
    	public ResponseData data;
    	
        @Override
        public void parseData(JSONObject json) {
        	
        	data = Utils.toBeanByJSON(json,ResponseData.class);
        	
        }
    }

    @Override
    public boolean build(int transID) {
        // Reads data when called, so later changes to the bean do not affect this call's JSON.
        return buildApi("PaaS",Utils.toJSONByBean(data),transID,"F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
