/*
 * Stand-in for the camera player of the LeCheng SDK's native library (not part of the project)
 * behind com.lorreno.common.play.PlayWindow: a device and renderer that is not rebuilt. It takes the
 * PlayerParam JSON it is handed (printed as "player <- <className> <url>"), reports the play begun
 * to the IPlayListener set on it with the JSON's "context", from a thread of its own, and then, while
 * it plays, draws a frame a second on its TextureView's texture (a grey picture: nothing is
 * decoded), which the renderer stand-in shows; record streams also report their play time.
 * Audio is a switch; a snapshot is a JPEG of the frame; a recording is a file at the path given that
 * holds an MP4 file-type box.
 */
package standin.lorreno;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.lorreno.common.play.IPlayListener;
import com.lorreno.common.play.PlayWindow;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import hwui.ShadowTextureView;

@Implements(value = PlayWindow.class, isInAndroidSdk = false)
public class ShadowPlayWindow {
    static final AtomicLong handles = new AtomicLong(0x9000);
    /** The players by handle (a test reaches a player's listener here). */
    public static final Map<Long, Player> players = new ConcurrentHashMap<>();
    /** An MP4 file-type box ("ftyp", brand isom). */
    static final byte[] FTYP = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    /** The picture the player draws: it decodes nothing. */
    static final int FRAME = Color.rgb(128, 128, 128);

    public static class Player {
        public IPlayListener listener;
        TextureView view;
        public String context = "";
        boolean record;
        long time;
        public volatile boolean playing;
        volatile boolean paused;
        volatile int generation;
        boolean audio;
        int speed = 1;
        FileOutputStream recording;
    }

    static Player player(long h) {
        Player player = players.get(h);
        return player != null ? player : new Player();
    }

    @Implementation
    protected static long createPlayer() {
        long h = handles.incrementAndGet();
        players.put(h, new Player());
        return h;
    }

    @Implementation
    protected static void destroyPlayer(long h) {
        Player player = players.remove(h);
        if (player != null) player.playing = false;
    }

    @Implementation
    protected static void setSurfaceView(Object view, int width, int height, long h) {
        if (view != null) player(h).view = (TextureView) view;
    }

    @Implementation
    protected static void setPlayerListener(Object listener, long h) {
        player(h).listener = (IPlayListener) listener;
    }

    @Implementation
    protected static void setAudioCallback(Object callback, long h) {
    }

    @Implementation
    protected static int play(String params, long h) {
        begin(player(h), params);
        return 0;
    }

    @Implementation
    protected static void playAsync(String params, long h) {
        begin(player(h), params);
    }

    static void begin(Player player, String params) {
        String url = "";
        try {
            JSONObject json = new JSONObject(params);
            String cls = json.getString("className");
            JSONObject camera = json.getJSONObject(cls);
            url = camera.optString("url", camera.optString("filePath"));
            player.context = json.optString("context");
            player.record = cls.contains("PB");
            player.time = camera.optLong("beginTime", System.currentTimeMillis() / 1000);
            System.out.println("player <- " + cls + " " + url);
        } catch (Exception e) {
            System.out.println("player <- " + params);
        }
        player.playing = true;
        player.paused = false;
        final int generation = ++player.generation;
        new Thread(() -> {
            if (player.listener != null && player.playing) player.listener.onPlayBegan(player.context);
            while (player.playing && player.generation == generation) {
                if (!player.paused) {
                    frame(player);
                    if (player.record && player.listener != null) {
                        player.time += player.speed;
                        player.listener.onPlayerTime(player.context, player.time);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "player").start();
    }

    /** The frame drawn on the view's texture (the renderer shows it and tells the view's listener). */
    static void frame(Player player) {
        TextureView view = player.view;
        if (view == null || !player.playing || view.getSurfaceTexture() == null) return;
        draw(view.getSurfaceTexture());
    }

    /** The player stand-ins' frame: the grey picture drawn on the texture. */
    public static void draw(SurfaceTexture texture) {
        int[] picture = new int[16 * 9];
        Arrays.fill(picture, FRAME);
        ShadowTextureView.post(texture, picture, 16, 9);
    }

    @Implementation
    protected static int stop(long h) {
        player(h).playing = false;
        return 0;
    }

    @Implementation
    protected static void stopAsync(boolean keepLastFrame, long h) {
        player(h).playing = false;
    }

    @Implementation
    protected static int pause(long h) {
        player(h).paused = true;
        return 0;
    }

    @Implementation
    protected static int resume(long h) {
        player(h).paused = false;
        return 0;
    }

    @Implementation
    protected static int seek(long seconds, long h) {
        player(h).time = seconds;
        return 0;
    }

    @Implementation
    protected static void setPlaySpeed(int speed, long h) {
        player(h).speed = speed;
        System.out.println("player <- speed " + speed);
    }

    @Implementation
    protected static int playAudio(long h) {
        Player player = player(h);
        if (!player.playing) return -1;
        player.audio = true;
        return 0;
    }

    @Implementation
    protected static int stopAudio(long h) {
        player(h).audio = false;
        return 0;
    }

    @Implementation
    protected static int snapPic(String filePath, long h) {
        Player player = player(h);
        if (!player.playing || player.view == null || player.view.getWidth() <= 0) return -1;
        Bitmap bitmap = Bitmap.createBitmap(player.view.getWidth(), player.view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static int startRecord(String filePath, int recordType, long spaceRemain, long h) {
        Player player = player(h);
        if (!player.playing || player.recording != null) return -1;
        try {
            player.recording = new FileOutputStream(filePath);
            player.recording.write(FTYP);
            return 0;
        } catch (Exception e) {
            player.recording = null;
            return -1;
        }
    }

    @Implementation
    protected static int stopRecord(long h) {
        Player player = player(h);
        if (player.recording == null) return -1;
        try {
            player.recording.close();
        } catch (Exception ignored) {
        }
        player.recording = null;
        return 0;
    }

    @Implementation
    protected static boolean isRecording(long h) {
        return player(h).recording != null;
    }

    @Implementation
    protected static void setStreamCallback(int streamType, long h) {
    }

    @Implementation
    protected static boolean setSEnhanceMode(int mode, long h) {
        return true;
    }

    @Implementation
    protected static void cleanScreen(int r, int g, int b, int a, long h) {
    }
}
