/*
 * Stand-in for the two-way talk of the camera SDK's native library (not part of the project)
 * behind com.open.common.talk.NativeAudioTalker: a device that is not rebuilt. It takes the
 * TalkerParams JSON (printed as "talker <- <className> <URL>"); startTalk reports the talk started
 * through the TalkerListener set on it, onTalkResult("1000", 0), from a thread of its own. Sampling
 * the microphone needs RECORD_AUDIO granted (else -1); sound and samples are not carried.
 */
package standin.open;

import android.Manifest;
import android.content.pm.PackageManager;

import com.open.common.talk.NativeAudioTalker;
import com.open.common.talk.TalkerListener;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = NativeAudioTalker.class, isInAndroidSdk = false)
public class ShadowNativeAudioTalker {
    static final AtomicLong handles = new AtomicLong(0x8000);
    static final Map<Long, Talker> talkers = new ConcurrentHashMap<>();

    static class Talker {
        TalkerListener listener;
        volatile boolean talking;
        boolean sampling;
        boolean sound;
    }

    @Implementation
    public static long createAudioTalker(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String cls = json.getString("className");
            JSONObject talker = json.getJSONObject(cls);
            System.out.println("talker <- " + cls + " " + talker.optString("httpURL", talker.optString("rtspURL")));
        } catch (Exception e) {
            System.out.println("talker <- " + params);
        }
        long h = handles.incrementAndGet();
        talkers.put(h, new Talker());
        return h;
    }

    @Implementation
    public static void destroyAudioTalker(long h) { talkers.remove(h); }

    @Implementation
    public static int setListener(long h, Object listener) {
        talkers.get(h).listener = (TalkerListener) listener;
        return 0;
    }

    @Implementation
    public static int startTalk(long h) {
        Talker talker = talkers.get(h);
        talker.talking = true;
        new Thread(() -> {
            if (talker.listener != null && talker.talking) talker.listener.onTalkResult("1000", 0);
        }, "talker").start();
        return 0;
    }

    @Implementation
    public static void stopTalk(long h) {
        Talker talker = talkers.get(h);
        talker.talking = false;
        talker.sampling = false;
        talker.sound = false;
    }

    @Implementation
    public static int startSampleAudio(long h) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        talkers.get(h).sampling = true;
        return 0;
    }

    @Implementation
    public static int stopSampleAudio(long h) {
        talkers.get(h).sampling = false;
        return 0;
    }

    @Implementation
    public static int playSound(long h) {
        talkers.get(h).sound = true;
        return 0;
    }

    @Implementation
    public static int stopSound(long h) {
        talkers.get(h).sound = false;
        return 0;
    }
}
