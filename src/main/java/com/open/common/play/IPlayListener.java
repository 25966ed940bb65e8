package com.open.common.play;

/**
 * 接口回调
 */
public interface IPlayListener {

    /**
     * 请求通知 上层返回的rtveType 0 集合 数据格式 sn&chunnel&recordType 1 集合 数据格式 sn&chunnel
     * 2 集合 数组为RecordConfig 对象转换成json通过Logic_RecordConfig_json
     * @param sn
     * @param cid
     * @param requestType
     * @return
     */
    public String onRequest(String sn, String cid, int requestType);

    /**
     * 传输的码流回调
     * @param buffer 码流
     * @param length 数据长度
     */
    public void onStreamCallback(String playerId, byte[] buffer, int length);

    /**
     * 连接通知
     *
     */
    public void onConnectInfoConfig(String playerId, String ip, int port, int protocol, String extern);

    /**
     * 日志堆栈
     * @param playerId
     * @param info
     */
    public void onStreamLogInfo(String playerId, String info);

    /**
     * 播放成功通知
     * @param playerId
     */
    public void onPlayBegan(String playerId);

    /**
     * 播放完成通知
     * @param playerId
     */
    public void onPlayFinished(String playerId);

    /**
     * 当前播放时间
     * @param pos
     * @param playerId
     */
    public void onPlayerTime(String playerId, long pos);

    /**
     * 当前播放时间戳
     * @param playerId
     * @param timer
     * @param pos
     */
    public void onPlayerTimeAndStamp(String playerId, long timer, long pos);

    /**
     * 音视频结果通知
     * @param status
     * @param playerId
     */
    public void onProgressStatus(String playerId, String status);

    /**
     * 获取到文件描述 可以计算出进度条进度
     */
    public void onFileTime(String playerId, long startTime, long endTime);

    /**
     * 视频帧丢失
     * @param playerId
     */
    public void onFrameLost(String playerId);

    /**
     * 索引帧时间超出指定时间段最大偏差。
     * @param playerId
     * @param offset
     */
    public void onIPFrameTimeOver(String playerId, long offset);

    /**
     * 当前接收到的数据量，以秒为单位。
     * @param playerId
     * @param size
     */
    public void onReceiveData(String playerId, int size);

    /**
     * 当前分辨率
     * @param playerId
     * @param width
     * @param height
     */
    public void onResolutionChanged(String playerId, int width, int height);

    /**
     * 当前播放的录像文件及序号改变通知。
     * @param playerId
     * @param file
     */
    public void onPlaybackFileChanged(String playerId, String file);

    /**
     * 返回播放过程中数据中错误信息
     * @param file
     */
    public void onBadFile(String file);

    /**
     * 当前音频播放时间戳
     * @param playerId
     * @param timer
     * @param pos
     */
    public void onAudioTimeAndStamp(String playerId, long timer, long pos);

    /**
     * 播放结果
     *
     */
    public void onPlayerResult(String playerId, String handler, int result);

    /**
     * 播放错误 错误码同Logic层 0 对应 SUCCESS 其他失败
     */
    public void onRecordStop(String handler, int errorcode);

    /**
     * 当前网络断开通知
     */
    public void onNetworkDisconnected(String handler);

    /**
     * IVS告警
     * @param cid
     * @param ivsData
     * @param ivsLength
     * @param time
     * @param ivsType
     */
    void onIVSInfo(String cid, byte[] ivsData, long ivsLength, long ivsType, long time);

    /**
     * 播放地址通知
     */
    void onStreamUrl(String playerId, String url, int type);
}
