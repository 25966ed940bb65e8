package com.lorreno.common.play;

/**
 * What the native player reports for a stream; the first argument is the stream's context, as it
 * stood in the PlayerParam JSON.
 */
public interface IPlayListener {
    void onPlayerResult(String context, String code, int resultSource);

    void onResolutionChanged(String context, int width, int height);

    void onFrameLost(String context);

    void onPlayBegan(String context);

    void onRecordStop(String context, int errCode);

    void onReceiveData(String context, int len);

    void onStreamCallback(String context, byte[] buffer, int len);

    void onPlayFinished(String context);

    void onFileTime(String context, long beginTime, long endTime);

    void onPlayerTime(String context, long time);

    void onNetworkDisconnected(String context);

    void onBadFile(String context);

    void onIVSInfo(String context, String ruleInfo, long time, long frameSeq, long len);

    void onProgressStatus(String context, String status);

    void onStreamLogInfo(String context, String log);

    void onConnectInfoConfig(String context, String requestId, String ip, int port, int connectType);
}
