/*
 * Holds the parameters for a PaaS request for a live stream address, and maps the reply into a
 * bean. RequestData has no ControlInfo; it carries a list of transports next to the single
 * transport field, along with stream-type, video-stream and encryption settings. build serializes
 * the bean and passes it with the transaction id to buildApi. createResponse supplies a Response
 * whose parseData fills ResponseData. That bean holds both a top-level address set and a urls
 * list, in which each element pairs an address with its own transport and encryption mode.
 */
package com.open.opensdk.api.bean;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
*
*实时直播
URL 地址参数
*/
public class PaaSStreamUrlReal extends BaseRequest {

	
    /**
     * Public and created up front; set its fields, including any entries added to transports,
     * before calling build.
     */
    public RequestData data = new RequestData();
   
	//Request Data
    public static class RequestData {

	/**
		是否快速打开
	*/
		public boolean fastopen;
		
	/**
		传输方式列表
	*/
		public List<String> transports = new ArrayList<String>();
		
		/**
		 * Has no description; it starts as an empty string and is serialized with the rest of the
		 * bean.
		 */
		public String ivssCode = "";
		
	/**
		Url流媒体类型
	*/
		public String urlType = "";
		
	/**
		加密方式参数
	*/
		public String encryptType = "";
		
	/**
		持续时长
	*/
		public long duration;
		
	/**
		是否返回域名地址
	*/
		public boolean domainEnable;
		
		/**
		 * A primitive boolean, so it is false unless the caller sets it.
		 */
		public boolean locationEnable;
		
	/**
		视频码流
	*/
		public String videoStream = "";
		
		/**
		 * Has no description; it starts as an empty string like the other text fields.
		 */
		public String taskId = "";
		
	/**
		设备服务器Ip
	*/
		public String clientIp = "";
		
	/**
		码流类型
	*/
		public String streamType = "";
		
	/**
		客户端类型
	*/
		public String clientType = "";
		
	/**
		地址加密方式
	*/
		public String encryptionMode = "";
		
	/**
		设备服务器网络类型
	*/
		public String transport = "";
		
	/**
		用户服务器标识
	*/
		public String userCode = "";
		
	/**
		协议类型
	*/
		public String scheme = "";
		
	/**
		打包类型
	*/
		public String packtype = "";

	}
	//ResponseData	
    public static class ResponseData {
    	/**
    	 资源表
    	 */
    	public List<UrlsElement> urls = new ArrayList<UrlsElement>();
    	/**
    	 过期时间
    	 */
    	public String expire = "";
    	/**
    	 URL 地址
    	 */
    	public String resource = "";
    	/**
    	 内网地址
    	 */
    	public String internal_resource = "";
    	/**
    	 * Has no description; it sits beside the top-level address fields rather than inside each
    	 * urls element.
    	 */
    	public String region = "";
    	/**
    	 地址加密方式
    	 */
    	public String encryptionMode = "";
    	/**
    	 发布负载
    	 */
    	public int load;

    //urlsElement	
    public static class UrlsElement {
    	/**
    	 URL 地址
    	 */
    	public String resource = "";
    	/**
    	 内网地址
    	 */
    	public String internal_resource = "";
    	/**
    	 流传输方式
    	 */
    	public String transport = "";
    	/**
    	 地址加密方式
    	 */
    	public String encryptionMode = "";
    }
    }
	
	//Response
    public static class Response extends BaseResponse {
    	
    	/**
    	 * Null until parseData runs; after parsing, urls may hold several entries while the
    	 * top-level resource holds a single address.
    	 */
    	public ResponseData data;
    	
        @Override
        public void parseData(JSONObject json) {
        	
        	data = Utils.toBeanByJSON(json,ResponseData.class);
        	
        }
    }

    @Override
    public boolean build(int transID) {
        // The list in transports is serialized as part of data, so entries added after this call
        // do not belong to this request.
        return buildApi("PaaS",Utils.toJSONByBean(data),transID,"F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
