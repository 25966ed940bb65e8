/*
 * Drives one CLXPlayer at a time against a render view and a data source. The caller sets the data
 * source, builds the view with initRenderView, and then calls a preparePlayer overload: it opens
 * the stream, asks the data source for a URL and a player type, and createPlayer builds the
 * matching player. Surface callbacks attach the view's surface once the player is prepared. Every
 * player reports through an inner delegate that forwards each event to the external delegate. For
 * live relay or P2P, a delayed handler message rebuilds the player unless playCode 9 arrives
 * first. Seek either moves the current player or replaces it.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.clplayer.videoview.CommonVideoView;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clsdk.common.CLLog;

import java.nio.ByteBuffer;

/**
 * Serves as the SurfaceHolder callback, the SurfaceTexture frame listener and the CommonVideoView
 * edge listener for the view it creates, so the view, the active player and the retry timer all
 * live in this object's fields.
 */
public class CLXPlayerControllerImpl implements SurfaceHolder.Callback, CLXPlayerControllerInterface, SurfaceTexture.OnFrameAvailableListener, CommonVideoView.IEdgeReachedCallBack {

    private static final String TAG = "CLXPlayerControllerImpl";

    private static final int MSG_RETRY_PLAY = 1;

    /**
     * Wait in milliseconds before a live relay or P2P player that has not reported playCode 9 is
     * torn down and rebuilt. It defaults to 10000 and is changed by setPlayRetryTime. It is read
     * only when createPlayer queues the message.
     */
    private int TIME_MS_WAIT_RETRY = 10 * 1000;

    private Context mContext;

    /**
     * A CommonVideoView or a plain SurfaceView, depending on useCommonVideoView() when it was
     * created. It is null before initRenderView and after switchVCODEC or resetSurfaceView drop
     * it, and every preparePlayer overload throws while it is null.
     */
    private SurfaceView mSurfaceView = null;
    /**
     * Surface around the CommonVideoView's SurfaceTexture that was last given to the player, kept
     * so setSurfaceView can release it when a new one replaces it.
     */
    private Surface mSurface;
    private SurfaceViewInitCallback mSurfaceInitCallback;
    private CLXPlayer mMediaPlayer;
    private CLXPlayerDataSource mPlayerDataSource;

    // hardware / software
    private boolean isHardwareMode = true;

    // timeline start time: 0 for live, -1 for local path
    private long mStartTime;

    // current playback type
    private PLAYBACK_TYPE currentHttpType = PLAYBACK_TYPE.TYPE_NORMAL;
    /**
     * Region and timeline of the last timeline prepare or seek. The two-argument seek reuses
     * currentRegion, and setPlaybackSpeed builds its new timeline from currentArr.
     */
    private String currentRegion;
    private long[] currentArr;
    // live time channel
    private int liveChannel;

    /**
     * Set by setPlaybackP2pToRelay. Only the timeline preparePlayer reads it, to pick the
     * getPlayUrl and getPlayerType overloads that take it.
     */
    private CLXPlayerParam mClxPlayerParam;
    // parameter of the last live prepare, reused by retry
    private CLXPlayerParam mLivePlayerParam;

    // YUV output buffer
    private ByteBuffer byteBuffer;
    /**
     * Set by setFEYUVBuffer together with byteBuffer, and passed with it into each player
     * constructor. A player only gets the values stored before it was created.
     */
    private int buffLen;

    //回调
    private CLXPlayerDelegate playerStateCallback;

    /**
     * Speed to apply once the rebuilt player reports playCode 9. setPlaybackSpeed sets it, and the
     * inner delegate clears it to 0 after use, so 0 means nothing is pending.
     */
    private double targetRate;

    /**
     * Type of the player createPlayer built last. seek compares it with the type needed for the
     * new start time, and releasePlayer leaves it unchanged.
     */
    private PLAYER_TYPE mCurrentType;

    /**
     * Only stores the context and callback. initRenderView must run before any prepare, and it
     * reads the data source, so setPlayerDataSource comes first.
     */
    public CLXPlayerControllerImpl(Context context, SurfaceViewInitCallback callback) {
        mContext = context;
        this.mSurfaceInitCallback = callback;
    }

