/*
 * Stand-in for the camera cloud SDK's live player (com.videogo, not served): startRealPlay asks the
 * stand-in cloud to open the camera's live stream and reports the result to the handler it was
 * given, as the SDK does: message 102 when the stream plays, 103 (obj: the ErrorInfo) when it
 * fails. It renders nothing on the surface it holds.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;

import org.json.JSONObject;

public class EZPlayer {
    static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder holder;
    private volatile boolean playing;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
    }

    public boolean startRealPlay() {
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what = MSG_REALPLAY_PLAY_SUCCESS;
                Object obj = null;
                try {
                    EZOpenSDK.post("/api/lapp/live/start", new JSONObject().put("deviceSerial", deviceSerial).put("cameraNo", cameraNo));
                } catch (BaseException e) {
                    what = MSG_REALPLAY_PLAY_FAIL;
                    obj = e.getObject();
                } catch (org.json.JSONException e) {
                    what = MSG_REALPLAY_PLAY_FAIL;
                }
                if (playing && handler != null) handler.obtainMessage(what, obj).sendToTarget();
            }
        }).start();
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public void release() {
        playing = false;
    }
}
