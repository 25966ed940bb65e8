/*
 * Hosts one camera's video render surface and answers the questions its player controller asks
 * while playing. After init supplies the camera and decoding flags, getPlayerController builds the
 * controller lazily. The controller hands its SurfaceView back through onSurfaceViewInit, then
 * uses getPlayerType, startStream and getPlayUrl to open live or playback video. startStream opens
 * a stream session through the device session and registers a relay callback; that callback's
 * base-time and connection-type messages feed getPlayerLiveTime and getStreamChannel, and
 * closeStream undoes both steps. Touch input is turned into fish-eye tap, drag, fling and pinch
 * updates on the controller.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.clplayer.videoview.CommonVideoView;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clsdk.CLXDeviceSession;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.DirectoryUtils;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CameraInfo;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.FullRelayProxy;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.session.LogonSessionProxy;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many data-source answers here are fixed constants. The rest defer to the callback, the inner
 * data source, the device session or the camera info, and each of those stays null until the host
 * sets it.
 */
public class CLXPlayerView extends FrameLayout implements CLXPlayerControllerInterface.SurfaceViewInitCallback, CLXPlayerDataSource {
    /**
     * Lifetime of the queued what-0 marker message after a single-finger press. The stored press
     * is flushed as a fish-eye down event only while that marker is still queued.
     */
    private static final long DELAY_MILLISECOND = 250;

    private static final String TAG = "CLXPlayerView";

    /**
     * 使用硬件解码
     */
    private boolean isHardware = true;

    /**
     * 是否为鱼眼
     */
    private boolean mIsFishEye;

    /**
     * 新P2P的连接类型
     */
    private int newP2PConnType = -1;

    /**
     * 是否为多通道
     */
    private boolean mIsMultiChannels;

    /**
     * 鱼眼的视角类型
     */
    private int mFishEyeMode = 1;

    private Context mContext;

    private CLXPlayerController mPlayerController;

    private CLStreamSession mStreamSession;

    private CLXDeviceSession mDeviceSession; // 设备会话

    private String shareToken;

    private CameraInfo mCameraInfo;

    private CLXPlayerViewCallback mCallback;

    private CLXPlayerViewInnerDataSource mDataSource;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * created the view. Its what-0 message is never handled; only its presence is checked, as a
     * timer.
     */
    private Handler mHandler = new Handler();

    /**
     * Base time taken from the relay message. getPlayerLiveTime adds it to the decode timestamp
     * for new-P2P streams.
     */
    private long mVideoTimeForP2P;

    /**
     * Live channel from the last startStream call. getStreamChannel reads 0 as Relay.
     */
    private int liveChannel;

    @Override
    public boolean enableLoadingAnimation() {
        return true;
    }

    @Override
    public boolean disUseReturn() {
        return false;
    }

    @Override
    public float getVolumeVal() {
        return 1.0f;
    }

    @Override
    public boolean isCruiseMode() {
        return false;
    }

    @Override
    public float getCruiseVelocity() {
        return 1.0f;
    }

    @Override
    public boolean enableDataCollect() {
        return true;
    }

    @Override
    public boolean enableFishEyeBackgroundStar() { return false; }

    @Override
    public boolean enableFishEyeBackgroundCloud() { return false; }

    /**
     * 表示是否是试用、评估状态
     */
    @Override
    public boolean isLimitedEvaluation() { return false; }

    /**
     * Until this runs, mDeviceSession is null, so startStream does nothing, retry returns -1 and
     * getStreamChannel reports Unknown. Each call builds a fresh device session from the given
     * camera.
     */
    public void init(boolean fishEye, boolean isHardware, CameraInfo cameraInfo, boolean multiChannels) {
        this.mIsFishEye = fishEye;
        this.isHardware = isHardware;
        this.mIsMultiChannels = multiChannels;
        this.mCameraInfo = cameraInfo;
        mDeviceSession = new CLXDeviceSession(mCameraInfo);
    }

    public CLXPlayerView(Context context) {
        this(context, null);
    }

