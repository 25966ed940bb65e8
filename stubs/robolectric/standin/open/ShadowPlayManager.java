/*
 * Stand-in for the camera player of the SDK's native libraries (libOpenSDK with RtspStream,
 * DHHTTPStream, HlsStream; not part of the project) behind com.open.common.play.PlayManager: a
 * device and renderer that is not rebuilt. It takes the PlayerParams JSON it is handed (printed as
 * "player <- <className> <URL>"), and when asked to play it reports the play begun to the
 * IPlayListener of the player, with the "context" of that JSON, from a thread of its own, as the
 * library does, and then, while it plays, draws a frame a second on the texture of the Surface it
 * renders to (standin.lorreno.ShadowPlayWindow.draw's grey picture: nothing is decoded), which the renderer stand-in hwui.ShadowTextureView
 * shows. Audio is a switch; a recording, while a stream plays, is a file at the path given that holds
 * an MP4 file-type box and is closed by stopRecord.
 */
package standin.open;

import android.view.Surface;

import com.open.common.play.IPlayListener;
import com.open.common.play.PlayManager;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.lorreno.ShadowPlayWindow;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = PlayManager.class, isInAndroidSdk = false)
public class ShadowPlayManager {
    static final AtomicLong handles = new AtomicLong(0x7000);
    static final Map<Long, Player> players = new ConcurrentHashMap<>();
    /** An MP4 file-type box ("ftyp", brand isom). */
    static final byte[] FTYP = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    static class Player {
        IPlayListener listener;
        Object surface;
        String params;
        volatile boolean playing;
        volatile int generation;
        boolean audio;
        FileOutputStream record;
    }

    static Player player(long h) {
        return players.get(h);
    }

    @Implementation
    protected static long createObject() {
        long h = handles.incrementAndGet();
        players.put(h, new Player());
        return h;
    }

    @Implementation
    protected static void destroyObject(long h) {
        Player player = players.remove(h);
        if (player != null) player.playing = false;
    }

    @Implementation
    protected static void setPlayerListener(Object obj, long h) { player(h).listener = (IPlayListener) obj; }

    @Implementation
    protected static void setSurfaceView(Object obj, long h) { player(h).surface = obj; }

    @Implementation
    protected static void createPlayer(String params, long h) {
        player(h).params = params;
        try {
            JSONObject json = new JSONObject(params);
            String cls = json.getString("className");
            JSONObject camera = json.getJSONObject(cls);
            System.out.println("player <- " + cls + " " + camera.optString("httpURL", camera.optString("rtspURL")));
        } catch (Exception e) {
            System.out.println("player <- " + params);
        }
    }

    @Implementation
    protected static int play(long h) {
        begin(player(h));
        return 0;
    }

    @Implementation
    protected static void playAsync(long h) { begin(player(h)); }

    static void begin(Player player) {
        String context;
        try {
            context = new JSONObject(player.params).getString("context");
        } catch (Exception e) {
            context = "";
        }
        final String ctx = context;
        player.playing = true;
        final int generation = ++player.generation;
        new Thread(() -> {
            if (player.listener != null && player.playing) player.listener.onPlayBegan(ctx);
            while (player.playing && player.generation == generation) {
                frame(player);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "player").start();
    }

    /** The frame drawn on the texture of the player's Surface (the renderer shows it and tells the view's listener). */
    static void frame(Player player) {
        if (player.surface instanceof Surface) ShadowPlayWindow.draw(shadowOf((Surface) player.surface).getSurfaceTexture());
    }

    @Implementation
    protected static int stop(long h) {
        player(h).playing = false;
        return 0;
    }

    @Implementation
    protected static void stopAsync(long h) { player(h).playing = false; }

    @Implementation
    protected static void stopAsyncEx(boolean cleanScreen, long h) { player(h).playing = false; }

    @Implementation
    protected static boolean isStreamPlayed(long h) { return player(h).playing; }

    @Implementation
    protected static int playAudio(long h) {
        player(h).audio = true;
        return 0;
    }

    @Implementation
    protected static int stopAudio(long h) {
        player(h).audio = false;
        return 0;
    }

    @Implementation
    protected static int startRecord(String fileName, int recordType, long fileSize, int flag, long h) {
        Player player = player(h);
        if (!player.playing || player.record != null) return -1;
        try {
            player.record = new FileOutputStream(fileName);
            player.record.write(FTYP);
            return 0;
        } catch (Exception e) {
            player.record = null;
            return -1;
        }
    }

    @Implementation
    protected static boolean isRecording(long h) { return player(h).record != null; }

    @Implementation
    protected static int stopRecord(long h) {
        Player player = player(h);
        if (player.record == null) return -1;
        try {
            player.record.close();
        } catch (Exception ignored) {
        }
        player.record = null;
        return 0;
    }
}
