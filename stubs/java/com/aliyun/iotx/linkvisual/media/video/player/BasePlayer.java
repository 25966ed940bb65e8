/*
 * Stand-in for the video SDK's player (com.aliyun.iotx.linkvisual, not served by any registry), a
 * device and renderer that are not rebuilt. prepare asks the cloud for the stream of the data
 * source (the answer's "duration" in ms for a recording) and reports prepared, or the cloud's code
 * as the error's code and sub-code; start plays: the position runs on the wall clock, and once a
 * second it "renders" a frame, that is, it tells the TextureView's listener that its texture was
 * updated (no video is decoded). A recording ends at its duration. States: 1 idle, 2 buffering,
 * 3 ready, 4 ended. Listener calls come on the main thread.
 */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;

import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BasePlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    static final long FRAME_MS = 1000;
    private static final ScheduledExecutorService sClock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PlayerClock");
        t.setDaemon(true);
        return t;
    });

    protected final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private PlayerStoppedDrawingMode stoppedDrawingMode = PlayerStoppedDrawingMode.ALWAYS_BLACK;
    private float volume = 1f;
    private int state = STATE_IDLE;
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameRendered;
    private long duration;
    private long position;
    private long playingSince;
    private long pendingSeek = -1;
    private ScheduledFuture<?> frames;

    protected BasePlayer(Context context) {
        this.context = context;
    }

    /** The cloud request that gives the stream of the data source, or null when none is set. */
    protected abstract IoTRequest sourceRequest();

    public void setTextureView(TextureView view) {
        textureView = view;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) {
        onPlayerStateChangedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener l) {
        onRenderedFirstFrameListener = l;
    }

    /**
     * The mode is only stored and never read, so stopping draws nothing in this stub; the SDK's
     * player keeps the last frame or turns the view black as the mode says.
     */
    public void setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode mode) {
        stoppedDrawingMode = mode;
    }

    /**
     * The volume is only stored and never read, so in this stub it changes nothing, since no sound
     * is played; a real player applies it to the stream's audio.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void prepare() {
        IoTRequest request = sourceRequest();
        if (request == null) {
            error(new PlayerException(-1, -1, "no data source"));
            return;
        }
        halt();
        prepared = false;
        final int gen = ++generation;
        setState(STATE_BUFFERING);
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                error(new PlayerException(-1, -1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() != 200) {
                    error(new PlayerException(response.getCode(), response.getCode(), response.getLocalizedMsg()));
                    return;
                }
                synchronized (BasePlayer.this) {
                    if (gen != generation) return;
                    duration = response.getData() instanceof JSONObject ? ((JSONObject) response.getData()).optLong("duration") : 0;
                    prepared = true;
                }
                main.post(() -> {
                    if (onPreparedListener != null) onPreparedListener.onPrepared();
                });
            }
        });
    }

    public synchronized void start() {
        if (!prepared || playing) return;
        if (pendingSeek >= 0) {
            position = clamp(pendingSeek);
            pendingSeek = -1;
        }
        playing = true;
        playingSince = System.currentTimeMillis();
        setState(STATE_READY);
        frames = sClock.scheduleAtFixedRate(() -> main.post(this::renderFrame), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void pause() {
        halt();
    }

    public synchronized void stop() {
        halt();
        prepared = false;
        generation++;
        position = 0;
        firstFrameRendered = false;
        setState(STATE_IDLE);
    }

    public synchronized void seekTo(long ms) {
        if (!prepared) {
            pendingSeek = ms;
            return;
        }
        position = clamp(ms);
        playingSince = System.currentTimeMillis();
    }

    public synchronized long getCurrentPosition() {
        return playing ? clamp(position + System.currentTimeMillis() - playingSince) : position;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized int getPlayState() {
        return state;
    }

    private long clamp(long ms) {
        return duration > 0 ? Math.max(0, Math.min(ms, duration)) : Math.max(0, ms);
    }

    private void halt() {
        if (playing) position = getCurrentPosition();
        playing = false;
        if (frames != null) frames.cancel(false);
        frames = null;
    }

    private void renderFrame() {
        synchronized (this) {
            if (!playing) return;
            if (duration > 0 && getCurrentPosition() >= duration) {
                halt();
                setState(STATE_ENDED);
                if (onCompletionListener != null) main.post(() -> onCompletionListener.onCompletion());
                return;
            }
        }
        TextureView view = textureView;
        if (view != null && view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureUpdated(view.getSurfaceTexture());
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (onRenderedFirstFrameListener != null) onRenderedFirstFrameListener.onRenderedFirstFrame();
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        main.post(() -> {
            if (onPlayerStateChangedListener != null) onPlayerStateChangedListener.onPlayerStateChange(newState);
        });
    }

    private void error(PlayerException e) {
        main.post(() -> {
            if (onErrorListener != null) onErrorListener.onError(e);
        });
    }
}
