/*
 * Receives player events tagged with a context string and passes them to one IPlayerListener,
 * replacing the context with a window index. The play window is held weakly, and events are
 * dropped once it has been collected. A context equal to the window's custom context maps to
 * mIndex, one equal to its custom bro context maps to mBroIndex, and any other context is ignored.
 * onIPFrameTimeOver, onRequest, onStreamUrl and onConnectInfoConfig act only on the main context.
 * onPlayerResult is posted to the main thread, and onConnectInfoConfig sends session data to
 * LoginManager rather than to the listener, while the other events reach the listener on the
 * calling thread.
 */
package com.open.opensdk.listener;

import android.text.TextUtils;

import com.open.common.log.Logger;
import com.open.common.login.LoginManager;
import com.open.common.play.IPlayListener;
import com.open.opensdk.OpenSDK_PlayWindow;
import com.open.opensdk.media.IPlayerListener;
import com.open.opensdk.media.MainThreadScheduler;

import java.lang.ref.WeakReference;

public class PlayerListenerAdapter implements IPlayListener {

    /**
     * Index reported for events whose context matches the window's custom context; it is 0 until
     * setIndex is called.
     */
    private int mIndex;
    /**
     * Index reported for events whose context matches the window's custom bro context; it is 0
     * until setBaseIndex is called.
     */
    private int mBroIndex;
    /**
     * Receives every forwarded event; setEventListener may replace it or set it to null at any
     * time.
     */
    private IPlayerListener mEventListener;

    /**
     * Held weakly so this adapter does not by itself keep the play window reachable; every
     * callback method reads it again and exits early once it has been cleared.
     */
    private WeakReference<OpenSDK_PlayWindow> weakPlayWindow;

    public PlayerListenerAdapter(OpenSDK_PlayWindow playWindow) {
        weakPlayWindow = new WeakReference<>(playWindow);
    }

    /**
     * Request id written into the IP-frame timeout log and passed to LoginManager with session
     * info; it starts empty until setRequestId replaces it.
     */
    private String mRequestId = "";

    public IPlayerListener getEventListener() {
        return mEventListener;
    }

    /**
     * Returns the main-context index only, not mBroIndex.
     */
    public int getIndext() {
        return mIndex;
    }

