/*
 * Holds the settings for playing back a cloud recording and turns them into JSON. Fields are
 * filled through setters. toJSONObject copies each field under a key of the same name, nests
 * M3UExtInfo's own object under m3uExtInfo, and adds recordFileList as an array of each
 * RecordFile's JSON when the list has entries. toJson and toInsideJson render that object as text,
 * with or without its outer braces. Nothing is validated on set, and each call rebuilds the JSON,
 * so the output reflects the fields as they are at that moment.
 */
package com.open.common.play;

import com.open.common.log.Logger;
import com.open.common.params.OpenUserInfo;
import com.open.common.params.RecordFile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPBCamera implements BaseCamera{
	/*m3u url*/
	private String m3uUrl;
	/*切片参数列表json*/
	private String sliceReqJson;
	/*前导码*/
	private String slicePrefix;
	/* 播放凭证
	   如果是Directoy协议，则对应usertoken
	   如果用的是rtic网关地址，则对应chaincode */
	private String token;
	/*
	 * 加密算法
	 * 0：无加密
	 * 1：RC4
	 * 2：DES
	 * 3：AES
	 * 4：野马加密（exor）
	 * 5：野马国密算法
	 * 6：AESCBCNOPADDING
	 * 7：RC4扩展
	 * 8：AES扩展
	 */
	private int encryptType;
	/*加密秘钥*/
	private String psk;
	/*文件偏移时间
	 * 单位：秒 */
	private int offsetTime;
	/*超时时间*/
	private int timeout;
	/*授权方式：
	 * 0:服务器授权 （使用m3uExtInfo中的deviceSN字段，用于向授权服务器获取相应的播放token）
	 * 1:客户端授权 （使用用户自己的直连方式，若直连使用的是服务器授权方式，则不需要填写slicePrefix和sliceReqJson;若直连是其他授权方式，还需要填写slicePrefix和sliceReqJson）
	 * 2:无需授权 （不需要播放播放token）
	 * 3:SDK授权 （只供SDK内部使用，其他情况请勿使用）
	 * */
	private int authType;
	/*自定义协议类型：
	 *0:m3u
	 *1:4.0
	 */
	private int iProtoType;
	/*播放倍率*/
	private int speed;
	/**
	 * Copied into the JSON under businessHandle; nothing else in this class reads it.
	 */
	private String businessHandle;
	/*m3u头信息扩展字段list*/
	private List<RecordFile> recordFileList;
	/*m3u视频信息扩展字段json*/
	private M3UExtInfo m3uExtInfo;
	/*密码*/
	private String pwd;
	
	
	
	/**
	 * The accessors store and return values exactly as given, with no range checks, so codes such
	 * as authType, encryptType or iProtoType reach the JSON unchanged even outside the listed
	 * values.
	 */
	public int getAuthType() {
		return authType;
	}
	public String getBusinessHandle() {
		return businessHandle;
	}
	public int getEncryptType() {
		return encryptType;
	}
	public M3UExtInfo getM3uExtInfo() {
		return m3uExtInfo;
	}
	public String getM3uUrl() {
		return m3uUrl;
	}
	public int getOffsetTime() {
		return offsetTime;
	}
	public String getPsk() {
		return psk;
	}
	public String getPwd() {
		return pwd;
	}
	public List<RecordFile> getRecordFileList() {
		return recordFileList;
	}
	public String getSlicePrefix() {
		return slicePrefix;
	}
	public String getSliceReqJson() {
		return sliceReqJson;
	}
	public int getSpeed() {
		return speed;
	}
	public int getTimeout() {
		return timeout;
	}
	public String getToken() {
		return token;
	}
	public int getiProtoType() {
		return iProtoType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	public void setBusinessHandle(String businessHandle) {
		this.businessHandle = businessHandle;
	}
	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}
	public void setM3uExtInfo(M3UExtInfo m3uExtInfo) {
		this.m3uExtInfo = m3uExtInfo;
	}
	public void setM3uUrl(String m3uUrl) {
		this.m3uUrl = m3uUrl;
	}
	public void setOffsetTime(int offsetTime) {
		this.offsetTime = offsetTime;
	}
	public void setPsk(String psk) {
		this.psk = psk;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later additions or removals show up in the
	 * next toJSONObject call.
	 */
	public void setRecordFileList(List<RecordFile> recordFileList) {
		this.recordFileList = recordFileList;
	}
	public void setSlicePrefix(String slicePrefix) {
		this.slicePrefix = slicePrefix;
	}
	public void setSliceReqJson(String sliceReqJson) {
		this.sliceReqJson = sliceReqJson;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setiProtoType(int iProtoType) {
		this.iProtoType = iProtoType;
	}
	
	/**
	 * Video-level details for the m3u source; they can be serialized alone and are nested under
	 * the m3uExtInfo key by the outer toJSONObject.
	 */
	public static class M3UExtInfo{
		private int channelId;
		private String deviceSN;
		private OpenUserInfo openUserInfo;
		private String recordId;
		private String recordPath;
		private int recordType;
		private String region;
		private String streamInfoJson;
		/**
		 * Read through isUseRegionID() and changed through setUseRegionID, but serialized under
		 * the key isUseRegionID.
		 */
		private boolean isUseRegionID;
		public int getChannelId() {
			return channelId;
		}
		public String getDeviceSN() {
			return deviceSN;
		}
		public OpenUserInfo getOpenUserInfo() {
			return openUserInfo;
		}
		public String getRecordId() {
			return recordId;
		}
		public String getRecordPath() {
			return recordPath;
		}
		public int getRecordType() {
			return recordType;
		}
		public String getRegion() {
			return region;
		}
		public String getStreamInfoJson() {
			return streamInfoJson;
		}
		
		public boolean isUseRegionID() {
			return isUseRegionID;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public void setDeviceSN(String deviceSN) {
			this.deviceSN = deviceSN;
		}
		public void setOpenUserInfo(OpenUserInfo openUserInfo) {
			this.openUserInfo = openUserInfo;
		}
		public void setRecordId(String recordId) {
			this.recordId = recordId;
		}
		public void setRecordPath(String recordPath) {
			this.recordPath = recordPath;
		}
		public void setRecordType(int recordType) {
			this.recordType = recordType;
		}
		public void setRegion(String region) {
			this.region = region;
		}
		public void setStreamInfoJson(String streamInfoJson) {
			this.streamInfoJson = streamInfoJson;
		}
		
		public void setUseRegionID(boolean isUseRegionID) {
			this.isUseRegionID = isUseRegionID;
		}
		
		/**
		 * Builds a fresh object from the current fields on each call. org.json drops a key put
		 * with a null value, so unset strings are left out. The int and boolean fields still
		 * appear, as 0 or false when never set.
		 */
		public JSONObject toJSONObject(){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceSN", deviceSN);
				jsonObject.put("channelId", channelId);
				jsonObject.put("recordId", recordId);
				jsonObject.put("recordType", recordType);
				jsonObject.put("recordPath", recordPath);
				jsonObject.put("region", region);
				jsonObject.put("streamInfoJson", streamInfoJson);
				jsonObject.put("isUseRegionID", isUseRegionID);
				// openUserInfo must be set before serializing. A null value throws
				// NullPointerException here, and the JSONException handler does not catch it, so
				// it reaches the caller.
				jsonObject.put("openUserInfo", openUserInfo.toJSONObject());
			} catch (JSONException e) {
				// On a JSONException the message is logged and the object built so far is
				// returned. Keys after the failing put are then missing, rather than the call
				// failing.
				Logger.d("CloudPBCamera", e.toString());
			}
			return jsonObject;
		}
		
		/**
		 * Text form of toJSONObject, rebuilt on every call.
		 */
		public String toJson(){
			return toJSONObject().toString();
		}
	}
	/**
	 * Returns the members of toJSONObject without the enclosing braces, so the text can be placed
	 * inside another object's braces.
	 */
	public String toInsideJson(){
		String s = toJSONObject().toString();
		// Drops the first and last characters, which are the braces of a JSONObject's text. For
		// example, {"speed":1,"timeout":5} becomes "speed":1,"timeout":5.
		return s.substring(1, s.length()-1);
	}
	/**
	 * Builds a new object on each call, the same way as M3UExtInfo.toJSONObject: null strings are
	 * omitted and unset numbers appear as 0.
	 */
	public JSONObject toJSONObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("m3uUrl", m3uUrl);
			jsonObject.put("slicePrefix", slicePrefix);
			jsonObject.put("sliceReqJson", sliceReqJson);
			jsonObject.put("token", token);
			jsonObject.put("encryptType", encryptType);
			jsonObject.put("psk", psk);
			jsonObject.put("offsetTime", offsetTime);
			jsonObject.put("timeout", timeout);
			jsonObject.put("authType", authType);
			jsonObject.put("iProtoType", iProtoType);
			jsonObject.put("speed", speed);
			jsonObject.put("pwd", pwd);
			jsonObject.put("businessHandle", businessHandle);
			// m3uExtInfo must be set before serializing. When it is null, this line throws
			// NullPointerException past the JSONException handler.
			jsonObject.put("m3uExtInfo", m3uExtInfo.toJSONObject());
			// The recordFileList key is written only for a non-null, non-empty list, so a null
			// list and an empty list both leave it out. Entries keep list order: two files give an
			// array of two objects.
			if (null != recordFileList && !recordFileList.isEmpty()) {
				JSONArray jsonArray = new JSONArray();
				for (RecordFile recordFile : recordFileList) {
					jsonArray.put(recordFile.toJSONObject());
				}
				jsonObject.put("recordFileList", jsonArray);
			}
		} catch (JSONException e) {
			// As in M3UExtInfo, a JSONException is logged and the partial object returned with the
			// keys already put.
			Logger.d("CloudPBCamera", e.toString());
		}
		return jsonObject;
	}
	
	/**
	 * The BaseCamera form: toJSONObject as text with its braces, unlike toInsideJson.
	 */
	@Override
	public String toJson() {
		return toJSONObject().toString();
	}
	
	
}
