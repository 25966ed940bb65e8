/*
 * Holds the shared download settings (target file, cache use, frame selection, timeout, thumbnail,
 * clip range, file type) and turns them into JSON through org.json. toJsonObject builds the object
 * that both string forms use. toJson renders it whole, while toInsideJson renders it without its
 * outer braces, so HlsDownload can splice these fields next to the camera's fields inside one
 * object. No field is checked: values are written as set, and defaults are false, 0 or null if
 * never set. A null path or thumbnail is left out, since JSONObject.put with a null value drops
 * the key.
 */
package com.open.common.download;

import com.open.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDownloadParams {
	/**
	 * 文件路径
	 */
	private String filePath;
	/**
	 * true:使用本地缓存
	 */
	private boolean isUseCache;
	/**
	 * true:选择初始帧每隔N秒，false:选择初始帧每隔M个数据包
	 */
	private boolean isCompareFrameByTime;
	/**
	 * 通信超时时间
	 */
	private int timeOut;
	/**
	 * 指定缩略图保存路径（建议以 .jpg 为扩展名）
	 */
	private String thumbnailPath;
	/**
	 * 开始截取时间
	 */
	private long needBeginTime;
	/**
	 * 结束截取时间
	 */
	private long needEndTime;
	/**
	 * 保存文件的类型 0:码流形式， 1avi, 2mp4
	 */
	private int fileType;

	public String getFilePath() {
		return filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public long getNeedBeginTime() {
		return needBeginTime;
	}

	public long getNeedEndTime() {
		return needEndTime;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public boolean isCompareFrameByTime() {
		return isCompareFrameByTime;
	}

	public boolean isUseCache() {
		return isUseCache;
	}

	public void setCompareFrameByTime(boolean isCompareFrameByTime) {
		this.isCompareFrameByTime = isCompareFrameByTime;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setNeedBeginTime(long needBeginTime) {
		this.needBeginTime = needBeginTime;
	}

	public void setNeedEndTime(long needEndTime) {
		this.needEndTime = needEndTime;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setUseCache(boolean isUseCache) {
		this.isUseCache = isUseCache;
	}
	/**
	 * 转为内部json（去掉首尾的大括号）
	 * "filePath":"","isUseCache":true,....
	 */
	public String toInsideJson(){
		// Cuts the first and last characters of the rendered object, so {"timeOut":5,"fileType":2}
		// becomes "timeOut":5,"fileType":2. The object is built once for the text and once more
		// for its length.
		return toJsonObject().toString().substring(1,toJsonObject().toString().length()-1);
	}
	/**
	 * 转为json字符串
	 */
	public String toJson(){
		return toJsonObject().toString();
	}
	/**
	 * 将成员转为JsonObject，失败时返回null
	 */
	public JSONObject toJsonObject(){
		// A fresh object is built on every call, so setter changes show up in the next render.
		JSONObject json = new JSONObject();
		try {
			json.put("filePath", filePath);
			json.put("isUseCache", isUseCache);
			json.put("isCompareFrameByTime", isCompareFrameByTime);
			json.put("timeOut", timeOut);
			json.put("thumbnailPath", thumbnailPath);
			json.put("needBeginTime", needBeginTime);
			json.put("needEndTime", needEndTime);
			json.put("fileType", fileType);
			return json;
		} catch (JSONException e) {
			Logger.d("CommonDownloadParams", e.toString());
			return null;
		}
	}
}
