/*
 * Single-window playback operations: touch listener setup, snapshot, record and audio calls that
 * report success as Boolean, zoom and pan, and failure and loading notifications.
 */
package com.lorreno.opensdk.base

import android.view.View

interface PlayControl {
    fun setOnCustomTouchListener(listener: View.OnTouchListener)
    fun setOnTouchListener(listener: LCOpenSDK_TouchListener)
    fun snapShot(filePath: String): Boolean
    fun startRecord(filePath: String, recordType: Int, spaceRemain: Long): Boolean
    fun playAudio():Boolean
    fun stopAudio():Boolean
    fun stopAudioEx()
    fun stopRecord():Boolean
    fun getScale(): Float
    fun doScale(scale: Float)
    /**
     * Pan runs as doTranslateBegin, repeated doTranslate samples, then doTranslateEnd.
     */
    fun doTranslate(dx: Float, dy: Float)
    fun doTranslateEnd():Boolean
    fun doTranslateBegin():Boolean
    /**
     * SDK统计播放失败用的数据
     *
     * @param code 回调数据
     * @param type 回调的类型
     */
    fun onPlayFail(code: String, type: Int)

    fun onPlayLoading()
}
