/*
 * Plays one live or recorded stream with IjkMediaPlayer into a nearly transparent TextureView.
 * Each displayed frame is throttled, scaled down and copied into an RGBA byte array, which is
 * handed to native code keyed by the stream URL. Results go back to the script side through
 * ZenvaNor callbacks and events. The playbackAttempt counter tags every start: callbacks and
 * delayed retries from an older attempt see a changed value and do nothing, and stopPlayer bumps
 * it to cancel everything pending. The class also owns an account WebSocket, whose callbacks are
 * forwarded as WS_DJV2 events, and an audio publisher started and stopped on the UI thread.
 */
package com.zenvanor.modules;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.mslict.JNIStub;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.okhttp.WebSocketManager;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.dunjiav2.SrsPublisher;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class LBMDJLockMgr
{
    public static final String TAG = "LBMDJLockMgr";

    private static final String CAMERA_ON_TEXTURE_UPDATE = "CAMERA_ON_TEXTURE_UPDATE";

    /**
     * Created lazily by getInstance; building it queues the TextureView setup on the decor view.
     */
    static LBMDJLockMgr s_instance;

    protected Cocos2dxActivity _cocos2dxActivity;
    private WebSocketManager webSocketManager;
    private TextureView textureView;
    private Surface liveSurface;
    private SrsPublisher audioPublisher;
    private LoudnessEnhancer playbackLoudness;
    /**
     * Size of the TextureView, derived from the display height in initView.
     */
    private int width,height;

    /**
     * Last frame size announced through CAMERA_ON_TEXTURE_UPDATE; set to zero on each start and
     * stop so the next drawn frame announces its size again.
     */
    private int frameWidth,frameHeight;
    private long lastFrameCaptureMs;
    private Bitmap mCachedBitmap = null;  // 复用的 Bitmap，避免每帧重复 allocate
    private ByteBuffer mCachedRgbaBuffer = null;  // RGBA 像素缓冲区
    private byte[] mCachedRgbaBytes = null;       // RGBA 字节数组（避免每帧 allocate）
    private IjkMediaPlayer livePlayer;
    /**
     * Generation counter: each start moves it from attempt to attempt + 1, and stopPlayer
     * increments it. Work tagged with an older value drops out.
     */
    private final AtomicLong playbackAttempt = new AtomicLong();

    // ===== 播放器状态 =====
    private volatile boolean playStatus = false;
    private int currentRetryCount = 0;              // 当前重试计数
    private static final int MAX_RETRY_COUNT = 6;   // 最大重试次数
    private String currentPlayUrl = null;           // 当前播放的URL
    private boolean currentRecordPlayback = false;  // 当前是否回放录像，回放需要走点播缓冲策略
    private int currentPlayCbSn = -1;               // 当前播放回调SN
    private Handler retryHandler = new Handler(Looper.getMainLooper());  // 重试定时器
    /**
     * Counts re-prepares caused by a live stream that has no selected video track; limited to
     * MAX_VIDEO_PROBE_RETRIES.
     */
    private int videoProbeRetryCount;
    /**
     * Player errors since the last frame that native code drew successfully; a successful draw
     * sets it back to 0.
     */
    private int streamErrorRetryCount;
    /**
     * Set once the failure has been reported, so a later error on the same attempt reports nothing
     * more.
     */
    private volatile boolean streamFailedNotified;
    /**
     * 66 ms between captured frames, which allows about 15 frames per second.
     */
    private static final long MIN_FRAME_CAPTURE_INTERVAL_MS = 66L;
    /**
     * Upper bound for the longer side of a captured frame, in pixels.
     */
    private static final int MAX_VIDEO_FRAME_SIZE = 1280;
    private static final int MAX_VIDEO_PROBE_RETRIES = 1;
    private static final long VIDEO_PROBE_RETRY_DELAY_MS = 250L;
    private static final int MAX_STREAM_ERROR_COUNT = 2;
    private static final long BASE_RETRY_DELAY_MS = 2000L;
    /**
     * LoudnessEnhancer target gain in millibels: 1200 mB is 12 dB.
     */
    private static final int LIVE_AUDIO_GAIN_MB = 1200;

    private final String WS_ON_MESSAGE = "WSS_ON_MESSAGE";
    private final String WS_ON_CONNECTED = "WS_ON_CONNECTED";
    private final String WS_ON_AUTH_SUCCESS = "WS_ON_AUTH_SUCCESS";
    private final String WS_ON_AUTH_FAILED = "WS_ON_AUTH_FAILED";
    private final String WS_ON_DISCONNECTED = "WS_ON_DISCONNECTED";
    private final String WS_ON_ERROR = "WS_ON_ERROR";
    private final String WS_EVT_OBJ = "WS_DJV2";

    /**
     * The first call builds the instance, and with it the hidden TextureView; later calls return
     * that same object.
     */
    public static LBMDJLockMgr getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new LBMDJLockMgr();
        }

        return s_instance;
    }

    private LBMDJLockMgr()
    {
        initView();
    }

    /**
     * Reads the display size now, but creates and attaches the TextureView later, on the decor
     * view's message queue. Until onSurfaceTextureAvailable runs, liveSurface stays null and
     * startPlayback reports an error.
     */
    private void initView(){
        mslict tmpMslict = mslict.getMslIctInstance();

        _cocos2dxActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

        Point winSize = new Point();
        tmpMslict.getWindowManager().getDefaultDisplay().getSize(winSize);
        ViewGroup viewParent = mslict.getMslIctInstance().getDecorView();
        tmpMslict.getContentView().post(()->{
            tmpMslict.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED ,android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        });

        // Both sides come from the display height: on a 1080-pixel-high display, width is 1080 and
        // height is 1080 × 9 / 16 = 607 after integer division.
        height = (winSize.y * 9) / 16;
        width = winSize.y;

        viewParent.post(()->{
            textureView = new TextureView(_cocos2dxActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            textureView.setLayoutParams(layoutParams);
            // The view is almost fully transparent and placed below its siblings, but it stays
            // VISIBLE and attached so its surface texture is created.
            textureView.setAlpha(0.000000001f);
            textureView.setZ(-1);
            textureView.setVisibility(View.VISIBLE);
            viewParent.addView(textureView);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture sf, int width, int height) {
                    // Any earlier Surface is released before the new SurfaceTexture is wrapped. An
                    // existing player is rebound so its output moves to the new surface.
                    if (liveSurface != null)
                    {
                        liveSurface.release();
                    }
                    liveSurface = new Surface(sf);
                    if (livePlayer != null)
                    {
                        livePlayer.setSurface(liveSurface);
                    }

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Detaches the player before releasing the Surface it was drawing into.
                    // Returning true lets TextureView release the SurfaceTexture itself.
                    if (livePlayer != null)
                    {
                        livePlayer.setSurface(null);
                    }
                    if (liveSurface != null)
                    {
                        liveSurface.release();
                        liveSurface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    onLiveTextureUpdated();
                }
            });
        });
    }

    /**
     * Runs for each frame the TextureView receives, but only while playStatus is true, which is
     * set once the player has started. The timestamp is updated before the size check, so a frame
     * dropped for zero size still uses up its 66 ms slot. Scaling keeps the aspect ratio and never
     * enlarges: for a 1920×1080 view, scale is 1280/1920, giving 1280×720. For 1000×600, scale is
     * 1, so the size stays 1000×600.
     */
    private void onLiveTextureUpdated()
    {
        if (!playStatus)
        {
            return;
        }

        try
        {
            int width = textureView.getWidth();
            int height = textureView.getHeight();
            long now = SystemClock.elapsedRealtime();
            if (now - lastFrameCaptureMs < MIN_FRAME_CAPTURE_INTERVAL_MS)
            {
                return;
            }
            lastFrameCaptureMs = now;
            if (width <= 0 || height <= 0)
            {
                return;
            }

            float scale = Math.min(1.0f, (float)MAX_VIDEO_FRAME_SIZE / Math.max(width, height));
            // Dividing by 2 and multiplying by 2 rounds each side down to an even number, with a
            // floor of 2.
            int targetWidth = Math.max(2, Math.round(width * scale) / 2 * 2);
            int targetHeight = Math.max(2, Math.round(height * scale) / 2 * 2);
            if (mCachedBitmap == null
                    || mCachedBitmap.getWidth() != targetWidth
                    || mCachedBitmap.getHeight() != targetHeight)
            {
                // The old bitmap is recycled only when its size no longer matches; otherwise the
                // same bitmap is reused for every frame.
                if (mCachedBitmap != null && !mCachedBitmap.isRecycled())
                {
                    mCachedBitmap.recycle();
                }
                mCachedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            }

            // getBitmap scales the current frame into the cached bitmap; a null result skips this
            // frame.
            if (textureView.getBitmap(mCachedBitmap) == null)
            {
                return;
            }

            final Bitmap bitmap = mCachedBitmap;

            int pixelCount = targetWidth * targetHeight;
            int rgbaRequired = pixelCount * 4;

            // ARGB_8888 uses 4 bytes per pixel, so 1280×720 needs 3,686,400 bytes. The buffer and
            // the byte array are reallocated together, which keeps their lengths equal.
            if (mCachedRgbaBuffer == null || mCachedRgbaBuffer.capacity() != rgbaRequired)
            {
                mCachedRgbaBuffer = ByteBuffer.allocate(rgbaRequired);
                mCachedRgbaBytes = new byte[rgbaRequired];
            }

            // copyPixelsToBuffer moves the buffer position forward, so it is rewound before the
            // copy and again before reading the bytes back.
            mCachedRgbaBuffer.rewind();
            bitmap.copyPixelsToBuffer(mCachedRgbaBuffer);

            mCachedRgbaBuffer.rewind();
            mCachedRgbaBuffer.get(mCachedRgbaBytes, 0, rgbaRequired);

            // The frame goes to native code keyed by the current URL. A non-zero result drops the
            // frame and leaves the error counter unchanged.
            if (JNIStub.drawToSpriteByRenderKey(currentPlayUrl, "rgba", mCachedRgbaBytes, targetWidth, targetHeight) != 0)
            {
                return;
            }
            streamErrorRetryCount = 0;

            // The size event fires only when the frame size changes, which includes the first
            // frame after each start.
            if (frameWidth != targetWidth || frameHeight != targetHeight)
            {
                frameWidth = targetWidth;
                frameHeight = targetHeight;
                Object[] eventData = new Object[] {"rgba", targetWidth, targetHeight};
                ZenvaNor.OnEvent("DJLock", CAMERA_ON_TEXTURE_UPDATE, eventData);
            }
        }
        catch (Throwable e)
        {
            Log.w(TAG, "Unable to read video frame", e);
        }
    }

    /**
     * Only the first call, or the first after closeAccountWebSocket, builds a manager and
     * connects. While one exists, later calls report success and ignore the new URL and
     * credentials. Success is returned before connect is called, so it means the connection was
     * started, not that it is open. On connect, authentication is sent with the uid, token and
     * lsUtk captured here.
     */
    public void openAccountWebSocket(int cbSn,String wsUrl,String uid,String token,String lsUtk)
    {
        if(webSocketManager==null){
            webSocketManager = new WebSocketManager(new WebSocketManager.WebSocketCallback() {
                @Override
                public void onConnected() {
                    webSocketManager.sendAuth(uid,token,lsUtk);
                    ZenvaNor.OnEvent(WS_EVT_OBJ,WS_ON_CONNECTED,new Object[]{});
                }

                @Override
                public void onAuthSuccess() {
                    ZenvaNor.OnEvent(WS_EVT_OBJ, WS_ON_AUTH_SUCCESS, new Object[]{});
                }

                @Override
                public void onAuthFailed(String msg) {
                    ZenvaNor.OnEvent(WS_EVT_OBJ,WS_ON_AUTH_FAILED,new Object[]{msg});
                }

                @Override
                public void onMessage(String text) {
                    ZenvaNor.OnEvent(WS_EVT_OBJ,WS_ON_MESSAGE,new Object[]{text});
                }

                @Override
                public void onMessage(ByteString byteString) {

                }

                @Override
                public void onDisconnected(int code, String reason) {
                    ZenvaNor.OnEvent(WS_EVT_OBJ,WS_ON_DISCONNECTED,new Object[]{code,reason});
                }

                @Override
                public void onError(String error) {
                    // The error event carries false ahead of the message text.
                    ZenvaNor.OnEvent(WS_EVT_OBJ,WS_ON_ERROR,new Object[]{false,error});
                }
            });
            ZenvaNor.ReturnCallerSuccess(cbSn,new Object[]{});
            webSocketManager.connect(wsUrl);
        }else{
            ZenvaNor.ReturnCallerSuccess(cbSn,new Object[]{});
        }
    }

    /**
     * Clearing the field lets the next openAccountWebSocket build a fresh manager. The caller gets
     * success whether or not a socket was open.
     */
    public void closeAccountWebSocket(int cbSn)
    {
        if(webSocketManager!=null){
            webSocketManager.disconnect();
            webSocketManager=null;
        }
        ZenvaNor.ReturnCallerSuccess(cbSn,new Object[]{});
    }

    // ================= 直播播放器 API =================
    public void createPlayer(int cbSn,String sourceId, Map optMap)
    {
        // 保存回调和URL
        currentPlayCbSn = cbSn;
        // Replaces the stored request and resets every counter. "record" counts only when the map
        // holds Boolean.TRUE for it. The generation counter is not changed here: startPlayback
        // bumps it from its current value.
        currentPlayUrl = sourceId;
        currentRecordPlayback = optMap != null && Boolean.TRUE.equals(optMap.get("record"));
        currentRetryCount = 0;
        videoProbeRetryCount = 0;
        streamErrorRetryCount = 0;
        lastFrameCaptureMs = 0L;
        streamFailedNotified = false;

        // Drops retries still queued from an earlier stream before the new start begins.
        if (retryHandler != null)
        {
            retryHandler.removeCallbacksAndMessages(null);
        }

        // 开始播放（带重试逻辑）
        startPlayback();
    }

    private void startPlayback()
    {
        startPlayback(playbackAttempt.get());
    }

    /**
     * Snapshots the request fields, then claims the next generation with compareAndSet. Example:
     * the counter is 4, so a start moves it to 5 and queues retries as startPlayback(5). If
     * stopPlayer has since raised the counter to 6, that retry's compareAndSet fails and it does
     * nothing. Two starts for the same generation cannot both proceed.
     */
    private void startPlayback(long attempt)
    {
        final int cbSn = currentPlayCbSn;
        final String playUrl = currentPlayUrl;
        final boolean recordPlayback = currentRecordPlayback;

        if (playUrl == null) return;

        final long nextAttempt = attempt + 1;
        if (!playbackAttempt.compareAndSet(attempt, nextAttempt)) return;

        try
        {
            _cocos2dxActivity.runOnUiThread(() ->
            {
                // Checked again on the UI thread, since a stop or a newer start may have run
                // between posting and running.
                if (playbackAttempt.get() != nextAttempt) return;

                try
                {
                    // If the surface is not ready yet, the caller gets an error and no retry is
                    // queued.
                    if (textureView == null || liveSurface == null)
                    {
                        ZenvaNor.ReturnCallerError(cbSn, new Object[]{"TextureView未初始化，请等待界面准备完成"});
                        return;
                    }

                    // playStatus stays false until onPrepared, so frames are not captured during
                    // setup. The size and timestamp are reset so the first good frame re-announces
                    // its size.
                    playStatus = false;
                    releasePlaybackLoudness();
                    frameWidth = 0;
                    frameHeight = 0;
                    lastFrameCaptureMs = 0L;
                    // One player object is reused: reset returns it to the idle state so that new
                    // options and a new data source can be set.
                    if (livePlayer == null)
                    {
                        livePlayer = new IjkMediaPlayer();
                        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
                    }
                    else
                    {
                        livePlayer.reset();
                    }

                    livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 0);
                    livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                    livePlayer.setVolume(1.0f, 1.0f);
                    livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);

                    // Recorded playback only turns off auto-start and sets rw_timeout to
                    // 30,000,000 µs, which is 30 s. Live playback sets a 10 s timeout, a 256 KiB
                    // probe size and an 8 MiB buffer. In both cases start-on-prepared is 0, so
                    // playback begins only from the prepared listener.
                    if (recordPlayback)
                    {
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", 30000000);
                    }
                    else
                    {
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtmp_live", "live");
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtmp_buffer", 0);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", 0);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 256 * 1024);
                        // After a video-track re-probe, the analysis time doubles from 0.5 s to 1
                        // s.
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", videoProbeRetryCount > 0 ? 1000000 : 500000);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fpsprobesize", 0);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 8 * 1024 * 1024);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "fast", 1);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8);
                        livePlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
                    }

                    livePlayer.setSurface(liveSurface);
                    livePlayer.setDataSource(playUrl);

                    // Prepared callbacks from an older generation or another player are ignored. A
                    // live stream with no selected video track is prepared once more after 250 ms
                    // with the longer analysis time. If the track is still missing, playback
                    // starts anyway.
                    livePlayer.setOnPreparedListener(mp ->
                    {
                        if (playbackAttempt.get() != nextAttempt || mp != livePlayer)
                        {
                            return;
                        }

                        if (!recordPlayback && livePlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) < 0
                                && videoProbeRetryCount < MAX_VIDEO_PROBE_RETRIES)
                        {
                            videoProbeRetryCount++;
                            retryHandler.postDelayed(() -> startPlayback(nextAttempt), VIDEO_PROBE_RETRY_DELAY_MS);
                            return;
                        }

                        if (!recordPlayback)
                        {
                            enablePlaybackLoudness(livePlayer);
                        }
                        // A successful prepare clears the exception retry count, so the 6-retry
                        // limit applies per failed stretch.
                        currentRetryCount = 0;
                        livePlayer.start();
                        playStatus = true;
                        // The caller's success is sent once the player has started, not when
                        // createPlayer returns.
                        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
                    });

                    // 错误回调
                    livePlayer.setOnErrorListener((mp, what, extra) ->
                    {
                        // Returning true marks each error as handled, including errors from stale
                        // players, which are otherwise ignored.
                        if (playbackAttempt.get() != nextAttempt || mp != livePlayer) return true;

                        if (!streamFailedNotified)
                        {
                            streamErrorRetryCount++;
                            Log.e(TAG, "onError: what=" + what + ", extra=" + extra + ", count=" + streamErrorRetryCount + "/" + MAX_STREAM_ERROR_COUNT);

                            // With the limit at 2, the first error queues a restart after 2 s and
                            // the second reports failure. A frame drawn between them sets the
                            // count back to 0, which restarts the sequence.
                            if (streamErrorRetryCount < MAX_STREAM_ERROR_COUNT)
                            {
                                // Clears queued retries first so that at most one restart is
                                // pending.
                                retryHandler.removeCallbacksAndMessages(null);
                                retryHandler.postDelayed(() -> startPlayback(nextAttempt), BASE_RETRY_DELAY_MS);
                                return true;
                            }

                            String errorMsg;
                            switch (what)
                            {
                                case IMediaPlayer.MEDIA_ERROR_IO:
                                    errorMsg = "网络错误(-1004): RTMP连接中断";
                                    break;
                                case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                    errorMsg = "连接超时(-110): RTMP服务器无响应";
                                    break;
                                case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                                    errorMsg = "RTMP连接失败(-10000): 无法连接到流媒体服务器";
                                    break;
                                case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                    errorMsg = "服务器错误(-10001): RTMP服务器断开";
                                    break;
                                default:
                                    errorMsg = String.format("RTMP播放错误: what=%d, extra=%d", what, extra);
                                    break;
                            }

                            // Marks the failure, stops frame capture and cancels retries before
                            // sending both the failure event and the caller's error.
                            streamFailedNotified = true;
                            playStatus = false;
                            retryHandler.removeCallbacksAndMessages(null);

                            ZenvaNor.OnEvent("DJLock", "CAMERA_ON_STREAM_FAILED", new Object[]{});
                            ZenvaNor.ReturnCallerError(cbSn, new Object[]{errorMsg});
                        }
                        return true;
                    });

                    // Preparation runs asynchronously; its outcome arrives only through the two
                    // listeners above.
                    livePlayer.prepareAsync();

                }
                catch (Exception e)
                {
                    // Setup exceptions are retried up to MAX_RETRY_COUNT times, 2 s apart, using
                    // the same callback serial. After that the caller receives the exception
                    // message.
                    if (playbackAttempt.get() != nextAttempt)
                    {
                        return;
                    }

                    // 捕获异常也触发重试
                    if (currentRetryCount < MAX_RETRY_COUNT)
                    {
                        currentRetryCount++;
                        retryHandler.postDelayed(() -> startPlayback(nextAttempt), BASE_RETRY_DELAY_MS);
                    }
                    else
                    {
                        ZenvaNor.ReturnCallerError(cbSn, new Object[]{"创建RTMP播放器失败: " + e.getMessage()});
                    }
                }
            });

        }
        catch (Exception e)
        {
            // Reached only if posting to the UI thread throws; this also applies only to the
            // current generation.
            if (playbackAttempt.get() != nextAttempt)
            {
                return;
            }
            ZenvaNor.ReturnCallerError(cbSn, new Object[]{"初始化失败: "+e.getMessage()});
        }
    }

    /**
     * Shares a lock with releasePlaybackLoudness and always drops any previous enhancer first. It
     * skips invalid audio sessions and undoes a failed enable. In every failure path the original
     * audio stays unchanged.
     */
    private synchronized void enablePlaybackLoudness(IjkMediaPlayer player)
    {
        releasePlaybackLoudness();
        try
        {
            int audioSessionId = player.getAudioSessionId();
            if (audioSessionId <= 0)
            {
                Log.w(TAG, "Skip playback loudness: invalid audio session " + audioSessionId);
                return;
            }

            playbackLoudness = new LoudnessEnhancer(audioSessionId);
            playbackLoudness.setTargetGain(LIVE_AUDIO_GAIN_MB);
            if (playbackLoudness.setEnabled(true) != LoudnessEnhancer.SUCCESS)
            {
                releasePlaybackLoudness();
                Log.w(TAG, "Unable to enable playback loudness");
                return;
            }

            Log.i(TAG, "Playback loudness enabled: session=" + audioSessionId + ", gainMb=" + LIVE_AUDIO_GAIN_MB);
        }
        catch (RuntimeException e)
        {
            releasePlaybackLoudness();
            Log.w(TAG, "Playback loudness unavailable; keeping original audio", e);
        }
    }

    /**
     * The field is cleared in finally, so a failing release never leaves a stale enhancer behind.
     */
    private synchronized void releasePlaybackLoudness()
    {
        if (playbackLoudness == null)
        {
            return;
        }

        try
        {
            playbackLoudness.release();
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "Unable to release playback loudness", e);
        }
        finally
        {
            playbackLoudness = null;
        }
    }

    public void stopPlayer(int cbSn)
    {
        // The counter is bumped first, so every queued retry and every listener of the current
        // player turns stale. Clearing the URL makes any later plain startPlayback return early.
        final long attempt = playbackAttempt.incrementAndGet();

        currentPlayUrl = null;
        playStatus = false;
        streamFailedNotified = false;
        currentRetryCount = 0;
        videoProbeRetryCount = 0;
        streamErrorRetryCount = 0;

        if (retryHandler != null)
        {
            retryHandler.removeCallbacksAndMessages(null);
        }

        _cocos2dxActivity.runOnUiThread(() ->
        {
            // Teardown is skipped if a newer start has claimed a generation since then, so a quick
            // createPlayer is not stopped. The caller gets success either way. The cached bitmap
            // is kept for the next stream.
            if (playbackAttempt.get() == attempt)
            {
                releasePlaybackLoudness();
                mCachedRgbaBuffer = null;
                mCachedRgbaBytes = null;
                frameWidth = 0;
                frameHeight = 0;
                if (livePlayer != null)
                {
                    livePlayer.stop();
                    livePlayer.reset();
                }
            }
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{});
        });
    }

    /**
     * On the UI thread, a publisher that already exists is stopped and reused, and otherwise one
     * is created before publishing the new stream id. The outer catch covers only a failure to
     * post.
     */
    public void startAudioStream(int cbSn, String streamId)
    {
        try
        {
            _cocos2dxActivity.runOnUiThread(() -> {

                try
                {
                    if(audioPublisher == null){
                        audioPublisher = new SrsPublisher();
                    }else{
                        audioPublisher.stopPublish();
                    }
                    audioPublisher.startPublish(streamId);
                    ZenvaNor.ReturnCallerSuccess(cbSn,new Object[]{});
                }catch(Exception e)
                {
                    ZenvaNor.ReturnCallerError(cbSn,new Object[]{"启动音频推流失败: "+e.getMessage()});
                }

            });
        }
        catch(Exception e)
        {
            ZenvaNor.ReturnCallerError(cbSn,new Object[]{"初始化推流失败: "+e.getMessage()});
        }
    }

    /**
     * The publisher object is kept after stopping, so the next startAudioStream reuses it.
     */
    public void stopAudioStream(int cbSn)
    {
        _cocos2dxActivity.runOnUiThread(() -> {
            if(audioPublisher!=null)
            {
                // Runs on the UI thread, after any start task queued before it.
                audioPublisher.stopPublish();
            }
            ZenvaNor.ReturnCallerSuccess(cbSn,new Object[]{});
        });
    }
}
