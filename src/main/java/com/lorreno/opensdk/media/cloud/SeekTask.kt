/*
 * Task that moves one PlayWindow to seekSeconds when run, calling seekAsync or seek depending on
 * the isAsync flag.
 */
package com.lorreno.opensdk.media.cloud

import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.media.RunnableRest

class SeekTask(private val isAsync: Boolean, private val playWindow: PlayWindow, private val seekSeconds: Long) : RunnableRest() {
    override fun run(thisTime: Long) {
        if (isAsync) {
            playWindow.seekAsync(seekSeconds)
        } else {
            playWindow.seek(seekSeconds)
        }
    }
}
