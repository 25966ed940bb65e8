/*
 * Declares native static calls that start, pause, resume, stop or change a download for an account
 * ID from JSON text, and set or drop a listener object.
 */
package com.open.common.download;

public class DownloadManager {

	 public static native boolean startDownloadWithJsonString(int accountID,String json);

	 public static native boolean pauseDownload(int accountID);

	 public static native boolean resumeDownload(int accountID);

	 public static native boolean stopDownload(int accountID);
	  
	 public static native boolean setListener(Object handler);
	  
	 public static native void destroyListener();
	  
	 public static native void changeDownloadParams(int accountID, String json);
}
