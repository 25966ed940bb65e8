package com.open.opensdk.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the player's and downloader's results, which native threads report, to the main thread.
 */
public class MainThreadScheduler {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
