package com.lorreno.opensdk.listener;

/**
 * Record download progress: bytes received so far, and each state of a download (code and the
 * kind of download: 0 device record, 1 cloud record; 99 the SDK's own error).
 */
public class LCOpenSDK_DownloadListener {
    public void onDownloadReceiveData(int index, int receiveSize) {
    }

    public void onDownloadState(int index, String code, int type) {
    }
}
