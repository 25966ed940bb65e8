/*
 * Playback operations for one window in a multi-window view, from setting up and releasing a
 * window inside a ViewGroup to snapshot, record and audio calls.
 */
package com.lorreno.opensdk.base

import android.content.Context
import android.view.ViewGroup

/**
 * 多窗口接口定义
 */
interface PlayerInterface {

    /**
     * 初始化播放组件
     * @param  context 上下文
     */

    fun initPlayWindow(
        context: Context,
        views: ViewGroup,
        index: Int,
        isUseSurfaceView: Boolean
    )

    /**
     *反初始化，释放播放组件资源
     */
    fun uninitPlayWindow()

    /**
     * The state is a string, not an enum.
     */
    fun getPlayState(): String

    fun playAudio(): Boolean

    fun setStreamCallback(streamType: Int)

    fun setTouchListener(listener: LCOpenSDK_TouchListener)

    fun snapShot(filePath: String): Boolean

    fun startRecord(filePath: String, recordType: Int, spaceRemain: Long): Boolean

    fun stopAudio(): Boolean

    fun stopAudioEx()

    fun stopRecord(): Boolean
}
