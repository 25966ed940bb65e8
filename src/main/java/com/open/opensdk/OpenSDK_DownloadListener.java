/*
 * Implements every DownloadListener callback as a no-op, so a caller can subclass it, override
 * only the events it needs, and pass it to OpenSDK_Download.setListener.
 */
package com.open.opensdk;

import com.open.common.download.DownloadListener;

public class OpenSDK_DownloadListener implements DownloadListener {
    @Override
    public void onDownloadProgress(int index, float progress, int status) {

    }

    @Override
    public void onDownloadState(int index, String errMsg, int state) {

    }

    @Override
    public void onDownloadReceiveData(int index, int size) {

    }

    @Override
    public void onThumbnailState(int index, int state) {

    }
}
