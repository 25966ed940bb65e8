/*
 * A RunnableRest task that stops its PlayWindow's audio and ignores the thread argument.
 */
package com.lorreno.opensdk.base

import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.media.RunnableRest

/**
 * 停止PlayWindow音频的任务
 */
class StopAudioTask(private val playWindow: PlayWindow) : RunnableRest() {
    override fun run(thread: Long) {
        playWindow.stopAudio();
    }
}
