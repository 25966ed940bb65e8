/*
 * Adapter for live-view play events: it implements IPlayListener with an empty body for each
 * callback and adds onIVSInfo, so a subclass overrides only the events it handles and the rest are
 * ignored. Being abstract, it must be subclassed, often anonymously, even though no method is left
 * abstract.
 */
package com.lorreno.opensdk.media.realtime.listener;

import com.lorreno.opensdk.base.IPlayListener;

/**
 * Live-view callbacks; every method is empty, so a listener overrides only what it needs.
 */
abstract public class LCOpenSDK_PlayRealListener implements IPlayListener {
    @Override
    public void onPlayBegin(int index, String context) {
    }

    @Override
    public void onProgressStatus(int index, String requestId, String status) {
    }

    @Override
    public void onReceiveData(int index, String context, int length) {
    }

    @Override
    public void onPlayFail(int index, String code, int type) {
    }

    @Override
    public void onRecordStop(int index, String context, int code) {
    }

    @Override
    public void onPlayLoading(int index) {
    }

    @Override
    public void onStreamCallback(int index, String context, byte[] buffer, int length) {
    }

    @Override
    public void onStreamLogInfo(int index, String message, String context) {
    }

    @Override
    public void onResolutionChanged(int index, int width, int height) {
    }

    /**
     * Empty like the others; a subclass that needs the connection's address, port and connection
     * type overrides this one.
     */
    @Override
    public void onConnectInfoConfig(int index, String context, String requestId, String ip, int port, int connectType) {
    }

    /**
     * The pan-tilt limit reached: 0 down, 1 up, 2 right, 3 left.
     */
    public void onIVSInfo(int index, int type) {
    }
}
