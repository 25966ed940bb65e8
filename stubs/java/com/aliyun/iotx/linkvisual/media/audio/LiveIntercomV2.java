/*
 * Stand-in for the video SDK's two-way intercom with a camera (com.aliyun.iotx.linkvisual, not
 * served by any registry), a device that is not rebuilt: start reports the talk ready and the
 * recording started when the app may record audio, else an error; stop reports the recording
 * ended. No audio is recorded or sent. Listener calls come on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

public class LiveIntercomV2 {
    public enum LiveIntercomMode {
        SingleTalk, DoubleTalk
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String iotId;
    private LiveIntercomV2Listener listener;
    private int gainLevel;
    private boolean recording;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams params) {
        this.context = context;
        this.iotId = iotId;
    }

    public void setGainLevel(int level) {
        gainLevel = level;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void start() {
        main.post(() -> {
            if (listener == null) return;
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listener.onError(new LiveIntercomException("no permission to record audio"));
                return;
            }
            recording = true;
            listener.onTalkReady();
            listener.onRecordStart();
        });
    }

    public void stop() {
        if (recording && listener != null) listener.onRecordEnd();
        recording = false;
    }

    public void release() {
        listener = null;
    }
}
