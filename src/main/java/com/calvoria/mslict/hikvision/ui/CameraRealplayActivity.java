/*
 * Plays live video of one camera from the Ezviz SDK on a SurfaceView. onCreate reads the screen
 * size, then initData builds portrait and landscape layout params, reads the device and camera
 * info from the intent and creates a Handler for player messages. initView then hooks up the
 * surface callbacks. mStatus drives playback: onResume starts play from states 0, 4 or 5,
 * startRealPlay sets 1, a success message sets 3 and stopRealPlay sets 2. Surface callbacks keep
 * the player's surface in step with the view, and onDestroy stops and releases the player and
 * drops pending messages.
 */
package com.calvoria.mslict.hikvision.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.calvoria.mslict.R;
import com.calvoria.mslict.hikvision.EzvizGlobal;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.CustomTouchListener;

public class CameraRealplayActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {
    private static final String TAG = CameraRealplayActivity.class.getSimpleName();

    private RelativeLayout relativeLayout;
    private LinearLayout loadingPb;

    private EZPlayer mEZPlayer = null;
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;

    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;

    private CustomTouchListener mRealPlayTouchListener = null;
    private LocalInfo mLocalInfo = null;
    private int ScreenWidth;
    private int ScreenHeight;
    private EZCameraInfo camInfo;
    private EZDeviceInfo devInfo;
    private RelativeLayout.LayoutParams portraitParams;
    private RelativeLayout.LayoutParams landscapeParams;
    private Handler mHandler = null;
    /**
     * Playback state: 0 at start, 1 after a start request, 2 after stop, 3 after a success
     * message; 4 and 5 are only tested in onResume.
     */
    private int mStatus = 0;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;


    public static final int MSG_PLAY_UI_UPDATE = 200;
    public static final int MSG_AUTO_START_PLAY = 202;//开始播放
    public static final int MSG_CLOSE_PTZ_PROMPT = 203;
    public static final int MSG_HIDE_PTZ_DIRECTION = 204;
    public static final int MSG_HIDE_PAGE_ANIM = 205;
    public static final int MSG_PLAY_UI_REFRESH = 206;//播放广场UI刷新
    public static final int MSG_PREVIEW_START_PLAY = 207;

    public static final int MSG_SET_VEDIOMODE_SUCCESS = 105;//分辨率设置成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so it runs ahead of the layout
        // being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_realplay);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        ScreenWidth = metrics.widthPixels;
        ScreenHeight = metrics.heightPixels;

