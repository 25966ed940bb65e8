/*
 * Stand-in for the two-way talk of the LeCheng SDK's native library (not part of the project)
 * behind com.lorreno.opensdk.media.LCOpenSDK_Talk: a device that is not rebuilt. It takes the
 * talker JSON (printed as "talker <- <className> <url>"); startTalk connects and, from a thread of
 * its own, reports the talk link up, onTalkResult("4", 0), and onTalkBegan, when the phone lets the
 * app use the microphone (RECORD_AUDIO), else onTalkResult("0", 0). No sound is carried.
 */
package standin.lorreno;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lorreno.opensdk.media.LCOpenSDK_Talk;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = LCOpenSDK_Talk.class, isInAndroidSdk = false)
public class ShadowLCOpenSDK_Talk {
    static final AtomicLong handles = new AtomicLong(0xA000);
    static final Map<Long, Talker> talkers = new ConcurrentHashMap<>();

    static class Talker {
        volatile LCOpenSDK_TalkerListener listener;
        volatile boolean talking;
    }

    @Implementation
    protected static long createTalker(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String cls = json.getString("className");
            System.out.println("talker <- " + cls + " " + json.getJSONObject(cls).optString("url"));
        } catch (Exception e) {
            System.out.println("talker <- " + params);
        }
        long h = handles.incrementAndGet();
        talkers.put(h, new Talker());
        return h;
    }

    @Implementation
    protected static void setTalkerListener(long h, Object listener) {
        Talker talker = talkers.get(h);
        if (talker != null) talker.listener = (LCOpenSDK_TalkerListener) listener;
    }

    @Implementation
    protected static int startTalk(long h) {
        Talker talker = talkers.get(h);
        if (talker == null) return -1;
        talker.talking = true;
        boolean mic = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        new Thread(() -> {
            LCOpenSDK_TalkerListener l = talker.listener;
            if (l == null || !talker.talking) return;
            if (mic) {
                l.onTalkResult("4", 0);
                l.onTalkBegan();
            } else {
                l.onTalkResult("0", 0);
            }
        }, "talker").start();
        return 0;
    }

    @Implementation
    protected static void stopTalker(long h) {
        Talker talker = talkers.get(h);
        if (talker != null) talker.talking = false;
    }

    @Implementation
    protected static void destroyTalker(long h) {
        talkers.remove(h);
    }
}
