/*
 * Drives the camera manager module through the engine bridge, with a media store provider, a local
 * stream server and an encrypting shadow in place of the device services. setUp builds the
 * activity, clears the manager singleton and the bridge's method table so each test gets a new
 * manager, and starts the stream server whose port goes into the play info. Tests see results in
 * two ways: call waits for the answer with its serial, and events filters the OnCallerEvent
 * records in ShadowJNIStub.calls by key from a given index. A camera key must be set up with
 * prepare before it can be played, recorded or talked to, and tearDown stops any play so frames
 * don't leak into the next test.
 */
package com.zenvanor.modules;

import android.Manifest;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.ViewGroup;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.android.MediaStoreProvider;
import standin.open.ShadowDecrypter;
import standin.open.StreamServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBMDoLynkMgrTest {
    mslict activity;
    int port;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(mslict.class).setup().get();
        // Without a null singleton a later test would reuse the manager, cameras and play state of
        // an earlier one.
        ReflectionHelpers.setStaticField(LBMDoLynkMgr.class, "s_instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ZenvaNor.class, "s_clsMethodSet")).clear();
        port = StreamServer.start(0);
        // Requests from an earlier test are dropped so index 0 is this test's first request.
        StreamServer.requests.clear();
    }

    /** Stops the play a test leaves running, so that its frames reach no later test. */
    @After
    public void tearDown() throws Exception {
        // Stopping is sent even when nothing plays; the settle lets the stop finish on the looper.
        call("videoControl", 99, "cam1", false, map());
        AppStart.settle(100);
    }

    /** The encrypted play info of device ABC123 whose stream entry is the stand-in server. */
    String playInfo(String ability) {
        // The device id is the key passed to encrypt, so decrypting with another id yields an
        // empty string, as the decrypt test shows.
        return ShadowDecrypter.encrypt("{\"deviceId\":\"ABC123\",\"userToken\":\"t\",\"ability\":\"" + ability
                + "\",\"sourceType\":\"paas\",\"devLoginName\":\"admin\",\"devLoginPassword\":\"pw\",\"p2pPort\":\"\","
                + "\"streamInfo\":{\"streamEntryAddr\":\"http://127.0.0.1:" + port + "\"}}", "ABC123");
    }

    static Object[] call(String method, int sn, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        Object[] r = ZenvaNor.callFunction("LBMDoLynkMgr", method, sn, args);
        // Serial -1 is a synchronous call, so its result is returned without waiting for an
        // answer.
        if (sn == -1) return r;
        Object[] c = AppStart.awaitAnswer(sn, before, 3000);
        // Any answer kind is unwrapped here, so failures such as "Camera not found" come back as
        // result arrays instead of failing the test.
        if (c != null) return (Object[]) c[2];
        throw new AssertionError("no answer to " + method);
    }

    /** The params of the engine events with this key since call number from. */
    static List<Object[]> events(String key, int from) {
        List<Object[]> r = new ArrayList<>();
        for (int i = from; i < ShadowJNIStub.calls.size(); i++) {
            Object[] c = ShadowJNIStub.calls.get(i);
            // Element 2 of an event record is its key and element 3 its parameter array.
            if (c[0].equals("OnCallerEvent") && c[2].equals(key)) r.add((Object[]) c[3]);
        }
        return r;
    }

    static void waitFor(int n, String key, int from) throws Exception {
        // Waits at most 150 times 20 ms, about three seconds; callers then assert on what arrived.
        for (int i = 0; i < 150 && events(key, from).size() < n; i++) AppStart.settle(20);
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Arguments are key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    void prepare() throws Exception {
        assertArrayEquals(new Object[]{true}, call("prepare", 2, "cam1", 16.0, 9.0));
        // Lets the camera view that prepare creates be attached before a test looks at it or
        // plays.
        AppStart.settle(100);
    }

    /** Plays cam1 and waits for CAMERA_PlayStatus true. */
    void play(double channel, double nightMode) throws Exception {
        int before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("videoControl", 3, "cam1", true,
                map("playInfo", playInfo("RTSV1"), "deviceId", "ABC123", "channel", channel, "nightMode", nightMode)));
        waitFor(1, "CAMERA_PlayStatus", before);
        // The first play status after the request must be true, meaning the stream started.
        assertArrayEquals(new Object[]{true}, events("CAMERA_PlayStatus", before).get(0));
    }

    @Test
    public void setUpMakesOneCameraViewPerKey() throws Exception {
        assertArrayEquals(new Object[]{true}, call("initialize", 1, "k", "s", "t", "env"));
        prepare();
        prepare();
        ViewGroup content = activity.getContentView();
        int views = 0;
        // Only TextureView children are counted; two prepares of the same key leave one view.
        for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof TextureView) views++;
        assertEquals(1, views);
        assertEquals("Camera not found: cam2", call("videoControl", 4, "cam2", true, map())[1]);
    }

    @Test
    public void liveViewPlaysTheStreamTheServerNamesUntilStopped() throws Exception {
        prepare();
        play(2.0, 1.0);
        String request = StreamServer.requests.get(0);
        // The play request names device and channel as ABC123-2, taken from deviceId and channel
        // 2.0.
        assertTrue(request, request.startsWith("POST /media/delivery/real/channels/ABC123-2 "));
        assertTrue(request, request.contains("\"videoStream\":\"extra1\"") && request.contains("\"scheme\":\"RTSV1\""));
        // the player's frames reach the engine as JPEG pictures of the view
        waitFor(1, "DOLYNK_CAMERA_ON_TEXTURE_UPDATE", 0);
        Object[] frame = events("DOLYNK_CAMERA_ON_TEXTURE_UPDATE", 0).get(0);
        assertEquals("jpeg", frame[0]);
        byte[] jpeg = (byte[]) frame[1];
        // The pixel's low byte must be 128 within 2, which allows for JPEG loss.
        assertEquals(128, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(1, 1) & 0xff, 2);
        // a device status that the camera ignores leaves the play and its frames going
        Object camera = ((Map<?, ?>) ReflectionHelpers.getField(LBMDoLynkMgr.getInstance(), "cameras")).get("cam1");
        int status = ShadowJNIStub.calls.size();
        // The player result is fed in directly by reflection, with status "1000" and type 5, to
        // check the camera ignores it.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(camera, "mPlayWin"), "onPlayerResult",
                ReflectionHelpers.ClassParameter.from(String.class, "1000"), ReflectionHelpers.ClassParameter.from(int.class, 5));
        waitFor(1, "DOLYNK_CAMERA_ON_TEXTURE_UPDATE", status);
        assertTrue(!events("DOLYNK_CAMERA_ON_TEXTURE_UPDATE", status).isEmpty());
        assertEquals(0, events("CAMERA_PlayStatus", status).size());

        int before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("videoControl", 5, "cam1", false, map()));
        assertArrayEquals(new Object[]{false}, events("CAMERA_PlayStatus", before).get(0));
        // Waiting 1500 ms with no frame event shows the stop halted the frames.
        AppStart.settle(1500);
        assertEquals(0, events("DOLYNK_CAMERA_ON_TEXTURE_UPDATE", before).size());
        // a play info that does not decrypt ends in the stop path, answered once
        before = ShadowJNIStub.calls.size();
        call("videoControl", 6, "cam1", true, map("playInfo", "bm90IGEgcGxheSBpbmZv", "deviceId", "ABC123"));
        waitFor(1, "CAMERA_PlayStatus", before);
        assertArrayEquals(new Object[]{false}, events("CAMERA_PlayStatus", before).get(0));
        // Only the play call's serial 6 is answered, not serial 0 or -1, so the failed decrypt
        // answers the caller once.
        assertTrue(AppStart.answered(6, before) && !AppStart.answered(0, before) && !AppStart.answered(-1, before));
    }

    @Test
    public void audioAndTalkReachTheDeviceAndATalkThatFailsIsReported() throws Exception {
        // The talk path needs the record-audio permission, granted here before the microphone is
        // turned on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prepare();
        play(0.0, 0.0);
        assertArrayEquals(new Object[]{true}, call("audioControl", 7, "cam1", true));
        int before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("microphoneControl", 8, "cam1", true, map("playInfo", playInfo("RTSV1"), "deviceId", "ABC123")));
        // Polls for the second stream request, the talk request after the play request.
        for (int i = 0; i < 100 && StreamServer.requests.size() < 2; i++) AppStart.settle(20);
        assertTrue(StreamServer.requests.get(1).startsWith("POST /media/delivery/talk/channels/ABC123-0 "));
        AppStart.settle(300);
        // A talk that starts raises no talk status event within 300 ms.
        assertEquals(0, events("CAMERA_TalkStatus", before).size());
        assertArrayEquals(new Object[]{true}, call("microphoneControl", 9, "cam1", false, map()));

        before = ShadowJNIStub.calls.size();
        call("microphoneControl", 10, "cam1", true, map("playInfo", "bm90IGEgcGxheSBpbmZv", "deviceId", "ABC123"));
        waitFor(1, "CAMERA_TalkStatus", before);
        assertArrayEquals(new Object[]{false}, events("CAMERA_TalkStatus", before).get(0));
    }

    @Test
    public void aRecordingOfTheLiveViewLandsInMovies() throws Exception {
        prepare();
        // Recording before any play is refused with false.
        assertArrayEquals(new Object[]{false}, call("recordVideo", 11, "cam1", true));
        play(0.0, 0.0);
        assertArrayEquals(new Object[]{true}, call("recordVideo", 12, "cam1", true));
        assertArrayEquals(new Object[]{true}, call("recordVideo", 13, "cam1", false));
        File[] movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, movies.length);
        assertTrue(movies[0].getName().endsWith(".mp4"));
        // Bytes 4 to 7 of an MP4 file are the "ftyp" box type, so this checks the saved file is an
        // MP4.
        assertEquals("ftyp", new String(Files.readAllBytes(movies[0].toPath()), 4, 4));
        // No .mp4 stays in the cache directory once the recording has landed in Movies.
        assertEquals(0, activity.getCacheDir().listFiles((d, n) -> n.endsWith(".mp4")).length);
        // stopping when nothing records answers true
        assertArrayEquals(new Object[]{true}, call("recordVideo", 14, "cam1", false));
    }

    @Test
    public void playInfoDecryptsAndTheDeviceKeyIsAes256Cbc() throws Exception {
        String clear = (String) call("sync_decryptIOTPlayInfo", -1, "ABC123", playInfo("RTSV1"))[2];
        assertTrue(clear, clear.startsWith("{\"deviceId\":\"ABC123\""));
        // The same play info decrypted under another device id gives an empty string.
        assertEquals("", call("sync_decryptIOTPlayInfo", -1, "ABC124", playInfo("RTSV1"))[2]);
        // printf ABC123 | openssl enc -aes-256-cbc -K <hex of MD5("SECRET") in upper case> -iv <hex of 86E1F18DABC69AC7> -base64
        assertArrayEquals(new Object[]{true, true, "vSWZ6rcD5KZEXavvft3o1a=="}, call("sync_getAES256DeviceKey", -1, "ABC123", "secret"));
        // A null secret answers true, false and an empty key.
        assertArrayEquals(new Object[]{true, false, ""}, call("sync_getAES256DeviceKey", -1, "ABC123", null));
    }

    @Test
    public void recordPlaybackControlsAnswerAsWritten() throws Exception {
        prepare();
        // These playback calls answer true for a known camera and "Camera not found" for an
        // unknown one.
        assertArrayEquals(new Object[]{true}, call("tfVideoControl", 15, "cam1", true, map("playInfo", "x")));
        assertArrayEquals(new Object[]{true}, call("tfAudioControl", 16, "cam1", true));
        assertArrayEquals(new Object[]{true}, call("setPlaySpeed", 17, "cam1", 2.0));
        assertArrayEquals(new Object[]{true}, call("resetLocalPlaySpeed", 18, "cam1", 1.0));
        assertArrayEquals(new Object[]{false, "Camera not found: cam9"}, call("setPlaySpeed", 19, "cam9", 2.0));
    }
}
