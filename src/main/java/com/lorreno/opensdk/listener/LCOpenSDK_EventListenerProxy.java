/*
 * Sits between the player and a caller-supplied listener and forwards every callback to that
 * delegate, except player results. Each player result is logged, then either triggers a replay by
 * one of two routes or goes to the play window's own listener. The play window is held weakly, so
 * the proxy does not keep it alive. If the window has been collected, player results are dropped.
 * `onPlayBegan` clears the window's video parameter before it forwards the call.
 */
package com.lorreno.opensdk.listener;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.IPlayerListener;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.runnable.RePlayEasy4ipTask;
import com.lorreno.opensdk.runnable.RePlayLorrenoTask;

import java.lang.ref.WeakReference;

public class LCOpenSDK_EventListenerProxy implements IPlayerListener {
    /**
     * Gets every callback except `onPlayerResult`; it is used without a null check, so it must be
     * non-null before the first forwarded callback.
     */
    private IPlayerListener delegate;
    /**
     * Weak so that a finished window can be collected while the native player still holds this
     * proxy; each use re-reads it and may get null.
     */
    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public LCOpenSDK_EventListenerProxy(LCOpenSDK_PlayWindow window, IPlayerListener delegate) {
        this.delegate = delegate;
        this.windowRef = new WeakReference<LCOpenSDK_PlayWindow>(window);
    }

    @Override
    public void onPlayerResult(int id, String code, int source) {
        // Logged at error level for every result, before any branch, so dropped and redirected
        // results still appear in the log.
        Logger.e("33221144", (new StringBuilder()).append("code:").append(code).append(", resultSource:").append(source).toString());
        // A collected window means the result is discarded: it reaches neither a replay task nor
        // any listener.
        LCOpenSDK_PlayWindow w = this.windowRef.get();
        if (w != null) {
            // The Lorreno check runs first, so a code that both checks accept is replayed through
            // the Lorreno task.
            if (w.isReplayWithLorreno(code)) {
                // The current RTSP stream is stopped before the replay task is queued.
                w.stopRtspReal(false);
                PlayWindow pw = w.getPlayWindow();
                // Without a play window no replay is queued, and the result is not forwarded
                // either.
                if (pw != null) {
                    pw.showPlayRander();
                    // Task key is the window handle plus "PlayWindow"; for example, handle 7 gives
                    // "7PlayWindow".
                    RunnableRest.addTask(new RePlayLorrenoTask(w), pw.getHandle() + "PlayWindow", 1, 0);
                }
            } else if (w.isReplayWithEasy4ip(code)) {
                w.stopRtspReal(false);
                PlayWindow pw = w.getPlayWindow();
                if (pw != null) {
                    pw.showPlayRander();
                    RunnableRest.addTask(new RePlayEasy4ipTask(w), pw.getHandle() + "PlayWindow", 1, 0);
                }
            } else {
                // A code that needs no replay goes to the window's own listener, not to
                // `delegate`.
                w.getWindowListener().onPlayerResult(id, code, source);
            }
        }
    }


    @Override
    public void onResolutionChanged(int id, int width, int height) {
        delegate.onResolutionChanged(id, width, height);
    }

    @Override
    public void onFrameLost(int id) {
        delegate.onFrameLost(id);
    }

    @Override
    public void onPlayBegan(int id) {
        LCOpenSDK_PlayWindow w = this.windowRef.get();
        if (w != null) {
            // Cleared before the delegate hears of the start, so a listener reading the window
            // sees it already reset.
            w.setVideoParameter(null);
        }
        delegate.onPlayBegan(id);
    }

    @Override
    public void onRecordStop(int id, int error) {
        delegate.onRecordStop(id, error);
    }

    @Override
    public void onReceiveData(int id, int len) {
        delegate.onReceiveData(id, len);
    }

    @Override
    public void onStreamCallback(int id, byte[] buffer, int len) {
        delegate.onStreamCallback(id, buffer, len);
    }

    @Override
    public void onPlayFinished(int id) {
        delegate.onPlayFinished(id);
    }

    @Override
    public void onFileTime(int id, long begineTime, long endTime) {
        delegate.onFileTime(id, begineTime, endTime);
    }

    @Override
    public void onPlayerTime(int id, long time) {
        delegate.onPlayerTime(id, time);
    }

    @Override
    public void onNetworkDisconnected(int id) {
        delegate.onNetworkDisconnected(id);
    }

    @Override
    public void onBadFile(int id) {
        delegate.onBadFile(id);
    }

    @Override
    public void onIVSInfo(int id, String szIVS, long len, long ntime, long type) {
        delegate.onIVSInfo(id, szIVS, len, ntime, type);
    }

    @Override
    public void onProgressStatus(int id, String s) {
        delegate.onProgressStatus(id, s);
    }

    @Override
    public void onStreamLogInfo(int id, String s) {
        delegate.onStreamLogInfo(id, s);
    }

    @Override
    public void onConnectInfoConfig(int id, String s, String s1, int i, int i1) {
        delegate.onConnectInfoConfig(id, s, s1, i, i1);
    }

}