        // initData must run first, because initView uses relativeLayout, portraitParams and
        // mRealPlaySv, which initData sets.
        initData();
        initView();
    }

    private void initData() {
        // Portrait height is width times mRealRatio, truncated. For example, 1080 px wide gives
        // 1080 × 0.5625 = 607.5, so the height is 607 px. mRealRatio is set when the object is
        // constructed, before onCreate reads it here.
        portraitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ScreenWidth * mRealRatio));
        landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout = (RelativeLayout) CameraRealplayActivity.this.findViewById(R.id.rl);
        loadingPb = (LinearLayout) CameraRealplayActivity.this.findViewById(R.id.ll_loading);
        mRealPlaySv = (SurfaceView) CameraRealplayActivity.this.findViewById(R.id.sv);

        Intent intent = getIntent();
        if (intent != null) {
            devInfo = intent.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
            camInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
            if (camInfo != null) {
                // The stream quality follows the camera's own video level when camera info is
                // present; otherwise it stays HD.
                mCurrentQulityMode = camInfo.getVideoLevel();
            }
        }
        // The Handler is built on the main thread with this activity as callback, so player
        // messages reach handleMessage there.
        mHandler = new Handler(this);
        mLocalInfo = LocalInfo.getInstance();
    }

    private void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        relativeLayout.setLayoutParams(portraitParams);
        mRealPlaySh = mRealPlaySv.getHolder();
        mRealPlaySh.addCallback(this);
        mRealPlaySv.setVisibility(View.VISIBLE);
        setRealPlaySvLayout();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        if (null != mEZPlayer) {
            // A player created before the surface existed gets the new surface here. The holder is
            // also stored for a later startRealPlay.
            mEZPlayer.setSurfaceHold(surfaceHolder);
        }
        mRealPlaySh = surfaceHolder;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        if (null != mEZPlayer) {
            // The destroyed surface is detached, and the null holder means a later start passes no
            // surface until surfaceCreated runs again.
            mEZPlayer.setSurfaceHold(null);
        }
        mRealPlaySh = null;
    }

    // 9:16 height-to-width ratio of the portrait player area
    private float mRealRatio = 0.5625f;

    private void setRealPlaySvLayout() {
    }

    private void setRealPlayFailUI(String str) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In landscape, resuming leaves playback as it is.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        mRealPlaySv.setVisibility(View.VISIBLE);
        LogUtil.infoLog(TAG, "onResume real play status:" + this.mStatus);

        // With both info objects present and a device status other than 1, playback is stopped
        // unless already stopped. Otherwise play starts only from states 0, 4 or 5.
        if (camInfo != null && devInfo != null && devInfo.getStatus() != 1) {
            if (mStatus != 2) {
                stopRealPlay();
            }
        } else if (mStatus == 0 || mStatus == 4 || mStatus == 5) {
            startRealPlay();
        }
    }

    private void startRealPlay() {
        // States 1 and 3 make repeated start requests do nothing.
        if (mStatus == 1 || mStatus == 3) //playing or loading
        {
            return;
        }
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }

        // The status becomes 1 before the info checks below. An early return there leaves it at 1,
        // so later calls stop at the first guard until stopRealPlay sets 2.
        mStatus = 1;
        setRealPlayLoadingUI();
        if (camInfo == null) {
            return;
        }
        if (mEZPlayer == null) {
            // One player is created per activity and reused on every later start.
            mEZPlayer = EzvizGlobal.getOpenSDK().createPlayer(camInfo.getDeviceSerial(), camInfo.getCameraNo());
        }
        if (null == mEZPlayer || devInfo == null) {
            return;
        }

        devInfo.getIsEncrypt();
        // The handler and surface are attached before starting, so the player's result messages
        // reach handleMessage and frames have a target.
        mEZPlayer.setHandler(mHandler);
        mEZPlayer.setSurfaceHold(mRealPlaySh);
        mEZPlayer.startRealPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop comes before release, and the player is then nulled so surface callbacks skip it.
        stopRealPlay();
        if (null != mEZPlayer) {
            mEZPlayer.release();
            mEZPlayer = null;
        }
        // Dropping queued messages keeps any late player message from being handled after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setRealPlayLoadingUI() {
        mRealPlaySv.setVisibility(View.VISIBLE);
    }

    private void stopRealPlay() {
        LogUtil.debugLog(TAG, "stopRealPlay");
        mStatus = 2;
        if (null != mEZPlayer) {
            mEZPlayer.stopRealPlay();
        }
    }

    private void handlePlaySuccess(Message msg) {
        LogUtil.d(TAG, "handlePlaySuccess");
        // State 3 makes startRealPlay ignore further start requests while playing.
        mStatus = 3;
        mRealRatio = 0.5625f;
    }

    private void handlePlayFail(Object object) {
        LogUtil.d(TAG, "handlePlayFail");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving while the activity finishes are ignored.
        if (isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case 102:
                handlePlaySuccess(msg);
                break;
            case 103:
                handlePlayFail(msg.obj);
                break;
            case MSG_AUTO_START_PLAY:
                startRealPlay();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; for this plain Handler
        // it does nothing.
        return false;
    }


    /**
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources, not from newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posting delays the layout swap to a later turn of the main loop, and invalidate then
            // asks the surface to redraw at its new size.
            relativeLayout.post(new Runnable() {

                @Override
                public void run() {
                    relativeLayout.setLayoutParams(landscapeParams);
                    mRealPlaySv.invalidate();
                }
            });
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeLayout.post(new Runnable() {

                @Override
                public void run() {
                    relativeLayout.setLayoutParams(portraitParams);
                    mRealPlaySv.invalidate();
                }
            });
        }
    }
}
