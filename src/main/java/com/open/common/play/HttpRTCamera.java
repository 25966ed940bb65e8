/*
 * Holds connection and encryption settings for an HTTP stream URL and serializes them as JSON
 * through toJSONObject and toJson. It carries the same fields as HttpPBCamera except offsetTime
 * and speed, and it has no toInsideJson. httpExtInfo starts as an empty HttpExtInfo, so
 * serializing works without calling setHttpExtInfo first.
 */
package com.open.common.play;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRTCamera implements BaseCamera {
	/** 播放url */
	private String httpURL;
	/**
	 * 加密算法 0-无加密，1-RC4，2-DES，3-AES，4-野马加密，6-AESCBCNOPADDING
	 */
	private int encryptType;
	/** 加密秘钥 */
	private String psk;
	/** 用户名 */
	private String username;
	/** 密码 */
	private String pwd;
	/** 超时时间 */
	private int connTimeout;
	/**
	 * 传输协议 0-TCP，1-UDP、2-HTTP、3-SRT、4-RTMP、5-RTSP(内部不容许添加该协议类型)
	 */
	private int transportProtocol;
	/** 分享链接模式 */
	private int sharedLinkMode;
	/** 是否使用TLS */
	private boolean isTls;
	/** 两设备间连接的唯一值 */
	private String handleKey;
	/** 是否开启授权 */
	private boolean isAuth;
	/** 是否高清加密码流 */
	private boolean isRTSVEncrypt;

	/**
	 * Created eagerly, so toJSONObject can nest it without a setter call; with deviceSN unset it
	 * serializes as {}. Passing null to setHttpExtInfo makes toJSONObject throw
	 * NullPointerException at the httpExtInfo put.
	 */
	private HttpExtInfo httpExtInfo = new HttpExtInfo();

	/**
	 * Accessors store and return values unchanged, with no checks on the code fields such as
	 * transportProtocol or encryptType.
	 */
	public int getConnTimeout() {
		return connTimeout;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public String getHandleKey() {
		return handleKey;
	}

	public HttpExtInfo getHttpExtInfo() {
		return httpExtInfo;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public String getPsk() {
		return psk;
	}

	public String getPwd() {
		return pwd;
	}

	public int getSharedLinkMode() {
		return sharedLinkMode;
	}

	public int getTransportProtocol() {
		return transportProtocol;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAuth() {
		return isAuth;
	}

	public boolean isRTSVEncrypt() {
		return isRTSVEncrypt;
	}

	public boolean isTls() {
		return isTls;
	}

	public void setAuth(boolean isAuth) {
		this.isAuth = isAuth;
	}

	public void setConnTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public void setHandleKey(String handleKey) {
		this.handleKey = handleKey;
	}

	public void setHttpExtInfo(HttpExtInfo httpExtInfo) {
		this.httpExtInfo = httpExtInfo;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setRTSVEncrypt(boolean isRTSVEncrypt) {
		this.isRTSVEncrypt = isRTSVEncrypt;
	}

	public void setSharedLinkMode(int sharedLinkMode) {
		this.sharedLinkMode = sharedLinkMode;
	}

	public void setTls(boolean isTls) {
		this.isTls = isTls;
	}

	public void setTransportProtocol(int transportProtocol) {
		this.transportProtocol = transportProtocol;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * A separate type from HttpPBCamera.HttpExtInfo despite the same shape, so an instance of one
	 * cannot be passed to the other's setter.
	 */
	public static class HttpExtInfo {
		private String deviceSN;

		public String getDeviceSN() {
			return deviceSN;
		}

		public void setDeviceSN(String deviceSN) {
			this.deviceSN = deviceSN;
		}

		/**
		 * Returns {} when deviceSN is null, because org.json drops null values; a JSONException is
		 * ignored.
		 */
		public JSONObject toJSONObject() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceSN", deviceSN);
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		public String toJson() {
			return toJSONObject().toString();
		}

	}

	/**
	 * Each call builds a fresh object from the current fields. A JSONException leaves only the
	 * keys put before it, with no logging, and null strings are omitted.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("httpURL", httpURL);
			jsonObject.put("encryptType", encryptType);
			jsonObject.put("psk", psk);
			jsonObject.put("username", username);
			jsonObject.put("pwd", pwd);
			jsonObject.put("sharedLinkMode", sharedLinkMode);
			jsonObject.put("isTls", isTls);
			jsonObject.put("isAuth", isAuth);
			jsonObject.put("handleKey", handleKey);
			jsonObject.put("transportProtocol", transportProtocol);
			jsonObject.put("isRTSVEncrypt", isRTSVEncrypt);
			jsonObject.put("connTimeout", connTimeout);
			jsonObject.put("httpExtInfo", httpExtInfo.toJSONObject());
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	/**
	 * toJSONObject rendered as text.
	 */
	@Override
	public String toJson() {
		return toJSONObject().toString();
	}

}
