package com.open.opensdk.media;

/**
 * 播放器监听器。播放器的回调都在这
 */
public interface IPlayerListener {
    /**
     * 播放器结果回调。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param agrs 结果附带的参数。
     * @param what 结果码
     */
    void onPlayerResult(int playerId, String agrs, int what);

    /**
     * 码流地址反馈接口。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param url 码流地址。
     * @param type 类型
     */
    void onStreamUrl(int playerId, String url, int type);

    /**
     * 播放时间回调。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param time 时间戳。
     */
    void onPlayerTime(int playerId, long time);

    /**
     * 播放时间回调。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param params 额外参数。
     * @param playTime 时间戳。
     * @param timestamp 时间戳。
     */
    void onPlayerTimeAndStamp(int playerId, String params, long playTime, long timestamp);

    /**
     * 打印时间戳，音频用。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param param 额外参数。
     * @param playTime 时间戳。
     * @param timestamp 时间戳。
     */
    void onAudioTimeAndStamp(int playerId, String param, long playTime, long timestamp);

    /**
     *回放时的文件时间。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param current 当前播放时间
     * @param total 总流时间
     */
    void onFileTime(int playerId, long current, long total);

    /**
     *回放的文件切换的回调。
     * @param playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param fileName 文件名。
     */
    void onPlaybackFileChanged(int playerId, String fileName);

    /**
     *本地录像停止回调。
     * @param  playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param  reason 停止录像的原因。
     */
    void onRecordStop(int playerId, int reason);

    /**
     *分辨率切换回调。
     * @param  playerId 播放器侦听id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param  w 宽度。
     * @param  h 高度。
     */
    void onResolutionChanged(int playerId, int w, int h);

    /**
     *播放结束回调。
     * @param playerId 播放器侦听Id(有多个播放器的情况下标识回调是哪个播放器的)
     */
    void onPlayFinished(int playerId);

    /**
     *开始播放回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     */
    void onPlayBegan(int playerId);

    /**
     *网络断开连接回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     */
    void onNetworkDisconnected(int playerId);

    /**
     *网络上收到的data回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param agrs 额外参数。
     */
    void onReceiveData(int playerId, int agrs);

    /**
     *播放进度状态回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param data 进度状态数据。
     */
    void onProgressStatus(int playerId, String data);

    /**
     *iVS信息回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param jsonData 信息。
     * @param data 额外数据。
     * @param a 额外参数。
     * @param b 额外参数。
     * @param c 额外参数。
     */
    void onIVSInfo(int playerId, String jsonData, byte[] data, long a, long b, long c);

    /**
     *帧数据回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param data 帧数据。
     * @param agrs 额外参数。
     */
    void onStreamCallback(int playerId, byte[] data, int agrs);

    /**
     *播放器日志回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param log 日志信息。
     */
    void onStreamLogInfo(int playerId, String log);

    /**
     *帧丢失回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     */
    void onFrameLost(int playerId);

    /**
     *码流不足回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     */
    void onBadFile(int playerId);

    /**
     *请求回调。
     * @param playerId 播放器侦听Id。(有多个播放器的情况下标识回调是哪个播放器的)
     * @param param 参数。
     * @param data 数据。
     */
    String onRequest(int playerId, String param, int data);
}
