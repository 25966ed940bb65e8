/*
 * Wraps a native camera media player with a lifecycle state machine and passes its events on to a
 * delegate. The constructor reports PREPARING, lets the subclass run setUp, then init configures
 * the native player from the data source and calls prepareAsync. The native side answers through
 * onPlayerMessage, which routes each message type to a handler that updates mCurrentPlayerState
 * and notifies the delegate. Most control and query methods check that state first, so they do
 * nothing or return 0, false or null until the player reaches PREPARED. Rendering takes one of two
 * paths, chosen by useCommonVideoView: a Surface built from the CommonVideoView texture before
 * preparing, or the SurfaceView holder attached once prepared.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import com.clplayer.videoview.CommonVideoView;
import com.pelderex.MediaPlayer.CMMFCameraPlayer;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.CLXSoLoader;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CLGPAVFluencyMessage;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @name CLXPlayer
 * @description Base player built on {@link CMMFCameraPlayer}. It is configured
 *              from a {@link com.v2.clsdk.player.CLXPlayerDataSource} and
 *              reports state changes to a
 *              {@link com.v2.clsdk.player.CLXPlayerDelegate}.
 */
public abstract class CLXPlayer extends CMMFCameraPlayer implements
		CLXPlayerInterface, CMMFMediaPlayer.OnPlayerMessageListener {
	/**
	 * The numeric order matters: isPrepared tests state >= STATE_PREPARED and stop tests state >
	 * STATE_STOPPING, so renumbering these constants changes both checks.
	 */
	public final static int STATE_STOPPED = 0;
	public static final int STATE_STOPPING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_PREPARING = 3;
	public static final int STATE_PREPARING_TO_START = 4;
	public static final int STATE_PREPARED = 5;
	public static final int STATE_PREPARED_TO_START = 6;
	public final static int STATE_BUFFERING_START = 7;
	public final static int STATE_BUFFERING_END = 8;
	public static final int STATE_PLAYING = 9;
	public static final int STATE_PAUSED = 10;
	protected static final String TAG = "CLXPlayer";
	//player内部错误码
	public static final int MEDIA_ERROR_START_EXCEPTION = 300001;
	/**
	 * Codes in this 3000xx group come from this class, not the native player. They are used when a
	 * superclass call throws IllegalStateException, and onError passes them to the delegate as the
	 * reason.
	 */
	public static final int MEDIA_ERROR_STOP_EXCEPTION = 300002;
	public static final int MEDIA_ERROR_PAUSE_EXCEPTION = 300003;
	public static final int MEDIA_ERROR_SEEK_EXCEPTION = 300004;
	//流结束
	public static final int STATE_COMPLETED = 11;
	//时间轴到尾
	public static final int MESSAGE_TIMELINE_NEAR_END = 12;
	//自动巡航状态变更
	public static final int MESSAGE_AUTOCRUISE_STATE = 13;
	//视频解码不支持
	public static final int MESSAGE_VCODEC_UNSUPPORTED = 14;
	//达到tilt边界
	public static final int MESSAGE_REACHED_EDGE = 15;
    /**
     * Written both by the control methods (start, pause, stop) and by the native message handlers,
     * and read by every isPrepared guard.
     */
    private int mCurrentPlayerState;
    private int mPlayerId;
    private int mBufferingPercentage;
    protected SurfaceView mSurfaceView;
    private float mVolume;
    /**
     * True selects hardware mode: output goes into the CommonVideoView texture and zoom is handled
     * by that view. False selects software mode: the holder is attached on prepare and zoom is set
     * through player config.
     */
    private boolean useCommonVideoView;
	/**
	 * Comes from the data source or is generated in init; it tags uploaded logs and
	 * data-collection callbacks to the delegate.
	 */
	private String reqId;
	private static final int BENCHMARK_DETAIL = 2;
	/**
	 * Cached playback rate. setPlaybackSpeed sets it and seekTo resets it to 1.0, because the
	 * speed is reset on seek.
	 */
	private double currentRate;


	protected CLXPlayerDelegate mPlayerDelegate;
    protected CLXPlayerDataSource mPlayerDataSource;
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    /**
     * Given to setFEYUVBuffer in init only when the buffer is non-null and bufLen is nonzero.
     */
    private ByteBuffer byteBuffer;
    private int bufLen;


    /**
     * Each collected record is uploaded as an event and then sent to the delegate. The delegate
     * receives reqId in place of the deviceId argument, so its records can be matched with the
     * uploaded ones.
     */
    private CMMFMediaPlayer.OnPlayerDataCollectionListener mDataCollectionListener = new CMMFMediaPlayer.OnPlayerDataCollectionListener() {
        @Override
        public void onPlayerDataCollection(CMMFMediaPlayer cmmfMediaPlayer, String deviceId, String data) {
            uploadPlayerLog(data);
            if (mPlayerDelegate != null) {
                mPlayerDelegate.onPlayerDataCollection(cmmfMediaPlayer, reqId, data);
            }
        }
    };

    static {
        // Runs once, when the class is first initialized, so the native libraries are loaded
        // before any instance can reach a native player method.
        CLXSoLoader.loadLibrary("mv3_platform");
        CLXSoLoader.loadLibrary("mv3_common");
        CLXSoLoader.loadLibrary("crypto.so");
        CLXSoLoader.loadLibrary("c++_shared");
        CLXSoLoader.loadLibrary("protobuf");
        CLXSoLoader.loadLibrary("ssl.so");
        CLXSoLoader.loadLibrary("audiobuffer");
        CLXSoLoader.loadLibrary("tcpbuffer");
        CLXSoLoader.loadLibrary("mv3_sourceparser");
        CLXSoLoader.loadLibrary("mv3_mpplat");
        CLXSoLoader.loadLibrary("mv3_playerbase");
        CLXSoLoader.loadLibrary("mv3_rtplayer");
        CLXSoLoader.loadLibrary("mv3_playerutils");
        CLXSoLoader.loadLibrary("OKHttpNative");
        CLXSoLoader.loadLibrary("mv3_jni_4.0");
    }

	/**
	 * Only playerDelegate is assigned before the first state notification, so the delegate sees
	 * PREPARING before any configuration happens.
	 */
	public CLXPlayer(Context context, SurfaceView surfaceView,boolean useCommonVideoView, SurfaceTexture.OnFrameAvailableListener frameAvailableListener,CLXPlayerDataSource playerDataSource,
			CLXPlayerDelegate playerDelegate, String url, long[] timelineList,ByteBuffer byteBuffer, int bufLen, CLXPlayerParam param) {

		this.mCurrentPlayerState = STATE_STOPPED; // 停止
		this.mPlayerId = -1;
		this.mBufferingPercentage = 0;
        currentRate = 1.0f;
        mVolume = 1.0f;
		this.useCommonVideoView = true;

		this.mPlayerDelegate = playerDelegate;
		this.mCurrentPlayerState = STATE_PREPARING;
		onPlayStateChanged(mCurrentPlayerState);

        mSurfaceView = surfaceView;
		this.mPlayerDataSource = playerDataSource;
		this.frameAvailableListener = frameAvailableListener;
        this.useCommonVideoView = useCommonVideoView;
		this.byteBuffer = byteBuffer;
		this.bufLen = bufLen;

        // setUp is called from this constructor, so in a subclass it runs before that subclass's
        // own field initializers and constructor body.
        setUp();
		// Any exception from init, IOException or runtime, is caught here and turns into
		// STATE_ERROR; in that case prepareAsync may never have been called.
		try {
			init(context, playerDataSource,timelineList, url, param);
		} catch (Exception e) {
			e.printStackTrace();
			this.mCurrentPlayerState = STATE_ERROR;
			onPlayStateChanged(mCurrentPlayerState);
		}

	}

    abstract public void setUp();

    /**
     * Configures the native player in a fixed order: listener first so no message is lost, then
     * logging, config file and benchmark, reset, buffers and config flags, data source, output
     * mode, request id and surface, and finally prepareAsync.
     */
    protected void init(Context context,  CLXPlayerDataSource playerDataSource, long[] timelineList, String url, CLXPlayerParam param)  throws IOException
	{
        setOnPlayerMessageListener(this);
        setLogLevel(playerDataSource.getPlayerLogLevel());
        setConfigFile(context, playerDataSource.getInitFilePath());

		setBenchmark(BENCHMARK_DETAIL);
		//初始化播放器
		reset();
		if (byteBuffer != null && bufLen != 0) {
			setFEYUVBuffer(byteBuffer, bufLen, 0);
		}

		setConfig(16777246, 15);
		if (playerDataSource.disUseReturn()) {
			setConfig(83886327, 1);
		}

		if (param != null && param.isNeedBuffer()) {
			setConfig(83886240, 1);
		}

        // Fish-eye mode, cruise velocity and the three display flags are set only when the data
        // source reports a fish-eye stream.
        if (mPlayerDataSource.isFishEye()) {
            setFEMode(mPlayerDataSource.getFishEyeMode());
            setFECuriseModeVelocity(mPlayerDataSource.isCruiseMode(), mPlayerDataSource.getCruiseVelocity());
            setConfig(150995005,
                    mPlayerDataSource.enableLoadingAnimation() ? 1 : 0);
            setConfig(150995007,
                    mPlayerDataSource.enableFishEyeBackgroundCloud() ? 1 : 0);
            setConfig(150995006,
                    mPlayerDataSource.enableFishEyeBackgroundStar() ? 1 : 0);

        }

		setConfig(150995018,mPlayerDataSource.isLimitedEvaluation() ? 1 : 0 );
		//enable data collect
		if (playerDataSource.enableDataCollect()){
		    // Both the config flag and the listener are set together; without the listener,
		    // collected data would have no receiver here.
		    setConfig(69, 1);
		    setOnDataCollectionListener(mDataCollectionListener);
        }
		setTimelineList(timelineList);
		// This log reads three timeline entries, so timelineList must be non-null and hold at
		// least three values. Otherwise the exception reaches the constructor and the player ends
		// in STATE_ERROR.
		CLLog.e(TAG, "CLXPlayer setTimelineList timelineArr is " + timelineList[0] + ", " + timelineList[1] + ", " + timelineList[2]);
        String path = url;
		// A nonzero mux handle is appended to the URL. For example, url "abc" with handle 42
		// becomes "abc;muxhandle=42".
		if (playerDataSource.muxProxyHandler() != 0L) {
			path = url + ";muxhandle=" + playerDataSource.muxProxyHandler();
		}

        enableStatisticInfo(true);
		setDataSource(path, playerDataSource.getHeaders());
		setAudioStreamType(AudioManager.STREAM_MUSIC);
        setVolume(playerDataSource.getVolumeVal());
        // The hardware-mode switch and the 150994978 flag are both derived from useCommonVideoView
        // and are kept opposite: hardware mode writes 0 and software mode writes 1.
        setHardwareMode(useCommonVideoView);
        if (!useCommonVideoView){
            setConfig(150994978, 1);
        }else{
            setConfig(150994978, 0);
        }
		int w = 1000;
		int h = 30;
		setASMEOptions(0, 0, w, h);

		// An empty or null id from the data source is replaced by a generated one, so setRequestId
		// and uploadPlayerLog always get a non-empty value.
		reqId = mPlayerDataSource.getReqId();
		if (TextUtils.isEmpty(reqId)) {
			reqId = ProtoLogManager.generateRequestId();
		}
		CLLog.e("CLXPlayer", String.format("getReqId, request id = %s", reqId));
		setRequestId(reqId);

        // Hardware mode needs its Surface before prepare. Software mode waits for onPrepared,
        // where the holder is attached.
        if (mSurfaceView != null && useCommonVideoView != false) {
            CLLog.i(TAG, String.format("use hardware setSurface %s, before prepare async", mSurfaceView.getHolder()));
            setSurfaceView("beforePrepared");
        }

		// Returns before preparation finishes; completion arrives later as message type 1, which
		// reaches onPrepared.
		prepareAsync();
	}


	public void setPlayerDelegate(CLXPlayerDelegate delegate)
	{
		mPlayerDelegate = delegate;
	}


	@Override
	public void setVolume(float playerVolume) {
		super.setVolume(playerVolume, playerVolume);
		mVolume = playerVolume;
	}

	/**
	 * Returns the same value as getPlayStatus.
	 */
	public int getCLXPlayerStatus() {
		return mCurrentPlayerState;
	}


    /**
     * Covers every state from PREPARED (5) upward. For example, PAUSED (10) and COMPLETED (11)
     * count as prepared, while PREPARING_TO_START (4) does not.
     */
    @Override
	public boolean isPrepared() {
		return (mCurrentPlayerState >= STATE_PREPARED);
	}


	public boolean isPaused() {
		return (mCurrentPlayerState == STATE_PAUSED);
	}

	@Override
	public boolean isPlaying() {
		return (mCurrentPlayerState == STATE_PLAYING);
	}

	@Override
	public float getVolume() {
		return mVolume;
	}

	// 设置鱼眼巡航状态
	@Override
	public void setFishEyeCruiseStatus(boolean cruiseStatus, float speed) {
		setFECuriseModeVelocity(cruiseStatus, speed);
	}

	@Override
	public void setFishEyeMode(int keyCurrentFishEyeMode) {
		setFEMode(keyCurrentFishEyeMode);
	}


	/**
	 * A start request made while preparing is only recorded. onPrepared performs the real start
	 * once the native player is ready.
	 */
	@Override
	public void start() {
		CLLog.d(TAG, String.format(
				"start player, current state=[%s], player=[%s]",
				mCurrentPlayerState, this));

        // Resuming from pause sets PLAYING directly, without waiting for a native info message.
        if (isPaused()){
            super.start();
            mCurrentPlayerState = STATE_PLAYING;
            return;
        }

		// PREPARING becomes PREPARING_TO_START, which onPrepared turns into PREPARED_TO_START and
		// then a start call.
		if (mCurrentPlayerState == STATE_PREPARING) {
			mCurrentPlayerState = STATE_PREPARING_TO_START;
		} else {
			// This path leaves the state unchanged; PLAYING is recorded only when onInfo receives
			// info 900.
			try {
                super.start();
            } catch (IllegalStateException e) {
                onError(this, CLXPlayer.MEDIA_ERROR_START_EXCEPTION, 0);
				CLLog.e(TAG, String.format("start player exception e = %s", e.getMessage()));
            }
		}
	}

	/**
	 * Only a PLAYING player is paused; any other state is just logged. The state changes to PAUSED
	 * only after the native pause returns without throwing.
	 */
	@Override
	public void pause() {
		CLLog.d(TAG,String.format("Pause player=[%s]", this));
		if (isPlaying()) {
		    try {
                super.pause();
                this.mCurrentPlayerState = STATE_PAUSED;
                onPlayStateChanged(mCurrentPlayerState);
            } catch (IllegalStateException e) {
                onError(this, CLXPlayer.MEDIA_ERROR_PAUSE_EXCEPTION, 0);
                CLLog.e(TAG, String.format("pause player exception e = %s", e.getMessage()));
            }
		}
		else {
            CLLog.e(TAG,String.format("Pause Player failed, current state=[%s], player=[%s]",mCurrentPlayerState,this));
		}
	}


    /**
     * The cached rate is reset to 1.0 before the seek is attempted, so it stays 1.0 even if the
     * seek then throws.
     */
    @Override
	public void seekTo(int msec) {
        if (isPrepared()){
            currentRate = 1.0f;
			try {
            	super.seekTo(msec);
            } catch (IllegalStateException e) {
                onError(this, CLXPlayer.MEDIA_ERROR_SEEK_EXCEPTION, 0);
                CLLog.e(TAG, String.format("seekTo player exception e = %s", e.getMessage()));
            }
        }else{
            CLLog.e(TAG,String.format("Player seekTo failed, current state=[%s], player=[%s]",mCurrentPlayerState,this));
        }
	}

	/*
	 *
	 * 将播放器的播放停止，进入停止状态
	 */
	@Override
	public void stop() {
		CLLog.d(TAG, String.format("stop, currentState=[%s], player=[%s]", mCurrentPlayerState, this));

		// Acts only for states above STOPPING, so repeated calls while stopped or stopping do
		// nothing. STATE_STOPPED itself is set later, by onStopped.
		if (mCurrentPlayerState > STATE_STOPPING) {
			mCurrentPlayerState = STATE_STOPPING;
			// The display is detached before the native stop, so no frames are drawn to the holder
			// while stopping.
			setDisplay(null);
			try {
                super.stop();
            } catch (IllegalStateException e) {
                onError(this, CLXPlayer.MEDIA_ERROR_STOP_EXCEPTION, 0);
                CLLog.e(TAG, String.format("stop player exception e = %s", e.getMessage()));
            }
		}
	}


    public double getCurrentRate(){
	    return currentRate;
    }

    /**
     * When prepared, the requested rate is cached before the native call, so getCurrentRate
     * reports it even if the superclass returns false.
     */
    @Override
	public boolean setPlaybackSpeed(double rate) {
		CLLog.d(TAG, String.format("setPlayBackSpeed, rate=[%s], player=[%s]", rate, this));
		if (isPrepared()) {
			currentRate = rate;
			return super.setPlaybackSpeed(rate);
		}
		else {
            CLLog.e(TAG,String.format("setPlayBackSpeed failed, player is not prepared, current state=[%s], player=[%s]",mCurrentPlayerState,this));
        }

		return false;
	}

	/**
	 * Returns false without calling the native player until the player is prepared.
	 */
	@Override
	public boolean setExternalData(byte[] externalByte, int length) {
	    if (isPrepared()){
            return super.setExternalData(externalByte, length);
        }
        return false;
	}


	@Override
	public void updateTimelineURL(String timelineURL) {
		CLLog.e(TAG,String.format("Update timeline url=[%s],current state=[%s], player=[%s]", timelineURL,mCurrentPlayerState, this));
		if (isPrepared()){
			super.updateTimelineURL(timelineURL);
        }
	}


	/**
	 * Returns null before prepare; otherwise it returns the superclass frame captured with the
	 * true flag.
	 */
	@Override
	public Bitmap captureFrame() {
		if (!isPrepared()) {
			CLLog.e(TAG, String.format("captureFrame failed, player is not prepared, state=[%s], player=[%s]", mCurrentPlayerState, this));
			return null;
		}
		return super.captureFrame(true);
	}

	/**
	 * Writes width then height into the array. Native code 1 gives 4:3, 3 gives 100:221, and 2 or
	 * any other value gives 16:9; the array needs at least two slots.
	 */
	@Override
	public void getAspectRatio(int[] lettarbox) {
		lettarbox[0] = 16;
		lettarbox[1] = 9;
		switch (super.getAspectRatio()) {
		case 1:
			lettarbox[0] = 4;
			lettarbox[1] = 3;
			break;
		case 2:
			lettarbox[0] = 16;
			lettarbox[1] = 9;
			break;
		case 3:
			lettarbox[0] = 100;
			lettarbox[1] = 221;
			break;
		default:
			lettarbox[0] = 16;
			lettarbox[1] = 9;
			break;
		}
	}

    /**
     * The slot starts at 0 and any exception is ignored, so 0 means either not prepared or not
     * available.
     */
    @Override
    public long getAudioOutputPointer() {
        if (isPrepared()){
            long[] ret = new long[1];
            ret[0] = 0;
            try {
                super.getConfigLong(8388624, ret);
            }catch (Exception e){
                // the pointer stays 0 when the player cannot provide it
            }
            return ret[0];
        }
        CLLog.e(TAG,String.format("getAudioOutputPointer failed, player is not prepared, state=[%s], player=[%s]",mCurrentPlayerState,this));
        return 0;
    }

    @Override
    public void enableStatisticInfo(boolean enable){
        super.setConfig(83886326,enable?1:0);
    }

    /**
     * Reads one int through getConfig. A result of 0 can mean not prepared or a real zero bitrate.
     */
    @Override
    public int getDownloadBitrate() {
        if (isPrepared()){
            int[] ret = new int[1];
            super.getConfig(-2147483628, ret);
            return ret[0];
        }
        CLLog.e(TAG,String.format("getDownloadBitrate failed, player is not prepared, state=[%s], player=[%s]",mCurrentPlayerState,this));
        return 0;
    }

    /**
     * Returns 0 before prepare instead of querying the native player.
     */
    @Override
    public int getDuration() {
        if (isPrepared()){
            return super.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isPrepared()){
            return super.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Same pattern as getDownloadBitrate: one config int, or 0 when not prepared.
     */
    @Override
    public int getPlayFPS() {
        if (isPrepared()){
            int[] ret = new int[1];
            super.getConfig(-2147483627, ret);
            return ret[0];
        }
        CLLog.e(TAG,String.format("getPlayFPS failed, player is not prepared, state=[%s], player=[%s]",mCurrentPlayerState,this));
        return 0;
    }

    @Override
    public int getPlayStatus() {
        return mCurrentPlayerState;
    }

	/**
	 * The zoom is returned as a percentage, and 0 means the player is not prepared.
	 */
	@Override
    public int getDisplayZoom(){
		int scaleRatio = 0;
		if (!isPrepared()){
			CLLog.e(TAG,String.format("getDisplayZoom failed, player is not prepared, state = [%s]",mCurrentPlayerState));
			return scaleRatio;
		}
		if(useCommonVideoView) {
			scaleRatio = 100;
			if (mSurfaceView != null) {
				// The view ratio is scaled and truncated; for example, 1.5 gives 150. A null view
				// gives the default of 100.
				scaleRatio = (int)(((CommonVideoView) mSurfaceView).GetScaleRatio() * 100);
			}
		}else{
			int[] ret = new int[1];
			getConfig(150995017,ret);
			scaleRatio = ret[0];
		}
		return scaleRatio;
	}

	@Override
	public int getVideoWidth() {
		if (isPrepared()){
			return super.getVideoWidth();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (isPrepared()){
			return super.getVideoHeight();
		}
		return 0;
	}

    @Override
    public int getBufferPercentage() {
		return mBufferingPercentage;
    }

	/**
	 * Each native message type goes to exactly one handler: 1 prepared, 2 completion, 3 buffering,
	 * 5 video size, 8 stopped, 100 error, 200 info, 1000 generic message. Any other type is
	 * ignored.
	 */
	@Override
	public void onPlayerMessage(CMMFMediaPlayer mp, int type, int arg1,
			int arg2) {
		switch (type) {
		case 200:
			onInfo(mp, arg1, arg2);
			break;
		case 5:
			onVideoSizeChanged(mp, arg1, arg2);
			break;
		case 2:
			onCompletion(mp);
			break;
		case 1:
			onPrepared(mp);
			break;
		case 100:
			onError(mp, arg1, arg2);
			break;
		case 8:
			onStopped(mp);
			break;
		case 1000:
			onMessage(mp, arg1, arg2);
			break;
		case 3:
			onBufferingUpdate(mp, arg1);
			break;

		default:
			break;
		}


	}

	@Override
	public void setOnPlayerMessageListener( CMMFMediaPlayer.OnPlayerMessageListener onPlayerMessageListener ) {
		super.setOnPlayerMessageListener( onPlayerMessageListener );
	}

	@Override
	public void setMP4MuxHandle(long mp4MuxHandle) {
	    if (isPrepared()){
            super.setMP4MuxHandle(mp4MuxHandle);
        }
	}

	// private method
	private void onPlayStateChanged(int state) {
		// A reason of -1 means the state change carries no code.
		onPlayStateChanged(state, -1);
	}

	private void onPlayStateChanged(int state, int reason) {
		CLLog.e(TAG, String.format(
				"onPlayStateChanged, state=[%s], code=[%s], player=[%s]",
				state, reason, this));
		if (mPlayerDelegate != null) {
			mPlayerDelegate.onPlayStateChanged(state, reason);
		}
	}

	/**
	 * Used for events that do not change mCurrentPlayerState; state carries a MESSAGE_ constant
	 * and reason carries its value or -1.
	 */
	private void onPlayMessage(int state, int reason) {
		CLLog.e(TAG, String.format(
				"onPlayMessage, code=[%s], extra=[%s], player=[%s]",
				state, reason, this));
		if (mPlayerDelegate != null) {
			mPlayerDelegate.onPlayMessage(state, reason);
		}
	}


	/**
	 * A pending start request is kept by moving to PREPARED_TO_START; otherwise the state becomes
	 * PREPARED. Either way the delegate is notified before any start.
	 */
	private void onPrepared(CMMFMediaPlayer mp) {
		CLLog.e(TAG, String.format("onPrepared, player=[%s]", this));

		if (this.mCurrentPlayerState == STATE_PREPARING_TO_START) {
			this.mCurrentPlayerState = STATE_PREPARED_TO_START;

		}
		else {
			this.mCurrentPlayerState = STATE_PREPARED;
		}
		onPlayStateChanged(mCurrentPlayerState);


		// Software mode attaches the holder here, and only if the surface is already valid;
		// hardware mode attached its Surface before prepare.
		if (mSurfaceView != null && mSurfaceView.getHolder().getSurface().isValid() && useCommonVideoView == false) {
            CLLog.i(TAG, String.format("use software setSurface %s, when prepared", mSurfaceView.getHolder()));
            setDisplay(mSurfaceView.getHolder());
		}

		// Completes a start requested during preparation. Because the state is now
		// PREPARED_TO_START, start takes its native-start branch.
		if (mCurrentPlayerState == STATE_PREPARED_TO_START) {
            start();
		}
	}

	private void onCompletion(CMMFMediaPlayer mp) {
		CLLog.e(TAG, String.format("onCompletion, player=[%s]", this));
		this.mCurrentPlayerState = STATE_COMPLETED;
		onPlayStateChanged(mCurrentPlayerState);
	}

	/**
	 * Every error, native or internal, sets STATE_ERROR and passes the code on as the reason.
	 */
	private void onError(CMMFMediaPlayer mp, int what, int extra) {
		CLLog.e(TAG, String.format("onError, error code=[%s], player=[%s]",
				what, this));
		this.mCurrentPlayerState = STATE_ERROR;
		onPlayStateChanged(mCurrentPlayerState, what);
	}

	/**
	 * 701 and 702 only notify buffering and leave the stored state as it is. 900 is the only info
	 * that records PLAYING; other codes are logged.
	 */
	private void onInfo(CMMFMediaPlayer mp, int what, int extra) {
		CLLog.e(TAG, String.format("onInfo, info=[%s], player=[%s]", what,
				this));

		if (701 == what) {
			onPlayStateChanged(STATE_BUFFERING_START);
		} else if (702 == what) {
			onPlayStateChanged(STATE_BUFFERING_END);
		} else if (900 == what) {
			this.mCurrentPlayerState = STATE_PLAYING;
			onPlayStateChanged(mCurrentPlayerState);
		} else {
			CLLog.e(TAG, String.format(
					"onInfo, info is undefined=[%s], player=[%s]", what, this));
		}
	}

	/**
	 * Zero dimensions are not passed to the CommonVideoView, but the delegate still receives the
	 * raw values, zeros included.
	 */
	private void onVideoSizeChanged(CMMFMediaPlayer mp, int width, int height) {
		CLLog.e(TAG, String.format(
				"onVideoSizeChanged, width=[%s], height=[%s], player=[%s]",
				width, height, this));

		if (width != 0 && height != 0) {
			if(useCommonVideoView && mSurfaceView != null) {
				((CommonVideoView) mSurfaceView).setVideoWidthHeight(width, height);
			}
		}

		if (mPlayerDelegate != null) {
			mPlayerDelegate.onPlayerVideoSize(this, width, height);
		} else {
			CLLog.e(TAG,
					"onVideoSizeChanged, but mPlayerController is null");
		}
	}

	/**
	 * The checks run in order and the first match returns: error types, buffering, timeline end,
	 * then cruise, codec and edge reports based on extra. An error type therefore wins whatever
	 * extra holds.
	 */
	private void onMessage(CMMFMediaPlayer mp, int type, int extra) {
		CLLog.e(TAG, String.format(
				"onMessage, messageInfo=[%s], extra=[%s], player=[%s]",
				type, extra, this));

		switch (type) {
		case 12897:
		case 12898:
		case -29:
			this.mCurrentPlayerState = STATE_ERROR;
			onPlayStateChanged(mCurrentPlayerState, type);
			return;
		case 32780:
			onPlayStateChanged(STATE_BUFFERING_START);
			return;
		case 32781:
			onPlayStateChanged(STATE_BUFFERING_END);
			return;
		case 32793:
			onPlayMessage(MESSAGE_TIMELINE_NEAR_END, -1);
			return;
		}

		// For cruise and edge reports, the type value itself is the payload passed to the
		// delegate.
		if (extra == 83886189) {
			 // 自动巡航状态上报
			onPlayMessage(MESSAGE_AUTOCRUISE_STATE, type);
			return;
		}

		if (extra == 259 && (type == 32794 || type == 32771 || type == 20491)) {
			onPlayMessage(MESSAGE_VCODEC_UNSUPPORTED, -1);
			return;
		}

		if (extra == 83886190){
			onPlayMessage(MESSAGE_REACHED_EDGE, type);
		}
	}

	/**
	 * Only caches the percent for getBufferPercentage; no delegate call is made.
	 */
	private void onBufferingUpdate(CMMFMediaPlayer mp, int percent) {
		mBufferingPercentage = percent;
		CLLog.e(TAG, String.format(
				"onBufferingUpdate, percent=[%s], player=[%s]", percent,
				this));
	}

	/**
	 * After reporting STOPPED, it releases the player that sent the message, so no further calls
	 * should be made to it.
	 */
	private void onStopped(CMMFMediaPlayer mp) {
		CLLog.e(TAG, String.format("onStopped, player=[%s]", this));
		mCurrentPlayerState = STATE_STOPPED;
		onPlayStateChanged(mCurrentPlayerState);
		if (mp != null) {
			mp.release();
		}
	}

    /**
     * Casts mSurfaceView to CommonVideoView, so it may only be called in hardware mode. Each call
     * builds a new Surface and sets the frame listener on the view's texture.
     */
    private void setSurfaceView(String on){
        SurfaceTexture surfaceTexture = ((CommonVideoView) mSurfaceView).getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
        Surface surface = new Surface(surfaceTexture);
        CLLog.d(TAG, String.format("setCommonVideoView on:%s,surface:%s",on,surface));
        setSurface(surface);
    }

    /**
     * Builds event "70004" with type 100 and the raw data, tagged with reqId so uploads from one
     * session can be grouped.
     */
    private void uploadPlayerLog(String data) {
		CLLog.d(TAG, String.format("uploadPlayerLog, reqId = %s, data = %s,", reqId, data));

		CLGPAVFluencyMessage msg = (CLGPAVFluencyMessage) CLGPManager.getInstance().newEventMsg("70004");
		msg.setType(100);
		msg.setMsg(data);
		CLGPManager.getInstance().onEvent("70004", msg, reqId);
	}

    /**
     * In software mode the ratio is sent as a truncated percentage; for example, 1.255 becomes
     * 125. In hardware mode it goes to the view unchanged.
     */
    @Override
    public void setScaleRation(float ratio){
        if (isPrepared()) {
            if (useCommonVideoView) {
                if (mSurfaceView != null) {
                    ((CommonVideoView) mSurfaceView).SetScaleRatio(ratio);
                }
            }else{
				setConfig(150995017, (int)(ratio * 100));
			}
        }
        else {
            CLLog.e(TAG,String.format("setScaleRation failed, player is not prepared, state = [%s]",mCurrentPlayerState));
        }
    }

	/**
	 * Returns false when not prepared, or in hardware mode with no view. Otherwise it returns the
	 * result of the config write or of the view call.
	 */
	@Override
	public boolean setMaxScale(float maxScale) {
		if (isPrepared()) {
			if (!useCommonVideoView) {
				return setConfig(150995020, (int)(maxScale * 100));
			} else if (mSurfaceView != null) {
				return ((CommonVideoView)mSurfaceView).SetMaxScale(maxScale);
			}
		}
		else {
			CLLog.e(TAG,String.format("setMaxScale failed, player is not prepared, state = [%s]",mCurrentPlayerState));
		}
		return false;
	}

	public abstract void seek(int position);
}