    /**
     * Shows the pattern most callbacks below repeat: exit if there is no listener or no window,
     * choose the index by matching the context, then call the listener inside synchronized (this).
     * Here the context string is forwarded along with the index, timestamp and ntp.
     */
    @Override
    public void onAudioTimeAndStamp(String context, long tiemstamp, long ntp) {

        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        // This unlocked check is only a fast exit; the listener is read again under the lock
        // before it is used.
        if(mEventListener == null || playWindow == null) {
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null context matches when the window's
        // custom context is also null; the main context is tested first, so if both window strings
        // are equal mIndex wins.
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                // Copying the field to a local inside the lock makes the null check and the call
                // use the same reference even if setEventListener changes the field meanwhile.
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onAudioTimeAndStamp(mIndex, context, tiemstamp, ntp);
                } else {
                    Logger.e("PlayerListenerAdapter", "onAudioTimeAndStamp listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            // Same dispatch for a bro-context match, reported under mBroIndex instead.
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onAudioTimeAndStamp(mBroIndex, context, tiemstamp, ntp);
                } else {
                    Logger.e("PlayerListenerAdapter", "onAudioTimeAndStamp listener==null");
                }
            }
        }

    }

    /**
     * Only the index reaches the listener; the context string is not passed on.
     */
    @Override
    public void onBadFile(String context) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onBadFile(mIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onBadFile listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onBadFile(mBroIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onBadFile listener==null");
                }
            }
        }
    }

    /**
     * Needs no event listener and handles only the main context, passing channel, memberId and
     * sessionId to LoginManager with both the stored mRequestId and the requestId supplied by the
     * player.
     */
    @Override
    public void onConnectInfoConfig(String context, String memberId, int channel, int sessionId, String requestId) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            LoginManager.getInstance().setSessionInfo(channel, memberId, sessionId, mRequestId, requestId);
        }

    }

    /**
     * cur and tol are passed on as received, with no conversion or range check here.
     */
    @Override
    public void onFileTime(String context, long cur, long tol) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onFileTime(mIndex, cur, tol);
                } else {
                    Logger.e("PlayerListenerAdapter", "onFileTime listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onFileTime(mBroIndex, cur, tol);
                } else {
                    Logger.e("PlayerListenerAdapter", "onFileTime listener==null");
                }
            }
        }

    }

    /**
     * Reports a lost frame with only the matched index.
     */
    @Override
    public void onFrameLost(String context) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onFrameLost(mIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onFrameLost listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onFrameLost(mBroIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onFrameLost listener==null");
                }
            }
        }

    }

    /**
     * Turned into a progress-status event rather than a callback of its own, and only for the main
     * context; a bro-context match sends nothing.
     */
    @Override
    public void onIPFrameTimeOver(String context, long timeInterval) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        // Stays empty unless the main context matches, and in that case nothing is sent.
        String out = "";
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            // The log value is itself a JSON string with escaped quotes: with mRequestId "r1" and
            // timeInterval 500 the result is
            // {"type":"OpenSDKIPFrameTimeOver","log":"{\"requestid\":\"r1\",\"timeInerval\":500}"},
            // and the key is spelled timeInerval as listeners receive it.
            out = "{\"type\":\"OpenSDKIPFrameTimeOver\",\"log\":" +
                    "\"{\\\"" + "requestid" + "\\\":\\\"" + mRequestId + "\\\"," +
                    "\\\"" + "timeInerval" + "\\\":" + timeInterval + "}\"" + "}";
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onProgressStatus(mIndex, out);
                } else {
                    Logger.e("PlayerListenerAdapter", "onIPFrameTimeOver listener==null");
                }
            }
        }

    }

    /**
     * The same rule array object is handed on, not a copy, together with ruleLen, top, left and
     * the context string.
     */
    @Override
    public void onIVSInfo(String context, byte[] rule, long ruleLen, long top, long left) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onIVSInfo(mIndex, context, rule, ruleLen, top, left);
                } else {
                    Logger.e("PlayerListenerAdapter", "onIVSInfo listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onIVSInfo(mBroIndex, context, rule, ruleLen, top, left);
                } else {
                    Logger.e("PlayerListenerAdapter", "onIVSInfo listener==null");
                }
            }
        }

    }

    /**
     * Reports a network disconnect with only the matched index.
     */
    @Override
    public void onNetworkDisconnected(String context) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onNetworkDisconnected(mIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onNetworkDisconnected listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onNetworkDisconnected(mBroIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onNetworkDisconnected listener==null");
                }
            }
        }

    }

    /**
     * Reports the start of playback with only the matched index.
     */
    @Override
    public void onPlayBegan(String context) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayBegan(mIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlayBegan listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayBegan(mBroIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlayBegan listener==null");
                }
            }
        }

    }

    /**
     * Reports the end of playback with only the matched index.
     */
    @Override
    public void onPlayFinished(String context) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayFinished(mIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlayFinished listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayFinished(mBroIndex);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlayFinished listener==null");
                }
            }
        }

    }

    /**
     * name is passed on unchanged with the matched index.
     */
    @Override
    public void onPlaybackFileChanged(String context, String name) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlaybackFileChanged(mIndex, name);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlaybackFileChanged listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlaybackFileChanged(mBroIndex, name);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlaybackFileChanged listener==null");
                }
            }
        }

    }


    /**
     * Unlike the other events, this one goes to the main thread through MainThreadScheduler. The
     * index is captured now, but the listener is read only when the runnable runs, so a listener
     * cleared in between gets only an error log.
     */
    @Override
    public void onPlayerResult(String context, String json, int type) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            MainThreadScheduler.runOnMainThread(new PlayerResultRunnable(mIndex, json, type));
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            MainThreadScheduler.runOnMainThread(new PlayerResultRunnable(mBroIndex, json, type));
        }

    }

    /**
     * Non-static inner class, so run() can reach the adapter's mEventListener; it carries the
     * matched index, the result JSON as code, and the result type as resultSource.
     */
    public class PlayerResultRunnable implements Runnable{
        public int index;
        public String code;
        public int resultSource;

        public PlayerResultRunnable(int index, String code, int resultSource) {
            this.index = index;
            this.code = code;
            this.resultSource = resultSource;
        }

        @Override
        public void run() {
            // This lock is the runnable instance, not the adapter, so it does not share the
            // monitor used by the adapter's dispatch blocks.
            synchronized (this) {
                if (mEventListener != null) {
                    mEventListener.onPlayerResult(index, code, resultSource);
                } else {
                    Logger.e("PlayerListenerAdapter", "onPlayerResult listener==null");
                }
            }
        }

    }

    /**
     * Same dispatch as the other callbacks, except that the null-listener cases log at debug level
     * rather than error.
     */
    @Override
    public void onPlayerTime(String context, long time) {

        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        // Logs this adapter's identity on each time callback, before any context matching is done.
        Logger.d("PlayerListenerAdapter", "this obj = " + this.toString() + " , obj = " + this.hashCode() + ",obj = " + getClass());
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayerTime(mIndex, time);
                } else {
                    Logger.d("PlayerListenerAdapter", "onPlayerTime mEventListener == null.");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayerTime(mBroIndex, time);
                } else {
                    Logger.d("PlayerListenerAdapter", "onPlayerTime mEventListener == null.");
                }
            }
        }

    }

    /**
     * Forwards the context string together with timestamp and ntp, and logs the null-listener
     * cases at debug level.
     */
    @Override
    public void onPlayerTimeAndStamp(String context, long tiemstamp, long ntp) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayerTimeAndStamp(mIndex, context, tiemstamp, ntp);
                } else {
                    Logger.d("PlayerListenerAdapter", "onPlayerTimeAndStamp mEventListener == null.");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onPlayerTimeAndStamp(mBroIndex, context, tiemstamp, ntp);
                } else {
                    Logger.d("PlayerListenerAdapter", "onPlayerTimeAndStamp mEventListener == null.");
                }
            }
        }

    }

    /**
     * log is passed on unchanged; onIPFrameTimeOver also calls this same listener method with the
     * JSON it builds.
     */
    @Override
    public void onProgressStatus(String context, String log) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onProgressStatus(mIndex, log);
                } else {
                    Logger.e("PlayerListenerAdapter", "onProgressStatus listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onProgressStatus(mBroIndex, log);
                } else {
                    Logger.e("PlayerListenerAdapter", "onProgressStatus listener==null");
                }
            }
        }

    }

    /**
     * size is passed on as received with the matched index.
     */
    @Override
    public void onReceiveData(String context, int size) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onReceiveData(mIndex, size);
                } else {
                    Logger.e("PlayerListenerAdapter", "onReceiveData listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onReceiveData(mBroIndex, size);
                } else {
                    Logger.e("PlayerListenerAdapter", "onReceiveData listener==null");
                }
            }
        }

    }

    /**
     * error is passed on as received, with no interpretation here.
     */
    @Override
    public void onRecordStop(String context, int error) {

        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onRecordStop(mIndex, error);
                } else {
                    Logger.e("PlayerListenerAdapter", "onRecordStop listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onRecordStop(mBroIndex, error);
                } else {
                    Logger.e("PlayerListenerAdapter", "onRecordStop listener==null");
                }
            }
        }

    }

    /**
     * The only callback that returns a value, and the listener's answer goes back to the caller.
     * It yields an empty string when the window is gone, the context is not the main one, or no
     * listener is set. Here the null listener is checked only inside the lock, not by an early
     * exit.
     */
    @Override
    public String onRequest(String context, String verson, int channel) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        // Default answer, returned unchanged whenever the listener is not consulted.
        String sourcepathack = "";
        if(playWindow == null) {
            return sourcepathack;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    sourcepathack = listener.onRequest(mIndex, verson, channel);
                } else {
                    Logger.e("PlayerListenerAdapter", "onRequest listener==null");
                }
            }
        }

        return sourcepathack;
    }

    /**
     * width and height are passed on as reported, with no validation.
     */
    @Override
    public void onResolutionChanged(String context, int width, int height) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onResolutionChanged(mIndex, width, height);
                } else {
                    Logger.e("PlayerListenerAdapter", "onResolutionChanged listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onResolutionChanged(mBroIndex, width, height);
                } else {
                    Logger.e("PlayerListenerAdapter", "onResolutionChanged listener==null");
                }
            }
        }

    }

    /**
     * streamData goes to the listener as the same array with its length, on the caller's thread,
     * before this method returns.
     */
    @Override
    public void onStreamCallback(String context, byte[] streamData, int length) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onStreamCallback(mIndex, streamData, length);
                } else {
                    Logger.e("PlayerListenerAdapter", "onStreamCallback listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onStreamCallback(mBroIndex, streamData, length);
                } else {
                    Logger.e("PlayerListenerAdapter", "onStreamCallback listener==null");
                }
            }
        }

    }

    /**
     * log is passed on unchanged with the matched index.
     */
    @Override
    public void onStreamLogInfo(String context, String log) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(mEventListener == null || playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onStreamLogInfo(mIndex, log);
                } else {
                    Logger.e("PlayerListenerAdapter", "onStreamLogInfo listener==null");
                }
            }
        } else if(TextUtils.equals(playWindow.getCustomBroContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onStreamLogInfo(mBroIndex, log);
                } else {
                    Logger.e("PlayerListenerAdapter", "onStreamLogInfo listener==null");
                }
            }
        }


    }

    /**
     * Handles only the main context; as in onRequest, a null listener is caught inside the lock
     * rather than by an early exit.
     */
    @Override
    public void onStreamUrl(String context, String url, int type) {
        OpenSDK_PlayWindow playWindow = weakPlayWindow.get();
        if(playWindow == null) {
            return;
        }
        if(TextUtils.equals(playWindow.getCustomContext(), context)) {
            synchronized (this) {
                IPlayerListener listener = mEventListener;
                if(listener != null) {
                    listener.onStreamUrl(mIndex, url, type);
                } else {
                    Logger.e("PlayerListenerAdapter", "onStreamUrl listener==null");
                }
            }
        }
    }

    /**
     * Despite its name, this sets mBroIndex, the index used for bro-context events.
     */
    public void setBaseIndex(int broIndex) {
        mBroIndex = broIndex;
    }

    /**
     * Setting null stops delivery: callbacks then exit early, or log an error if the listener is
     * cleared between the early check and the locked read.
     */
    public void setEventListener(IPlayerListener mEventListener) {
        this.mEventListener = mEventListener;

    }

    /**
     * Sets the index used for main-context events and returned by getIndext.
     */
    public void setIndex(int index) {
        mIndex = index;

    }

    /**
     * Affects only later onIPFrameTimeOver and onConnectInfoConfig calls; events already reported
     * keep the earlier value.
     */
    public void setRequestId(String seq) {
        mRequestId = seq;

    }
}
