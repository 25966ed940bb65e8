/*
 * Deferred task that calls uninit on a PlayWindow, and only if the weakly held window still
 * exists.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayWindowUninitTask extends RunnableRest {
    private WeakReference<PlayWindow> windowRef;

    public PlayWindowUninitTask(PlayWindow window) {
        windowRef = new WeakReference<>(window);
    }

    @Override
    public void run(long interval) {
        PlayWindow window = windowRef.get();
        if (window != null) {
            window.uninit();
        }
    }
}
