/*
 * Receives the native talker's events: received and recorded audio chunks with their sample
 * format, log and status text, the actual audio format (answered with a boolean back to the native
 * side), readiness, results and connection info.
 */
package com.open.common.talk;

/**
 * Callbacks of the native talker (AudioTalker.setListener).
 */
public interface TalkerListener {

    void onAudioReceive(byte[] data, int offset, int len, int sampleRate, int sampleDepth);

    void onAudioRecord(byte[] data, int offset, int len, int sampleRate, int sampleDepth);

    void onStreamLogInfo(String logInfo);

    void onProgressStatus(String statusString);

    boolean onRealAudioInfo(int realSampleRate, int realSampleDepth);

    void onTalkPlayReady();

    void onTalkResult(String errorCode, int talkErrorType);

    void onConnectInfoConfig(String sessionId, int protocol, int encryptType, String token);
}
