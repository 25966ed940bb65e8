/*
 * Deferred task that calls stopAudio on a PlayWindow. It holds the window weakly and skips the
 * call once the window has been collected.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayWindowStopAudioTask extends RunnableRest {

    private WeakReference<PlayWindow> windowRef;

    public PlayWindowStopAudioTask(PlayWindow window) {
        this.windowRef = new WeakReference<PlayWindow>(window);
    }

    @Override
    public void run(long interval) {
        PlayWindow window = windowRef.get();
        if (window == null) {
            return;
        }
        window.stopAudio();
    }
}