    public CLXPlayerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // mSimpleListener is a field initializer, which runs before this constructor body, so the
        // detector receives a non-null listener.
        mGestureDetector = new GestureDetector(this.mContext, mSimpleListener);
    }

    public void setPlayerViewCallback(CLXPlayerViewCallback callback) {
        this.mCallback = callback;
    }

    public void setInnerDataSource(CLXPlayerViewInnerDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    /**
     * Double-checked creation, locked on the class object and so shared by every instance. The
     * data source is attached before initRenderView is called, and the resulting surface comes
     * back through onSurfaceViewInit.
     */
    public CLXPlayerController getPlayerController () {

        if (mPlayerController == null) {
            synchronized (CLXPlayerView.class) {
                if (mPlayerController == null) {
                    mPlayerController = CLXPlayerProxyHandler.getController(mContext, this);
                    mPlayerController.setPlayerDataSource(this);
                    mPlayerController.initRenderView(mContext);
                }
            }
        }
        return mPlayerController;
    }

    /**
     * 添加渲染画布
     * @param surfaceView 从外部获取的SurfaceView
     */
    private void addRenderView(SurfaceView surfaceView) {
        CLLog.i(TAG, String.format("addRenderView %s to %s", surfaceView, this));
        // Index 0 places the surface behind any other children. The layout params make it fill
        // this frame, centred.
        addView(surfaceView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 删除渲染画布
     * @param surfaceView 要移除的SurfaceView
     */
    private void removeRenderView(SurfaceView surfaceView) {
        if (surfaceView != null) {
            removeView(surfaceView);
        }
    }

    public CLStreamSession getStreamSession() {
        return mStreamSession;
    }

    @Override
    public void setVisibility(int visibility) {
        // The current render surface is switched first, then this frame itself.
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(visibility);
        }

        super.setVisibility(visibility);
    }
    /**
     * 获取播放器版本号
     */
    public static String getPlayerVersion() {
        return "3.0.0.54-daf8fa118" + CMMFMediaPlayer.getVersion();
    }

    @Override
    public void onSurfaceViewInit(SurfaceView surfaceView) {
        // Removes the previous surface before adding the new one, so only one render surface is
        // attached. Remembering it lets onSizeChanged, setVisibility and the video setters reach
        // it later.
        removeRenderView(mSurfaceView);
        addRenderView(surfaceView);
        mSurfaceView = surfaceView;
    }

    @Override
    public void onSurfaceViewRemove(SurfaceView surfaceView) {
        // Detaches the given view but leaves mSurfaceView still referring to it.
        removeRenderView(surfaceView);
    }

    @Override
    public String getInitFilePath() {
        return DirectoryUtils.getAppFilesDir() + "MV3Plugin.ini";
    }

    @Override
    public Map<String, String> getHeaders() {
        return FlowUtils.getFlowInfoHeaders(mContext);
    }

    @Override
    public int getPlayerLogLevel() {
        return CLLog.getPlayerLogLevel();
    }

    @Override
    public boolean isHardwareMode() {
        return isHardware;
    }

    @Override
    public long muxProxyHandler() {
        // Returns 0 when no callback is set.
        if (mCallback != null) {
            return mCallback.getRecordingHandler();
        }
        return 0;
    }

    @Override
    public boolean isFishEye() {
        return mIsFishEye;
    }

    @Override
    public int getFishEyeMode() {
        return mFishEyeMode;
    }

    @Override
    public void setFishEyeMode(int mode) {
        mFishEyeMode = mode;
        CLLog.i(TAG, "setFishEyeMode:" + mode);
        if (mPlayerController != null) {
            mPlayerController.setFishEyeMode(mode);
        }
    }

    /**
     * Chooses the transport from the start time and the source. For playback (startTime > 0):
     * SD-card playback uses relay on NVR or GB devices and P2P otherwise, and non-SD playback uses
     * HTTP. For live: P2P only when a device session exists and liveChannel is 1, otherwise relay.
     * Example: startTime 0 with liveChannel 0 gives PLAYER_RELAY.
     */
    @Override
    public CLXPlayerControllerInterface.PLAYER_TYPE getPlayerType(long startTime, int liveChannel) {
        CLXPlayerControllerInterface.PLAYER_TYPE type;
        if (startTime > 0) {
            if (mCallback != null && mCallback.isPlaySdCard()) {
                // 存在NVR, GB类型设备时需要走relay通道
                if (mCameraInfo.isNVRDevice() || mCameraInfo.isGBDevice()) {
                    type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
                } else {
                    type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P;
                }
            } else {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_HTTP;
            }
        } else {
            if (mDeviceSession != null && liveChannel == 1) {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P;
            } else {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
            }
        }
        CLLog.e(TAG, String.format("Player type is [%s], startTime is [%s], liveChannel is [%S]", type, startTime, liveChannel));
        return type;
    }

    @Override
    public CLXPlayerControllerInterface.PLAYER_TYPE getPlayerType(long startTime, int liveChannel, CLXPlayerParam playerParam) {
        CLXPlayerControllerInterface.PLAYER_TYPE type;
        if (startTime > 0) {
            if (mCallback != null && mCallback.isPlaySdCard()) {
                // 存在NVR, GB类型设备时需要走relay通道
                if (mCameraInfo.isNVRDevice() || mCameraInfo.isGBDevice() || playerParam.isRetryRelayBck()) {
                    type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
                } else {
                    type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P;
                }
            } else {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_HTTP;
            }
        } else {
            if (mDeviceSession != null && liveChannel == 1) {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P;
            } else {
                type = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
            }
        }
        CLLog.e(TAG, String.format("Player type is [%s], startTime is [%s], liveChannel is [%S]", type, startTime, liveChannel));
        return type;
    }

    @Override
    public void startStream(long dateTime, String sessionId, int liveChannel) {
        if (mDeviceSession != null) {
            this.liveChannel = liveChannel;
            boolean isPlayback = dateTime > 0;
            mStreamSession = mDeviceSession.getStreamSession(mIsMultiChannels, isPlayback,
                    mCallback != null && mCallback.isPlaySdCard(), liveChannel);

            CLLog.e(TAG, "mStreamSession is null ? " + (mStreamSession == null));

            if (mStreamSession != null) {
                // Registers the relay callback so base-time messages arrive while this stream
                // runs. closeStream removes it.
                mDeviceSession.addFullRelayCallback(fullRelayProxyCallback);

                // The NVR/GB-on-SD-card flag mirrors the condition getPlayerType uses to pick
                // relay. A null inner data source sends a null request id.
                int p2pChannel = mDeviceSession.getP2PChannel(isPlayback, mCallback != null && mCallback.isPlaySdCard() && (mCameraInfo.isNVRDevice() || mCameraInfo.isGBDevice()), mIsMultiChannels, liveChannel);
                mStreamSession.startLiveStream(p2pChannel, dateTime, mDataSource != null?mDataSource.getReqId():null, sessionId);

                CLLog.e(TAG, "mStreamSession is null ? " + (mStreamSession == null));
            }
        }
    }

    @Override
    public String getPlayUrl(String cloudVideoId, long beforeTime, CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType) {
        CLLog.d(TAG, "prepare, play url before startTime :" + beforeTime);
        String url = "";
        if (beforeTime > 0) {
            url = PlayerUtils.formatPlaybackUrl(!TextUtils.isEmpty(mCameraInfo.getRelaySrcId())?mCameraInfo.getRelaySrcId(): mCameraInfo.getSrcId(), shareToken, mCameraInfo.getShareId(), mStreamSession, cloudVideoId,
                    mCameraInfo.getChannelNo(), playbackType);
        } else {
            url = PlayerUtils.formatPlayUrl(mCameraInfo.getSrcId(), mStreamSession);

        }
        return url;
    }

    @Override
    public String getPlayUrl(String cloudVideoId, long beforeTime, CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType, CLXPlayerParam playerParam) {
        CLLog.d(TAG, "prepare, play url before startTime :" + beforeTime);
        String url = "";
        if (beforeTime > 0) {
            url = PlayerUtils.formatPlaybackUrl(!TextUtils.isEmpty(mCameraInfo.getRelaySrcId())?mCameraInfo.getRelaySrcId(): mCameraInfo.getSrcId(), shareToken, mCameraInfo.getShareId(), mStreamSession, cloudVideoId,
                    mCameraInfo.getChannelNo(), playbackType, playerParam);
        } else {
            url = PlayerUtils.formatPlayUrl(mCameraInfo.getSrcId(), mStreamSession);

        }
        return url;
    }

    @Override
    public long getPlayerLiveTime (long decodeTimeStamp) {
        return getPlayerLiveTime(mStreamSession, decodeTimeStamp);
    }

    @Override
    public void closeStream() {
        if (mStreamSession != null) {
            mStreamSession.stopLiveStream();
        }

        if (mDeviceSession != null) {
            mDeviceSession.removeFullRelayCallback(fullRelayProxyCallback);
        }

        mStreamSession = null;
    }

    /**
     * Builds camera time according to how the stream was carried. Old P2P adds the decode
     * timestamp to the session's camera time. New P2P adds it to the relayed base time. Any other
     * route returns the session's camera time unchanged. Example: old P2P with camera time
     * 1,000,000 and decode 500 gives 1,000,500. The type number is used only in the log line.
     */
    private synchronized long getPlayerLiveTime(CLStreamSession streamSession, long decodeTimeStamp) {
        long cameraTime;
        int type;
        if (streamSession != null) {
            if (streamSession.isViaOldP2P()) {
                cameraTime = streamSession.getCameraTime() + decodeTimeStamp;
                type = 1;
            } else if (streamSession.isViaNewP2P()) {
                cameraTime = mVideoTimeForP2P + decodeTimeStamp;
                type = 2;
            } else {
                cameraTime = streamSession.getCameraTime();
                type = 3;
            }
        } else {
            cameraTime = 0;
            type = 0;
        }
        CLLog.d(TAG, "getPlayerLiveTime cameraTime :" + cameraTime + " type : " + type);
        return cameraTime;
    }

    @Override
    public String getNextPlayUrl (long startTime) {
        String url = null;
        if (startTime > 0) {
            List<RegionInfo> regions = CloudManager.getInstance().getRegionList(mCameraInfo.getSrcId());
            if(regions != null && regions.size() > 0) {
                for (RegionInfo regionInfo : regions) {
                    // A region matches when start <= t < end, and an end of 0 means open-ended.
                    // Example: regions [1000, 2000) and [2000, 0) with t = 2500 match the second
                    // region, and the loop stops at the first match.
                    if (startTime >= regionInfo.getStart_time() && (startTime < regionInfo.getEnd_time() || regionInfo.getEnd_time() == 0)) {
                        url = PlayerUtils.formatPlaybackUrl(!TextUtils.isEmpty(mCameraInfo.getRelaySrcId())?mCameraInfo.getRelaySrcId(): mCameraInfo.getSrcId(), shareToken, mCameraInfo.getShareId(), mStreamSession,
                                regionInfo.getCds_url(), mCameraInfo.getChannelNo(), getPlayerController().getPlaybackType());
                        break;
                    }
                }
            }
        }
        return url;
    }

    @Override
    public long[] getNextTimeList () {
        if (mCallback != null) {
            return mCallback.getNextTimeList();
        }
        return null;
    }

    public String getShareToken () {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    @Override
    public String getReqId() {
        String requestId = "";
        if (mDataSource != null) {
            requestId = mDataSource.getReqId();
            CLLog.d(TAG, String.format("Use external request id, id = %s", requestId));
        }

        if (TextUtils.isEmpty(requestId)) {
            requestId = ProtoLogManager.generateRequestId();
            CLLog.d(TAG, String.format("Use inner request id, id = %s", requestId));
        }

        return requestId;
    }

    @Override
    public int retry() {
        if (mDeviceSession != null) {
            return mDeviceSession.retry();
        }
        return -1;
    }

    @Override
    public boolean enableRetry() {
        return (mCallback != null && mCallback.enableRetry());
    }

    private SurfaceView mSurfaceView;

    public void setTouchEnabled(boolean enabled) {
        // Stored locally for onTouchEvent and also forwarded when the surface is a
        // CommonVideoView.
        touchEnabled = enabled;
        if(mSurfaceView != null && mSurfaceView instanceof CommonVideoView) {
            ((CommonVideoView)mSurfaceView).setTouchEnabled(enabled);
        }
    }

    @Override
    public int getLiveChannel() {
        return mDeviceSession.getLiveChannel(mIsMultiChannels);
    }

    public boolean getTouchEnabled () {
        return touchEnabled;
    }

    boolean touchEnabled = true;
    float mPreX = 0;
    float mPreY = 0;

    private GestureDetector mGestureDetector;

    private MotionEvent lastDownEvent;

    private void processTouchDownEvent(MotionEvent event) {
        // 1: 按下
        onMotionEvent(1, event.getX(), event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        int pointerNumber = event.getPointerCount();
        if (pointerNumber == 1) {
            mGestureDetector.onTouchEvent(event);
        }

        /**
         *  touch policy
         *  单指: 按下、抬起、双击、滑动转为鱼眼触摸事件
         *  双指: 移动时按两指间距缩放
         */
        if (pointerNumber == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The delayed marker holds back the fish-eye down event. A copy of the event
                    // is kept because the framework reuses the original after dispatch.
                    mHandler.sendEmptyMessageDelayed(0, DELAY_MILLISECOND);
                    lastDownEvent = MotionEvent.obtain(event);
                    mPreX = event.getX();
                    mPreY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPreX = event.getX();
                    mPreY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // 0: 抬起
                    onMotionEvent(0, event.getX(), event.getY());
                    break;
            }
        } else if (pointerNumber == 2) {
            // A second finger flushes a pending press as a down event before any pinch handling,
            // provided the marker has not yet expired.
            if (mHandler != null && mHandler.hasMessages(0) && lastDownEvent != null) {
                mHandler.removeMessages(0);
                processTouchDownEvent(lastDownEvent);
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    float pointerCentre_Now_X = (event.getX(0) + event.getX(1)) / 2;
                    float pointerCentre_Now_Y = (event.getY(0) + event.getY(1)) / 2;
                    float dist_now = spacing(event);
                    // Scale is measured against the distance at the last sent update, and changes
                    // of 1% or less are not sent. Example: 200 to 210 gives 1.05, which is sent
                    // and moves the baseline to 210. 200 to 201 gives 1.005, which is held back,
                    // so small moves add up.
                    float scale = dist_now / mOldDistance;
                    if (mPlayerController != null && Math.abs(scale - 1f) > 0.01) {
                        CLLog.d(TAG, "ACTION_MOVE:" + scale);
                        mPlayerController.updateFETouchPinch(scale, new PointF(pointerCentre_Now_X, pointerCentre_Now_Y));
                        mOldDistance = dist_now;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Sets the pinch baseline when the second finger lands.
                    mOldDistance = spacing(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifting pointer is at the action index. Recording the remaining pointer
                    // as the drag start lets a one-finger drag continue from where that finger is.
                    if (event.getActionIndex() == 0) {
                        mPreX = event.getX(1);
                        mPreY = event.getY(1);
                    } else {
                        mPreX = event.getX(0);
                        mPreY = event.getY(0);
                    }
                    break;

            }
        }

        return true;
    }

    /**
     * The value 1 keeps the scale division finite if a two-finger move arrives before any
     * POINTER_DOWN has set a baseline.
     */
    private float mOldDistance = 1;

    private void onMotionEvent(int action, float x, float y) {
        // A single point is passed as both start and end.
        if (mPlayerController != null) {
            mPlayerController.updateFETouchEvent(action, new PointF(x, y), new PointF(x, y));
        }
    }

    private void onMotionEvent(int action, float sx, float sy, float ex, float ey) {
        if (mPlayerController != null) {
            mPlayerController.updateFETouchEvent(action, new PointF(sx, sy), new PointF(ex, ey));
        }
    }

    private float spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private GestureDetector.OnGestureListener mSimpleListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 3: 双击
            onMotionEvent(3, e.getX(), e.getY());
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling flushes a pending press first, so the controller gets a down event before
            // the velocity.
            if (mHandler != null && mHandler.hasMessages(0) && lastDownEvent != null) {
                mHandler.removeMessages(0);
                processTouchDownEvent(lastDownEvent);
            }

            if (mPlayerController != null) {
                mPlayerController.updateFETouchMoveVelocity(velocityX, velocityY);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
            if (mHandler != null && mHandler.hasMessages(0) && lastDownEvent != null) {
                mHandler.removeMessages(0);
                processTouchDownEvent(lastDownEvent);
            }
            // 2: 单指滑动
            onMotionEvent(2, mPreX, mPreY, motionEvent2.getX(), motionEvent2.getY());

            return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
        }
    };

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a CommonVideoView is told the new display size. Other surfaces rely on the
        // MATCH_PARENT layout.
        boolean useCVV = mSurfaceView != null && mSurfaceView instanceof CommonVideoView;
        CLLog.d(TAG, String.format("onSizeChanged,w:%s,h:%s,oldw:%s,oldH:%s,useCVV:%s,surface:%s", w, h, oldw, oldh, useCVV, mSurfaceView));


        if (mSurfaceView != null && useCVV) {
            ((CommonVideoView) mSurfaceView).setDisplay(w, h);
        }
    }

    public void setVideoDegree(int degree) {
        if(mSurfaceView != null && mSurfaceView instanceof CommonVideoView) {
            ((CommonVideoView) mSurfaceView).setVideoDegree(degree);
        }
    }

    public void setVideoMode(int mode) {
        if (mSurfaceView != null && mSurfaceView instanceof CommonVideoView) {
            ((CommonVideoView) mSurfaceView).setScaleMode(mode);
        }
    }

    public String getStreamChannel() {
        // The checks run in order and the first match wins. With no device session the answer is
        // Unknown. With no stream session during non-SD playback the answer is Https, and a live
        // channel of 0 gives Relay before any P2P check. Example: a session via new P2P with
        // newP2PConnType -1 gives Unknown.
        if (mDeviceSession == null) {
            return "Unknown";
        }

        // 不走P2P直接走流
        if (mStreamSession == null && mCallback != null && !mCallback.isPlaySdCard()) {
            return "Https";
        }

        if (liveChannel == 0) {
            return "Relay";
        }

        // 走P2P
        if (mStreamSession != null) {
            if (mStreamSession.isViaOldP2P() && mCameraInfo != null) {
                // Old P2P asks the logon proxy for the connection type of the camera's full peer
                // id, and type 0 maps to OldReturn.
                int type = LogonSessionProxy.getInstance().getP2pConnectType(CLMessageManager.getInstance().getFullPeerId(mCameraInfo.getSrcId()));
                // 老的P2P返回的分类
                return type == 0 ? "OldReturn" : "OldP2P";
            } else if (mStreamSession.isViaNewP2P()) {
                // 新的P2P返回的分类
                return newP2PConnType == 2 ? "NewReturn" : (newP2PConnType == 1 ? "NewP2P" : "Unknown");

            }
        }

        return "Unknown";
    }

    public SurfaceView getmSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Registered in startStream and removed in closeStream. Only usage 15 changes any state; the
     * other callbacks only log.
     */
    FullRelayProxy.FullRelayProxyCallback fullRelayProxyCallback = new FullRelayProxy.FullRelayProxyCallback() {
        @Override
        public void onMessage(int usage, int resultCode, String content, byte[] msgBuffer) {
            CLLog.d(TAG, String.format("type = [%s], value = [%s], data = [%s]", usage, resultCode, content));
            // 15: P2P基准时间消息
            if (usage == 15) {
                // Empty content is ignored, so earlier values stay in force.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optLong returns 0 when "basetime" is absent, resetting the base time, while
                    // a missing "p2ptype" falls back to -1.
                    mVideoTimeForP2P = jsonObject.optLong("basetime");
                    newP2PConnType = jsonObject.optInt("p2ptype", -1);
                    CLLog.d(TAG, String.format("newP2PConnType = [%s]", newP2PConnType));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAudioTalkStatusChanged(String peerId, int status) {
            CLLog.d(TAG, String.format("onAudioTalkStatusChanged， status = [%s]", status));
        }

        @Override
        public void onCommon(String content) {

            CLLog.d(TAG, String.format("onCommon， data = [%s]", content));
        }
    };
}
