/*
 * Contract for playing recordings kept on a device. Playback starts from record parameters and a
 * callback string, and is then steered with speed, seek, pause, resume and stop. Most control
 * calls take a needJoin flag that implementations interpret.
 */
package com.lorreno.opensdk.media.dev.listener;

import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;

public interface IPlayDevProxy {
    /**
     * 播放设备录像
     * @param paramInfo 设备录像参数
     */
    void playDeviceRecord(LCOpenSDK_ParamDeviceRecord paramInfo, String strCallback);

    /**
     * 停止播放
     */
    void stopDevice(boolean needJoin);


    /**
     * 设置播放速度
     */
    void setPlaySpeed(int speed);

    void seek(long time, boolean needJoin);

    boolean isPlaying();
    /**
     * 暂停播放
     */
    void pause(boolean needJoin);

    /**
     * 恢复播放
     */
    void resume(boolean needJoin);
}