    @Override
    public void setPlayerStateDelegate(CLXPlayerDelegate listener) {
        playerStateCallback = listener;
    }

    @Override
    public void setPlaybackP2pToRelay(CLXPlayerParam mClxPlayerParam) {
        this.mClxPlayerParam = mClxPlayerParam;
    }

    @Override
    public void setPlayerDataSource(CLXPlayerDataSource playerDataSource){
        this.mPlayerDataSource = playerDataSource;
        // Copies the hardware flag. switchVCODEC flips this copy, so calling this method again
        // resets that choice to the data source's value.
        this.isHardwareMode = playerDataSource.isHardwareMode();
    }

    /**
     * Handed to every player in place of the external delegate, so that playCode 9 first cancels a
     * pending retry and applies a deferred speed before being forwarded.
     */
    private CLXPlayerDelegate playerStateInnerCallback = new CLXPlayerDelegate() {
        @Override
        public void onPlayStateChanged(int playCode, int playerType) {
            // rendering started
            if (playCode == 9) {
                if (mHandler != null && mHandler.hasMessages(MSG_RETRY_PLAY)) {
                    CLLog.d(TAG, "RETRY, remove msg: MSG_RETRY_PLAY");
                    mHandler.removeMessages(MSG_RETRY_PLAY);
                }
                // The rate waits for this event because setPlaybackSpeed may have replaced the
                // player through seek just after setting the speed on the old one.
                if (targetRate > 0 && mMediaPlayer != null) {
                    mMediaPlayer.setPlaybackSpeed(targetRate);
                    targetRate = 0;
                }
            }
            if (playerStateCallback != null)
                playerStateCallback.onPlayStateChanged(playCode, playerType);
        }

        @Override
        public void onPlayMessage(int msgType, int value) {
            if (playerStateCallback != null)
                playerStateCallback.onPlayMessage(msgType, value);
        }

        @Override
        public void onPlayerVideoSize(CLXPlayerInterface clxPlayer, int width, int height) {
            if (playerStateCallback != null)
                playerStateCallback.onPlayerVideoSize(clxPlayer, width, height);
        }

        @Override
        public void onPlayerDataCollection(CMMFMediaPlayer mediaPlayer, String p2pUrl, String data) {
            if (playerStateCallback != null)
                playerStateCallback.onPlayerDataCollection(mediaPlayer, p2pUrl, data);
        }
    };

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * controller, and the retry runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRY_PLAY:
                    // Tears down the player and stream, and logs the channel type that the data
                    // source's retry() returns. It then prepares live again with the saved
                    // parameter and starts. That prepare goes through createPlayer and queues a
                    // new message, so retries repeat every TIME_MS_WAIT_RETRY until rendering
                    // starts or the player is released.
                    releasePlayer();
                    if (mPlayerDataSource != null) {
                        CLLog.d(TAG, String.format("RETRY, start retry play\uff0cchannelType = [%s]", mPlayerDataSource.retry()));
                    }
                    preparePlayer(mLivePlayerParam);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the player class for dataType with the current view, renderer choice, data source,
     * inner delegate and YUV buffer, and records the type; any unlisted type falls back to relay.
     * It only constructs, and callers decide whether to start.
     */
    CLXPlayer createPlayer(CLXPlayerControllerInterface.PLAYER_TYPE dataType, String url, long[] timeline, CLXPlayerParam mClxPlayerParam) {
        CLXPlayer player;
        switch (dataType) {
            case PLAYER_RELAY:
                player = new CLXPlayerRelay(mContext, mSurfaceView, useCommonVideoView(), this,mPlayerDataSource, playerStateInnerCallback, url, timeline, byteBuffer, buffLen, mClxPlayerParam);
                mCurrentType = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
                break;
            case PLAYER_HTTP:
                player = new CLXPlayerHttp(mContext, mSurfaceView, useCommonVideoView(), this, mPlayerDataSource,playerStateInnerCallback, url, timeline, byteBuffer, buffLen, mClxPlayerParam);
                mCurrentType = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_HTTP;
                break;
            case PLAYER_PATH:
                player = new CLXPlayerPath(mContext, mSurfaceView, useCommonVideoView(), this,mPlayerDataSource, playerStateInnerCallback, url, timeline, byteBuffer, buffLen, mClxPlayerParam);
                mCurrentType = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_PATH;
                break;
            case PLAYER_P2P:
                player = new CLXPlayerP2P(mContext, mSurfaceView, useCommonVideoView(), this,mPlayerDataSource, playerStateInnerCallback, url, timeline, byteBuffer, buffLen, mClxPlayerParam);
                mCurrentType = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P;
                break;
            default:
                player = new CLXPlayerRelay(mContext, mSurfaceView, useCommonVideoView(), this,mPlayerDataSource, playerStateInnerCallback, url, timeline, byteBuffer, buffLen, mClxPlayerParam);
                mCurrentType = CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY;
                break;
        }

        // The watchdog is queued only for relay or P2P with mStartTime <= 0, which means live,
        // since the path overload builds PLAYER_PATH. A timeline start of 5000 skips it. Removing
        // any queued message first keeps at most one pending.
        if (mPlayerDataSource != null && mPlayerDataSource.enableRetry() && (dataType == CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_RELAY || dataType == CLXPlayerControllerInterface.PLAYER_TYPE.PLAYER_P2P) && mStartTime <= 0) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
            CLLog.d(TAG, String.format("RETRY, add msg\uff1aMSG_RETRY_PLAY, player type = %s", dataType));
            mHandler.sendEmptyMessageDelayed(MSG_RETRY_PLAY, TIME_MS_WAIT_RETRY);
        }
        return player;
    }

    @Override
    public void preparePlayer() {
        if (mPlayerDataSource == null || mSurfaceView == null)
            throw new IllegalStateException(String.format("Player dataSource is %s, surfaceView is %s", mPlayerDataSource, mSurfaceView));

        // mStartTime 0 marks live, so getCurrentTime asks the data source for live time. The
        // stream opens at time 0 on the data source's live channel.
        mStartTime = 0;
        liveChannel = mPlayerDataSource.getLiveChannel();
        mPlayerDataSource.startStream(0, null, liveChannel);
        String playUrl = mPlayerDataSource.getPlayUrl(null, 0, null);
        CLLog.d(TAG, String.format("prepare, play url : %s", playUrl));
        if (mMediaPlayer != null) {
            CLLog.e(TAG, "preparePlayer(), play url : " + playUrl + " player is not null");
        }
        // With the saved parameter cleared, a later retry calls preparePlayer(null), which builds
        // the same player as this overload.
        mLivePlayerParam = null;
        mMediaPlayer = createPlayer(mPlayerDataSource.getPlayerType(0, liveChannel), playUrl, new long[]{1L, 0L, 0L}, null);
    }

    @Override
    public void preparePlayer(CLXPlayerParam mClxPlayerParam) {
        if (mPlayerDataSource == null || mSurfaceView == null)
            throw new IllegalStateException(String.format("Player dataSource is %s, surfaceView is %s", mPlayerDataSource, mSurfaceView));
        mStartTime = 0;
        liveChannel = mPlayerDataSource.getLiveChannel();
        mPlayerDataSource.startStream(0, null, liveChannel);
        String playUrl = mPlayerDataSource.getPlayUrl(null, 0, null);
        CLLog.d(TAG, String.format("prepare, play url : %s", playUrl));
        if (mMediaPlayer != null) {
            CLLog.e(TAG, "preparePlayer(CLXPlayerParam), play url : " + playUrl + "player is not null");
        }
        // Saved so the retry handler rebuilds with the same parameter.
        mLivePlayerParam = mClxPlayerParam;
        mMediaPlayer = createPlayer(mPlayerDataSource.getPlayerType(0, liveChannel), playUrl, new long[]{1L, 0L, 0L}, mClxPlayerParam);
    }

    @Override
    public void preparePlayer(String playUrl) {
        if (mPlayerDataSource == null || mSurfaceView == null)
            throw new IllegalStateException(String.format("Player dataSource is %s, surfaceView is %s", mPlayerDataSource, mSurfaceView));

        // -1 marks local path playback. No stream is opened, getCurrentTime returns the raw
        // position, and no retry is queued because the type is PLAYER_PATH.
        mStartTime = -1L;
        mMediaPlayer = createPlayer(PLAYER_TYPE.PLAYER_PATH, playUrl, new long[]{1L, 0L, 0L}, null);
    }

    @Override
    public void preparePlayer(String region, long[] timelineArr, PLAYBACK_TYPE type, String serverId) {
        // Index 1 is read as the start time and index 2 elsewhere, so arrays with fewer than three
        // entries are rejected here with IllegalArgumentException, unlike the live overloads.
        if (mPlayerDataSource == null || mSurfaceView == null || timelineArr == null || timelineArr.length < 3) {
            throw new IllegalArgumentException(String.format("Player dataSource is %s, surfaceView is %s, timelineArr len is %s", mPlayerDataSource, mSurfaceView, (timelineArr == null ? -1 : timelineArr.length)));
        }
        // The start time sets mStartTime, opens the stream, and chooses the URL and type. With
        // start 5000 and a position of 1200 ms, getCurrentTime returns 6200.
        mStartTime = timelineArr[1];
        liveChannel = mPlayerDataSource.getLiveChannel();
        mPlayerDataSource.startStream(timelineArr[1], serverId, liveChannel);
        currentHttpType = type;
        currentArr = timelineArr;
        currentRegion = region;
        String playUrl;
        PLAYER_TYPE dataType;
        // The stored parameter only changes how the URL and type are chosen. createPlayer still
        // receives null.
        if (mClxPlayerParam != null) {
            playUrl = mPlayerDataSource.getPlayUrl(region, timelineArr[1], type, mClxPlayerParam);
            dataType = mPlayerDataSource.getPlayerType(timelineArr[1], liveChannel, mClxPlayerParam);
        } else {
            playUrl = mPlayerDataSource.getPlayUrl(region, timelineArr[1], type);
            dataType = mPlayerDataSource.getPlayerType(timelineArr[1], liveChannel);
        }

        CLLog.e(TAG, String.format("prepare, play url : %s, timelineArr start time : %s", playUrl, timelineArr[1]));
        if (mMediaPlayer != null) {
            CLLog.e(TAG, "preparePlayer(String, long[], PLAYBACK_TYPE, String), play url : " + playUrl + "player is not null");
        }
        mMediaPlayer = createPlayer(dataType, playUrl, timelineArr, null);
    }

    @Override
    public void seek(int msValue) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seek(msValue);
        }
    }

    @Override
    public void seek(int msValue, long[] timelineArr) {
        // Reuses the region and playback type saved by the last timeline prepare or seek, with no
        // server id.
        seek(msValue, timelineArr, currentRegion, currentHttpType, null);
    }

    @Override
    public void seek(int msValue, long[] timelineArr, String region, PLAYBACK_TYPE type, String serverId) {
        if (timelineArr == null || timelineArr.length < 3) {
            throw new IllegalArgumentException(String.format("timelineArr len is %s", (timelineArr == null ? -1 : timelineArr.length)));
        }
        long startTime = timelineArr[1];

        // The saved start, region, type and timeline are updated before branching, so both paths
        // and later calls see the new values.
        PLAYER_TYPE type2 = mPlayerDataSource.getPlayerType(startTime, liveChannel);
        currentHttpType = type;
        mStartTime = startTime;
        currentRegion = region;
        currentArr = timelineArr;

        // Seek in place only when the needed player type matches the current one and it is
        // playing; otherwise stop and rebuild. The two-argument seek passes the current region
        // and type.
        if (mCurrentType == type2 && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            String msg = String.format("seek timelineArr:{%s, %s, %s}", timelineArr[0], timelineArr[1], timelineArr[2]);
            CLLog.e(TAG, msg);
            // stream param update
            if (region != null) {
                mMediaPlayer.updateTimelineURL(mPlayerDataSource.getPlayUrl(region, startTime, type));
            }
            mMediaPlayer.setTimelineList(timelineArr);
            // Here the stream restarts at the new start without being closed, unlike the rebuild
            // path.
            mPlayerDataSource.startStream(startTime, serverId, liveChannel);

            mMediaPlayer.seek(msValue);
            return;
        }

        String msg = String.format("seek, stop and restart timelineArr:{%s, %s, %s}", timelineArr[0], timelineArr[1], timelineArr[2]);
        CLLog.e(TAG, msg);
        // re stream param
        if (mHandler != null && mHandler.hasMessages(MSG_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
            CLLog.e(TAG, "RETRY, seek, remove msg\uff1aMSG_RETRY_PLAY");
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerDelegate(null);
        }
        mMediaPlayer = null;

        // The stream is closed and reopened at the new start before a URL for it is fetched.
        mPlayerDataSource.closeStream();
        mPlayerDataSource.startStream(startTime, serverId, liveChannel);
        String playUrl = mPlayerDataSource.getPlayUrl(region, startTime, type);

        if (mMediaPlayer != null) {
            CLLog.e(TAG, "seek(int, long[], String, PLAYBACK_TYPE, String), play url : " + playUrl + "player is not null");
        }
        // Unlike prepare, the rebuilt player is started here at once.
        mMediaPlayer = createPlayer(type2, playUrl, timelineArr, null);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public long getCurrentTime() {
        if (mMediaPlayer == null) {
            return 0;
        }
        // Maps the player position by mode. Start 5000 with position 1200 gives 6200, live passes
        // 1200 to the data source, and path (-1) returns 1200 as is.
        int curTime = mMediaPlayer.getCurrentPosition();
        CLLog.d(TAG, "getCurrentTime currentPosition is " + curTime + " mStartTime is " + mStartTime);
        // timeline playback
        if (mStartTime > 0) {
            return mStartTime + curTime;
        }
        // live playback
        else if (mStartTime == 0) {
            long liveTme = mPlayerDataSource.getPlayerLiveTime(curTime);
            CLLog.d(TAG, "getCurrentTime getPlayerLiveTime is " + liveTme);
            return liveTme;
        }
        return curTime;
    }

    @Override
    public boolean setPlaybackSpeed(double value) {
        if (mMediaPlayer != null) {
            double oldRate = mMediaPlayer.getCurrentRate();

            // Going from a rate of 5 or more down to 5 or less rebuilds playback at the current
            // time. With currentArr {1, 5000, 9000} and time 7000, the new timeline is {1, 7000,
            // 9000}. If start equals end, or no timeline was saved, both become 7000.
            if (oldRate >= 5 && value <= 5) {
                long currentTime = getCurrentTime();
                long[] newtimeLineArr = null;
                if (currentArr != null) {
                    if (currentArr[1] == currentArr[2]) {
                        newtimeLineArr = new long[]{1L, currentTime, currentTime};
                    } else {
                        newtimeLineArr = new long[]{1L, currentTime, currentArr[2]};
                    }
                } else {
                    newtimeLineArr = new long[]{1L, currentTime, currentTime};
                }
                mMediaPlayer.setPlaybackSpeed(value);
                // Stored so the inner delegate applies it again at the next playCode 9, because
                // seek may replace mMediaPlayer. The playback type is reset to TYPE_NORMAL.
                targetRate = value;
                seek(0, newtimeLineArr, currentRegion, PLAYBACK_TYPE.TYPE_NORMAL, null);
            } else {
                mMediaPlayer.setPlaybackSpeed(value);
            }
        }
        return false;
    }

    @Override
    public void releasePlayer() {
        CLLog.d(TAG, "releasePlayer start");
        if (mHandler != null && mHandler.hasMessages(MSG_RETRY_PLAY)) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
            CLLog.d(TAG, "RETRY, release player, remove msg\uff1aMSG_RETRY_PLAY");
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerDelegate(null);
        }
        mMediaPlayer = null;
        mStartTime = 0;
        if (mPlayerDataSource != null) {
            mPlayerDataSource.closeStream();
        }
        CLLog.d(TAG, "releasePlayer end");
    }

    @Override
    public void switchVCODEC() {
        // Flips the mode and replaces the view, since useCommonVideoView decides both the view
        // class and the kind of surface players get. The current player is neither stopped nor
        // rebuilt here.
        isHardwareMode = !isHardwareMode;
        CLLog.d(TAG, "switch to Hardware " + isHardwareMode);
        // The old view stops rendering and the host is told to remove it before a new one is made.
        if (mSurfaceView != null) {
            if (mSurfaceView instanceof CommonVideoView) {
                ((CommonVideoView) mSurfaceView).stopRendering();
            }
            if (mSurfaceInitCallback != null) {
                mSurfaceInitCallback.onSurfaceViewRemove(mSurfaceView);
            }
            mSurfaceView = null;
        }

        initRenderView(mContext);
    }

    @Override
    public void setFEYUVBuffer(ByteBuffer byteBuffer, int buffLen) {
        this.byteBuffer = byteBuffer;
        this.buffLen = buffLen;
    }

    @Override
    public void setDistortionParam(String param) {
        // An empty string clears distortion. Otherwise the text is a comma list, and "1.0,0.5"
        // gives {1.0, 0.5}. Values go to the view if one exists, and only if it is a
        // CommonVideoView; they go to the player only when there is no view.
        if (TextUtils.isEmpty(param)) {
            if (mSurfaceView != null) {
                if (mSurfaceView instanceof CommonVideoView) {
                    ((CommonVideoView) mSurfaceView).setDistortionParam(null);
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDistortionParam(null);
                }
            }
        } else {
            String[] arrs = param.split(",");
            // String.split never returns null, but "," yields zero entries because trailing empty
            // strings are dropped.
            if (arrs == null || arrs.length == 0) {
                return;
            }
            double[] concves = new double[arrs.length];
            try {
                for (int i = 0; i < arrs.length; i++) {
                    concves[i] = Double.valueOf(arrs[i]);
                }
            } catch (Exception e) {
                // One entry that does not parse drops the whole call, and the old setting stays.
                return;
            }
            if (mSurfaceView != null) {
                if (mSurfaceView instanceof CommonVideoView) {
                    ((CommonVideoView) mSurfaceView).setDistortionParam(concves);
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDistortionParam(concves);
                }
            }
        }
    }

    @Override
    public boolean setPlayRetryTime(int waitTime) {
        CLLog.d(TAG, "set Play Retry Time, time: %s" + waitTime);
        // Used the next time createPlayer queues a retry, while a message already queued keeps its
        // old delay. The value is not checked, and 0 retries as soon as the handler runs.
        TIME_MS_WAIT_RETRY = waitTime;
        return true;
    }

    @Override
    public boolean isHardWareMode() {
        // Gives the effective renderer choice, which is false for fisheye sources even in hardware
        // mode.
        return useCommonVideoView();
    }

    @Override
    public void resetSurfaceView() {
        CLLog.d(TAG, "resetView for reuse, isHardwareMode:" + isHardwareMode);
        // Same teardown as switchVCODEC without changing the mode, so the new view is of the same
        // kind unless the data source's fisheye flag changed.
        if (mSurfaceView != null) {
            if (mSurfaceView instanceof CommonVideoView) {
                ((CommonVideoView) mSurfaceView).stopRendering();
            }
            if (mSurfaceInitCallback != null) {
                mSurfaceInitCallback.onSurfaceViewRemove(mSurfaceView);
            }
            mSurfaceView = null;
        }
        initRenderView(mContext);
    }

    @Override
    public CLXPlayerControllerInterface.PLAYBACK_TYPE getPlaybackType() {
        return this.currentHttpType;
    }

    @Override
    public void initRenderView(Context context) {
        // Init video SurfaceView
        boolean useHandware = useCommonVideoView();
        // Reads mPlayerDataSource directly, so it must be set. An existing view is reused, and
        // only its holder is set up and reported to the host again.
        CLLog.e(TAG, String.format("Init render view, surfaceView=[%s],useVideoView=[%s],is fisheye=[%s]", mSurfaceView, useHandware, mPlayerDataSource.isFishEye()));
        if (mSurfaceView == null) {
            //If use hardware,create a CommonVideoView,or create a SurfaceView
            if (useHandware) {
                mSurfaceView = new CommonVideoView(mContext);
                ((CommonVideoView) mSurfaceView).SetEdgeReachedCallBack(this);
            } else {
                mSurfaceView = new SurfaceView(mContext);
            }
        }
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // ensure the surface view always has size
        holder.setSizeFromLayout();
        holder.setFormat(17);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (mSurfaceInitCallback != null) {
            mSurfaceInitCallback.onSurfaceViewInit(mSurfaceView);
        }
    }

    @Override
    public CLXPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is attached only when the player is prepared and the surface valid. A player
        // already in status 6 is started here, so one prepared before its surface existed begins
        // once the surface appears.
        CLXPlayer player = mMediaPlayer;
        Boolean isSurfaceValid = mSurfaceView != null && mSurfaceView.getHolder().getSurface().isValid();
        CLLog.e(TAG, String.format("surfaceCreated, player=[%s],surface isValid=[%s],isPrepared=[%s]", player, isSurfaceValid, mMediaPlayer != null && mMediaPlayer.isPrepared()));
        if (mMediaPlayer != null
                && mMediaPlayer.isPrepared()
                //must confirm the surface is valid
                && mSurfaceView != null && mSurfaceView.getHolder().getSurface().isValid()) {
            CLLog.i(TAG, String.format("setSurface %s, when surfaceCreated",holder));
            // Hardware mode gives the player a Surface built from the CommonVideoView's
            // SurfaceTexture, and software mode gives it the holder.
            if (useCommonVideoView()) {
                setSurfaceView("surfaceCreated");
            } else {
                mMediaPlayer.setDisplay(holder);
            }
            int status = mMediaPlayer.getCLXPlayerStatus();
            CLLog.d(TAG, String.format("surfaceCreated, player status = [%s]", status));
            // player is prepared
            if (status == 6) {
                mMediaPlayer.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CLXPlayer player = mMediaPlayer;
        CLLog.e(TAG, String.format("surfaceChanged, width = [%s], height = [%s], holder=[%s], isPrepared=[%s]", width, height, holder, player != null && player.isPrepared()));
        if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
            // A holder other than the current view's is attached again. The same holder only
            // resizes the display rect to the new width and height.
            if (holder != mSurfaceView.getHolder()) {
                CLLog.i(TAG, String.format("setSurface %s, when surfaceChanged",holder));
                if (useCommonVideoView()) {
                    setSurfaceView("surfaceChanged");
                } else {
                    mMediaPlayer.setDisplay(holder);
                }
            } else {
                mMediaPlayer.setDisplayRect(0, 0, width, height);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CLLog.e(TAG, String.format("surfaceDestroyed, holder=[%s]", holder));
        if (mMediaPlayer != null) {
            // Only the display is cleared, and the player is not stopped here.
            mMediaPlayer.setDisplay(null);
        }
    }

    // can we use common video view to render
    private boolean useCommonVideoView() {
        return !mPlayerDataSource.isFishEye() && isHardwareMode;
    }

    private void setSurfaceView(String from) {
        // Registers this object as the frame listener so each frame leads to requestRender. The
        // previous Surface is released only after the player has been given the new one.
        SurfaceTexture surfaceTexture = ((CommonVideoView) mSurfaceView).getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(surfaceTexture);
        CLLog.d(TAG, String.format("setCommonVideoView on:%s,surface:%s", from, surface));
        mMediaPlayer.setSurface(surface);
        if (mSurface != null && mSurface != surface) {
            mSurface.release();
        }
        mSurface = surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Each frame asks the CommonVideoView to draw. In software mode frames are ignored here.
        if (useCommonVideoView()) {
            if (mSurfaceView != null) {
                ((CommonVideoView) mSurfaceView).requestRender();
            }
        }
    }

    @Override
    public void onNotify(int leftAgularV) {
        if (playerStateCallback != null)
            playerStateCallback.onPlayMessage(15, leftAgularV);
    }
}
