/*
 * Contract for playing a local file on top of PlayControl, with start, stop, pause and resume
 * calls that each take a sync flag.
 */
package com.lorreno.opensdk.media.local;

import com.lorreno.opensdk.base.PlayControl;

public interface IPlayLocalProxy extends PlayControl {
    /**
     * 播放文件
     * @param fileInfo 文件信息
     */
    void playFile(String fileInfo);

    /**
     * 停止离线播放
     */
    void stopFilePlay(boolean isSync);

    /**
     * 暂停播放
     */
    void pause(boolean isSync);

    /**
     * 恢复播放
     */
    void resume(boolean isSync);
}
