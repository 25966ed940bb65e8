/*
 * HTTP download request that holds the same settings as CommonDownloadParams, repeated as fields
 * here, plus an HttpPBCamera. toJson writes them by hand into one flat JSON object, followed by
 * the camera's brace-less fields. Setters only store values; nothing is rendered until toJson is
 * called.
 */
package com.open.common.download;

import com.open.common.play.HttpPBCamera;

public class HttpDownload implements BaseDownload{
	/**
	 * Supplies the source fields appended at the end of toJson. It has to be set before toJson
	 * runs, since it is used there without a check.
	 */
	private HttpPBCamera camera;
	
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
	public HttpPBCamera getCamera() {
		return camera;
	}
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
	public void setCamera(HttpPBCamera camera) {
		this.camera = camera;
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
	@Override
	public String toJson() {
		StringBuilder json = new StringBuilder();
		//{"filePath":"",....."fileType":1
		json.append("{\"filePath\":\"").append(filePath).append("\",\"isUseCache\":");
		json.append(isUseCache);
		json.append(",\"isCompareFrameByTime\":").append(isCompareFrameByTime);
		json.append(",\"timeOut\":").append(timeOut);
		json.append(",\"thumbnailPath\":\"").append(thumbnailPath).append("\",\"needBeginTime\":");
		json.append(needBeginTime);
		json.append(",\"needEndTime\":").append(needEndTime);
		json.append(",\"fileType\":").append(fileType);
		
        //相机参数
		json.append(",").append(camera.toInsideJson());
		json.append('}');
		return json.toString();
	}

}
