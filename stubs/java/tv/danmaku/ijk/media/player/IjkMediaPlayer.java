/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, native FFmpeg libraries,
 * not served by a registry), with the members the app calls. Like the other player stand-ins it
 * decodes nothing: prepareAsync connects to the stream server named by the data source (an error
 * MEDIA_ERROR_IO when that fails) and reports prepared; while started it posts an empty frame to
 * its surface about every 100 ms. Listeners are called on the main looper, as ijkplayer does.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_SILENT = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private Surface surface;
    private String dataSource;
    private volatile Socket stream;
    private volatile boolean playing;
    private Thread renderer;

    /**
     * The body is empty in this stub, so the level is dropped; ijkplayer sets the log level of its
     * native layer.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * Options of either kind are only kept in the map here and are cleared by reset; nothing reads
     * them, whereas ijkplayer hands them to its native FFmpeg player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /**
     * The volume is ignored in this stub, unlike ijkplayer, which applies it to its audio output.
     */
    public void setVolume(float left, float right) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void prepareAsync() {
        final String source = dataSource;
        new Thread(() -> {
            Socket s = new Socket();
            try {
                Uri uri = Uri.parse(source);
                int port = uri.getPort() > 0 ? uri.getPort() : 1935;
                s.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                stream = s;
                handler.post(() -> {
                    if (onPreparedListener != null && source.equals(dataSource)) onPreparedListener.onPrepared(this);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (onErrorListener != null && source.equals(dataSource)) onErrorListener.onError(this, MEDIA_ERROR_IO, 0);
                });
            }
        }, "ijk-prepare").start();
    }

    /** The stream's tracks: video is track 0, audio track 1. */
    public int getSelectedTrack(int trackType) {
        if (stream == null) return -1;
        return trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO ? 0 : 1;
    }

    /**
     * This stub always gives 0, whereas ijkplayer returns the id from its native audio output.
     */
    public int getAudioSessionId() {
        return 0;
    }

    public void start() {
        if (playing) return;
        playing = true;
        final Surface target = surface;
        renderer = new Thread(() -> {
            while (playing) {
                try {
                    if (target != null && target.isValid()) {
                        Canvas canvas = target.lockCanvas(null);
                        target.unlockCanvasAndPost(canvas);
                    }
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
            }
        }, "ijk-render");
        renderer.start();
    }

    public void stop() {
        playing = false;
        Socket s = stream;
        stream = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void reset() {
        stop();
        dataSource = null;
        options.clear();
    }
}
