/*
 * Task that resumes one PlayWindow when run, calling resumeAsync or resume depending on the
 * isAsync flag.
 */
package com.lorreno.opensdk.media.cloud

import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.media.RunnableRest

class ResumeTask(private val isAsync: Boolean, private val playWindow: PlayWindow) : RunnableRest() {
    override fun run(thisTime: Long) {
        if (isAsync) {
            playWindow.resumeAsync()
        } else {
            playWindow.resume()
        }
    }
}
