/*
 * Queues-side task that pauses one PlayWindow when run, using pauseAsync or pause depending on the
 * isAsync flag.
 */
package com.lorreno.opensdk.media.cloud

import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.media.RunnableRest

class PauseTask(private val isAsync: Boolean, private val playWindow: PlayWindow) : RunnableRest() {
    override fun run(thisTime: Long) {
        if (isAsync) {
            playWindow.pauseAsync()
        } else {
            playWindow.pause()
        }
    }
}
