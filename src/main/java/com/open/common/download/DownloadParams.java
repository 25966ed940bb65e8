/*
 * Wraps one BaseDownload together with a transport name. That name is used both as the className
 * value and as the key of the nested block, and the three constants give the names used.
 */
package com.open.common.download;

public class DownloadParams {
	 public static final String RTSPDownload = "RTSPDownload";
	 public static final String HlsDownload = "HLSDownload";
	 public static final String HttpDownload = "HttpDownload";
	 /**
	  * 类名
	  */
	 private String className;
	 /**
	  * 实际类
	  */
	 private BaseDownload download;
	public String getClassName() {
		return className;
	}
	public BaseDownload getDownload() {
		return download;
	}
	 public void setClassName(String className) {
		this.className = className;
	}
	public void setDownload(BaseDownload download) {
		this.download = download;
	}
	/**
	 * For className RTSPDownload it yields {"className":"RTSPDownload","RTSPDownload":<download
	 * JSON>}; download must be set first.
	 */
	public String toJson(){
		 StringBuilder json = new StringBuilder();
		 //{"className":"RTSPDownload"
		 json.append("{\"className\":\"").append(className).append('"');
		 //,"RTSPDownload":
		 json.append(",\""+className+"\":").append(download.toJson());
		 json.append('}');
		 
		return json.toString();
	}
}
