/*
 * Each callback carries the index of its play window, so one listener can serve several windows;
 * most also carry the stream's context. In onStreamLogInfo the message comes before the context,
 * and onProgressStatus carries a requestId in that place.
 */
package com.lorreno.opensdk.base;

/**
 * The callbacks every play listener of the SDK takes (live, playback), by window index.
 */
public interface IPlayListener {
    void onPlayBegin(int index, String context);

    void onProgressStatus(int index, String requestId, String status);

    void onReceiveData(int index, String context, int length);

    void onPlayFail(int index, String code, int type);

    void onRecordStop(int index, String context, int code);

    void onPlayLoading(int index);

    void onStreamCallback(int index, String context, byte[] buffer, int length);

    void onStreamLogInfo(int index, String message, String context);

    void onResolutionChanged(int index, int width, int height);

    void onConnectInfoConfig(int index, String context, String requestId, String ip, int port, int connectType);
}
