/*
 * Holds the parameters for a PaaS request for a visual-talk stream address, and maps the reply
 * into a bean. RequestData carries a list of transports, stream and encryption settings and the
 * fast-open flag, with no time range or ControlInfo. build serializes the bean and passes it with
 * the transaction id to buildApi. createResponse supplies a Response whose parseData fills
 * ResponseData. Unlike the live variant, that reply has no top-level address: addresses arrive
 * only as urls entries, each with its own transport and encryption mode.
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
*可视对讲
URL 地址参数
*/
public class PaaSStreamUrlVisualTalk extends BaseRequest {

	
    /**
     * Public and created up front; transports starts as an empty list, so add entries before
     * calling build.
     */
    public RequestData data = new RequestData();
   
	//Request Data
    public static class RequestData {

		/**
		 * Has no description; it starts as an empty string and is serialized with the rest of the
		 * bean.
		 */
		public String ivssCode = "";
		
	/**
		码流类型
	*/
		public String streamType = "";
		
	/**
		视频码流
	*/
		public String videoStream = "";
		
	/**
		加密方式参数
	*/
		public String encryptType = "";
		
	/**
		地址加密方式
	*/
		public String encryptionMode = "";
		
	/**
		持续时长
	*/
		public long duration;
		
	/**
		是否返回域名地址
	*/
		public boolean domainEnable;
		
	/**
		是否快速打开
	*/
		public boolean fastopen;
		
	/**
		设备服务器Ip
	*/
		public String clientIp = "";
		
		/**
		 * Has no description; it starts as an empty string like the other text fields.
		 */
		public String taskId = "";
		
	/**
		客户端类型
	*/
		public String clientType = "";
		
	/**
		协议类型
	*/
		public String scheme = "";
		
	/**
		用户服务器标识
	*/
		public String userCode = "";
		
	/**
		传输方式列表
	*/
		public List<String> transports = new ArrayList<String>();

	}
	//ResponseData	
    public static class ResponseData {
    	/**
    	 过期时间
    	 */
    	public String expire = "";
    	/**
    	 * Has no description; together with expire it is the only scalar in this reply, because
    	 * addresses live in urls.
    	 */
    	public String region = "";
    	/**
    	 资源表
    	 */
    	public List<UrlsElement> urls = new ArrayList<UrlsElement>();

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
    	 * Null until parseData runs; read the addresses from data.urls, since there is no single
    	 * resource field here.
    	 */
    	public ResponseData data;
    	
        @Override
        public void parseData(JSONObject json) {
        	
        	data = Utils.toBeanByJSON(json,ResponseData.class);
        	
        }
    }

    @Override
    public boolean build(int transID) {
        // Serializes data, including the transports list, at the moment build is called.
        return buildApi("PaaS",Utils.toJSONByBean(data),transID,"F");
    }

    @Override
    public BaseResponse createResponse() {
        return new Response();
    }


}
