package com.lorreno.opensdk.media.cloud.listener;

import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord;

/**
 * Cloud record playback. It is started with a parameter object and a play token, then controlled
 * with seek, speed, pause, resume and stop. The boolean on each call is passed in by the caller.
 */
public interface IPlayCloudProxy {

    /**
     * 播放云录影
     * @param param     参数
     * @param playToken 播放Token
     */
    void playCloud(LCOpenSDK_ParamCloudRecord param, String playToken);

    /**
     * 停止云录影
     */
    void stopCloud(boolean isSync);

    /**
     * 设置播放速度
     * @param speed  播放速度
     */
    void setPlaySpeed(int speed);

    /**
     * 云录影搜索跳转
     * @param seek  搜索时间
     */
    void seek(long seek, boolean bCacheClear);

    /**
     * 暂停播放
     */
    void pause(boolean isSync);

    /**
     * 恢复播放
     */
    void resume(boolean isSync);
}
