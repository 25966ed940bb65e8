/*
 * Receives the native downloader's events per download index: progress, state changes with an
 * error message, received byte counts and thumbnail state.
 */
package com.open.common.download;

/**
 * Callbacks of the native downloader (DownloadManager.setListener).
 */
public interface DownloadListener {

    void onDownloadProgress(int index, float progress, int status);

    void onDownloadState(int index, String errMsg, int state);

    void onDownloadReceiveData(int index, int size);

    void onThumbnailState(int index, int state);
}
