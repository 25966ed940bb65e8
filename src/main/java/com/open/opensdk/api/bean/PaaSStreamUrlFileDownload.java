/*
 * Holds the parameters for a PaaS request for a file-download stream address, and maps the reply
 * back into a bean. The caller fills the nested RequestData bean, including the file path and the
 * ControlInfo start, end and speed values, and then calls build. build turns that bean into JSON
 * and passes it to buildApi with the transaction id. createResponse supplies a Response whose
 * parseData converts the reply JSON into ResponseData, which carries the returned address, its
 * internal variant, a load figure and an expiry.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import org.json.JSONObject;

/**
*
*文件下载
URL 地址参数
*/
public class PaaSStreamUrlFileDownload extends BaseRequest {

	
    /**
     * Created along with the request, so callers set its fields directly; build reads it only when
     * it is called, so fill it in first.
     */
    public RequestData data = new RequestData();
   
	//Request Data
	public static class RequestData{
		
	/**
		设备服务器网络类型
	*/
		public String transport = "";
		
	/**
		数据流编号
	*/
		public String subtype = "";
		
	/**
		设备服务器Ip
	*/
		public String clientIp = "";
		
	/**
		加密方式参数
	*/
		public String encryptType = "";
		
	/**
		Url流媒体类型
	*/
		public String urlType = "";
		
	/**
		录像类型
	*/
		public String recordType = "";
		
	/**
		客户端类型
	*/
		public String clientType = "";
		
	/**
		协议类型
	*/
		public String scheme = "";
		
	/**
		下载的文件的具体地址
	*/
		public String file = "";
		
	/**
		用户服务器标识
	*/
		public String userCode = "";
		
	/**
		打包类型
	*/
		public String packtype = "";
		
	/**
		持续时长
	*/
		public long duration;
		
	/**
		是否返回域名地址
	*/
		public boolean domainEnable;
		
	/**
		请求全帧
	*/
		public boolean fullFrame;
		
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
		下载速度
	*/
		public double speed;
		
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
    	 * Has no description here; like the other text fields it starts as an empty string rather
    	 * than null.
    	 */
    	public String region = "";
    	/**
    	 过期时间
    	 */
    	public String expire = "";
    }
	
	//Response
    public static class Response extends BaseResponse {
    	
    	/**
    	 * Stays null until parseData has run on a reply.
    	 */
    	public ResponseData data;
    	
        @Override
        public void parseData(JSONObject json) {
        	
        	data = Utils.toBeanByJSON(json,ResponseData.class);
        	
        }
    }

    @Override
    public boolean build(int transID) {
        // Uses the same "PaaS" tag and "F" argument as the other stream-URL requests, so only the
        // contents of the data bean set this request apart.
        return buildApi("PaaS",Utils.toJSONByBean(data),transID,"F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
