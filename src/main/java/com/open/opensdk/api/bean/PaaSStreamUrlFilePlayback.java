/*
 * Holds the parameters for a PaaS request for a playback address of one recorded file, and maps
 * the reply into a bean. The caller fills RequestData, whose ControlInfo holds the relative start
 * and end, the playback speed and a nested Passthrough cross-file flag. build serializes that bean
 * tree and passes it with the transaction id to buildApi. createResponse supplies a Response whose
 * parseData fills ResponseData, which adds an encryption-mode field to the address, internal
 * address, load and expiry fields of the download variant.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

/**
*
*文件回放
URL 地址参数
*/
public class PaaSStreamUrlFilePlayback extends BaseRequest {

	
    /**
     * The nested ControlInfo and Passthrough objects are created eagerly, so the chain
     * data.controlInfo.passthrough can be set without null checks unless a caller replaces one of
     * them.
     */
    public RequestData data = new RequestData();
   
	//Request Data
	public static class RequestData{
		
	/**
		设备服务器Ip
	*/
		public String clientIp = "";
		
	/**
		协议类型
	*/
		public String scheme = "";
		
	/**
		录像类型
	*/
		public String recordType = "";
		
	/**
		用户服务器标识
	*/
		public String userCode = "";
		
	/**
		数据流编号
	*/
		public String subtype = "";
		
	/**
		流传输方式
	*/
		public String transport = "";
		
	/**
		加密方式参数
	*/
		public String encryptType = "";
		
	/**
		Url流媒体类型
	*/
		public String urlType = "";
		
	/**
		回放文件的具体地址
	*/
		public String file = "";
		
	/**
		客户端类型
	*/
		public String clientType = "";
		
	/**
		打包类型
	*/
		public String packtype = "";
		
	/**
		请求全帧
	*/
		public boolean fullFrame;
		
	/**
		是否返回域名地址
	*/
		public boolean domainEnable;
		
	/**
		持续时长
	*/
		public long duration;
		
	/**
		地址加密方式
	*/
		public String encryptionMode = "";
		
	/**
		控制信息
	*/
		public ControlInfo controlInfo = new ControlInfo();

	//控制信息
	public static class ControlInfo{
		
	/**
		相对结束时间
	*/
		public int relativeEndTime;
		
	/**
		相对开始时间
	*/
		public int relativeStartTime;
		
	/**
		回放倍速
	*/
		public double speed;
		
	/**
		透传信息
	*/
		public Passthrough passthrough = new Passthrough();

	//透传信息
	public static class Passthrough{
		
	/**
		是否跨文件播放
	*/
		public int isCrossFile;
		
	}

	}

	}
	//ResponseData	
    public static class ResponseData {
    	/**
    	 发布负载
    	 */
    	public int load;
    	/**
    	 URL 地址
    	 */
    	public String resource = "";
    	/**
    	 内网地址
    	 */
    	public String internal_resource = "";
    	/**
    	 * Has no description; it starts empty and is filled only if parseData maps a value into
    	 * it.
    	 */
    	public String region = "";
    	/**
    	 过期时间
    	 */
    	public String expire = "";
    	/**
    	 地址加密方式
    	 */
    	public String encryptionMode = "";
    }
	
	//Response
    public static class Response extends BaseResponse {
    	
    	/**
    	 * Null until parseData runs, so read it only after the reply has been parsed.
    	 */
    	public ResponseData data;
    	
        @Override
        public void parseData(JSONObject json) {
        	
        	data = Utils.toBeanByJSON(json,ResponseData.class);
        	
        }
    }

    @Override
    public boolean build(int transID) {
        // Serializes the whole data tree, including ControlInfo and Passthrough, at the moment
        // build is called.
        return buildApi("PaaS",Utils.toJSONByBean(data),transID,"F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
