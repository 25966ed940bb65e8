/*
 * Replays a window over the netsdk path. The task checks that the window, its video parameters and
 * its P2P-port flag are present, then queries device status. It aborts silently when
 * getBreakPoint(interval) reports a stop. For play type 1 (live) or 3 (playback) it fetches a
 * netsdk handle, builds a PlayerParam, plays, and registers a login observer that reports "4" on
 * disconnect. Failures are reported through onPlayerResult with 99 as the second argument.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LoginListener;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class RePlayEasy4ipTask extends RunnableRest {

    private final static String TAG = "RePlayEasy4ipRunnable";
    /**
     * Weak reference, re-read on each use, so neither the task nor its observer keeps the window
     * alive.
     */
    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public RePlayEasy4ipTask(LCOpenSDK_PlayWindow window) {
        windowRef = new WeakReference<>(window);
    }

    @Override
    public void run(long interval) {
        final LCOpenSDK_PlayWindow window = windowRef.get();
        if (window == null) {
            return;
        }
        // Missing parameters fail fast with "4" before any network call is made.
        if (window.getVideoParameter() == null) {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[The videoParameter is null]");
            window.onPlayerResult("4", 99);
            return;
        }
        // Replay requires the P2P port to have been obtained. Otherwise it reports "4".
        if (!window.hasGetP2pPortSuccess()) {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[Get p2p Port failed]");
            window.onPlayerResult("4", 99);
            return;
        }
        getDeviceStatus(window.getVideoParameter().getToken(),
                window.getVideoParameter().getDeviceId(), "");
        // getBreakPoint is checked right after the blocking status call. A true result ends the
        // task without reporting anything.
        if (getBreakPoint(interval)) {
            return;
        }
        // A non-"0" mErrorCode is passed, together with the window index, straight to the window
        // listener instead of window.onPlayerResult.
        if (!mErrorCode.equals("0")) {
            window.getWindowListener().onPlayerResult(window.getIndex(), mErrorCode, 99);
            return;
        }
        // Only play types 1 and 3 are handled. Any other type leaves run after the status check
        // without further action.
        if (window.getVideoParameter().getPlayType() == 1) {
            //获取Netsdk
            long netsdk = getNetsdk(window.getVideoParameter().getToken(),
                    window.getVideoParameter().getDeviceId(), 0);
            // The port flag is cleared whether or not a handle came back, so the next replay needs
            // the port to be obtained again.
            window.setHasGetP2PPortSuccess(false);
            // A zero handle means none was obtained and is reported as "3".
            if (netsdk != 0) {
                PlayerParam playerParam;
                playerParam = new PlayerParam(window.getVideoParameter().getChannelId(),
                        window.getVideoParameter().getStreamType(),
                        netsdk);
                playerParam.setContext(window.getCustomContext());
                // A non-zero return from play is reported as "4", and no login observer is
                // registered.
                if (window.getPlayWindow().play(playerParam.toJsonString()) != 0) {
                    Logger.e(TAG, "RePlayEasy4ipRunnable, real rePlay failed");
                    window.onPlayerResult("4", 99);
                    return;
                }
                //新的登录监听
                window.setLoginObserver(new LoginListener.ILoginObserver() {
                    @Override
                    public void onLoginResult(int code, String localIp, int port) {

                    }

                    @Override
                    public void onNetSDKDisconnect(String localIp) {
                        final LCOpenSDK_PlayWindow playWindow = windowRef.get();
                        if (playWindow == null) {
                            return;
                        }
                        playWindow.onPlayerResult("4", 99);
                    }

                });
                //注册登录监听
                LoginListener.getInstance().addObserver(window.getLoginObserver(), window.getVideoParameter().getDeviceId());
            } else {
                window.onPlayerResult("3", 99);
            }
        } else if (window.getVideoParameter().getPlayType() == 3) {
            //获取Netsdk
            long netsdk = getNetsdk(window.getVideoParameter().getToken(),
                    window.getVideoParameter().getDeviceId(), 0);
            window.setHasGetP2PPortSuccess(false);
            if (netsdk != 0) {
                PlayerParam playerParam;
                // Playback uses stream type 1 regardless of the parameters. Start and end are
                // integer-divided by 1000, so 125500 becomes 125 and 185999 becomes 185.
                playerParam = new PlayerParam(window.getVideoParameter().getChannelId(),
                        1,
                        netsdk,
                        window.getVideoParameter().getStartTime() / 1000,
                        window.getVideoParameter().getEndTime() / 1000,
                        0);
                playerParam.setContext(window.getCustomContext());
                if (window.getPlayWindow().play(playerParam.toJsonString()) != 0) {
                    Logger.e(TAG, "RePlayEasy4ipRunnable, playback rePlay failed");
                    window.onPlayerResult("4", 99);
                    return;
                }
                //新的登录监听
                window.setLoginObserver(new LoginListener.ILoginObserver() {
                    @Override
                    public void onLoginResult(int code, String message, int timeOut) {

                    }

                    @Override
                    public void onNetSDKDisconnect(String localIp) {
                        final LCOpenSDK_PlayWindow playWindow = windowRef.get();
                        if (playWindow == null) {
                            return;
                        }
                        playWindow.onPlayerResult("4", 99);
                    }

                });
                //注册登录监听
                LoginListener.getInstance().addObserver(window.getLoginObserver(), window.getVideoParameter().getDeviceId());
            } else {
                window.onPlayerResult("3", 99);
            }
        }
    }
}
