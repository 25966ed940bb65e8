/*
 * Deferred task that pauses a PlayWindow. It holds the window only weakly, so a queued task does
 * not keep a closed window alive. run does nothing once the window has been collected, and
 * otherwise the async flag chooses pauseAsync or pause.
 */
package com.lorreno.opensdk.runnable;

import android.os.Looper;

import com.open.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayWindowPauseTask extends RunnableRest {

    private WeakReference<PlayWindow> windowRef;
    private boolean async;

    public PlayWindowPauseTask(PlayWindow window, boolean async) {
        this.windowRef = new WeakReference<PlayWindow>(window);
        this.async = async;
    }

    @Override
    public void run(long interval) {
        PlayWindow window = windowRef .get();
        // Logs whether run executes on the main looper, to show which thread performed the pause.
        Logger.d("PlayWindow_PauseTask","==========="+ (Looper.myLooper() == Looper.getMainLooper()));
        if (window == null) {
            return;
        }
        if(async){
            window.pauseAsync();
        }else {
            window.pause();
        }
    }
}
