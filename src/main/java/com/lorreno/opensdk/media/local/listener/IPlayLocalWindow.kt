/*
 * Declares local-file playback for a window: play, stop, asynchronous pause and resume, and
 * listener registration.
 */
package com.lorreno.opensdk.media.local.listener

import com.lorreno.opensdk.base.PlayerInterface

interface IPlayLocalWindow :
    PlayerInterface {
    fun playFile(filePath: String?)

    fun stopFilePlay(isKeepLastFrame: Boolean)

    fun pauseAsync()

    fun resumeAsync()

    fun setPlayLocalListener(listener: LCOpenSDK_PlayLocalListener?)
}
