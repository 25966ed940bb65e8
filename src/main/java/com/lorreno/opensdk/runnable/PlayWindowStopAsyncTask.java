/*
 * Deferred task that stops a PlayWindow through stopAsyncEx, passing on the async flag. It holds
 * the window weakly and does nothing if the window is already gone.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayWindowStopAsyncTask extends RunnableRest {

    private WeakReference<PlayWindow> windowRef;
    private boolean async;

    public PlayWindowStopAsyncTask(PlayWindow window, boolean async) {
        this.windowRef = new WeakReference<PlayWindow>(window);
        this.async = async;
    }

    @Override
    public void run(long interval) {
        PlayWindow window = windowRef .get();
        if (window == null) {
            return;
        }
        window.stopAsyncEx(async);
    }
}
