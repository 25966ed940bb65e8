/*
 * Tests the open SDK's stream rules against a StreamServer started on a free port for each test,
 * whose static requests list records each request it receives. info() builds a play-info JSON with
 * a chosen ability list and a stream entry pointing at that server; the playback and talk tests
 * encrypt it with ShadowDecrypter keyed by the device id, as the SDK expects. Results are posted
 * back to the main looper, so waitUntil and idle run the looper around short sleeps.
 */
package com.open.opensdk.media;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.open.opensdk.OpenSDK_EventListener;
import com.open.opensdk.OpenSDK_PlayWindow;
import com.open.opensdk.OpenSDK_Talk;
import com.open.opensdk.OpenSDK_TalkerListener;
import com.open.opensdk.OpenSDK_Utils;
import com.open.opensdk.listener.PlayerListenerAdapter;
import com.open.opensdk.params.RealTimeParams;
import com.open.opensdk.params.TalkParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.open.ShadowDecrypter;
import standin.open.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the camera jobs rest on: play-info parsing, stream URL building, replay on error, talk type. */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest {
    int port;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; the request log is static, so it is cleared
        // before every test.
        port = StreamServer.start(0);
        StreamServer.requests.clear();
    }

    String info(String ability) {
        return "{\"deviceId\":\"ABC123\",\"userToken\":\"t\",\"ability\":\"" + ability + "\",\"sourceType\":\"paas\","
                + "\"devLoginName\":\"admin\",\"devLoginPassword\":\"pw\",\"p2pPort\":\"\","
                + "\"streamInfo\":{\"streamEntryAddr\":\"http://127.0.0.1:" + port + "\"}}";
    }

    static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 150 rounds of idle(20), about three seconds, with no assert, so callers check the
        // result themselves.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) idle(20);
    }

    static void idle(long ms) throws Exception {
        // Idling both before and after the sleep also runs tasks posted while the thread slept.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playInfoParsing() {
        DevicePlayInfo info = new DevicePlayInfo();
        assertEquals(0, OpenSDK_Utils.parsePlayInfo(info, "{\"deviceId\":\"D\",\"userToken\":\"t\",\"ability\":\"RTSV1,HSEncrypt\","
                + "\"sourceType\":\"paas\",\"devLoginName\":\"a\",\"devLoginPassword\":\"p\",\"p2pPort\":\"37777\","
                + "\"streamInfo\":{\"streamEntryAddr\":\"https://h\",\"encrypt\":\"3\"}}"));
        // "paas" maps to source type 1, the ability string is split at commas, the encrypt value 3
        // is kept, a missing platForm gives -1, and a stream entry address marks a long-link
        // address.
        assertEquals(1, info.getSourceType());
        assertEquals(Arrays.asList("RTSV1", "HSEncrypt"), info.getAbilities());
        assertEquals(3, info.getEncryptType());
        assertEquals(-1, info.getPlatForm());
        assertTrue(info.isHasLongLinkAddress());

        info = new DevicePlayInfo();
        assertEquals(0, OpenSDK_Utils.parsePlayInfo(info, "{\"deviceId\":\"D\",\"userToken\":\"t\",\"ability\":\"HSEncrypt\","
                + "\"sourceType\":\"lc\",\"platForm\":\"2\",\"devLoginName\":\"a\",\"devLoginPassword\":\"p\",\"p2pPort\":\"\"}"));
        // "lc" maps to source type 3, platForm "2" becomes 2, a missing encrypt value gives 1, and
        // no streamInfo means no long-link address.
        assertEquals(3, info.getSourceType());
        assertEquals(2, info.getPlatForm());
        assertEquals(1, info.getEncryptType());
        assertFalse(info.isHasLongLinkAddress());

        // Play info with an empty ability and without userToken, the device login fields and
        // p2pPort is refused with -1.
        assertEquals(-1, OpenSDK_Utils.parsePlayInfo(new DevicePlayInfo(), "{\"deviceId\":\"D\",\"ability\":\"\",\"sourceType\":\"paas\"}"));
    }

    @Test
    public void streamUrlsComeFromTheStreamEntry() {
        GetStreamUrlTask task = new GetStreamUrlTask();
        String entry = "{\"streamEntryAddr\":\"http://127.0.0.1:" + port + "\"}";
        // The real-stream URL is the entry's host and port plus /real/<channel>.xav, returned only
        // after a POST to /media/delivery/real/channels/<channel>.
        assertEquals("127.0.0.1:" + port + "/real/ABC123-1.xav",
                task.getPaasStreamUrlReal("t", "extra1", "RTSV1", "0", "ABC123-1", entry, "NotEncrypt"));
        assertTrue(StreamServer.requests.get(0).startsWith("POST /media/delivery/real/channels/ABC123-1 "));
        // With channel -1 the talk URL is built per device, from /talk/<device>.xav after a POST
        // to /media/delivery/talk/devices/<device>.
        assertEquals("127.0.0.1:" + port + "/talk/ABC123.xav", task.getPaasTalkUrl("t", -1, "ABC123", "0", "RTSP", entry, "NotEncrypt"));
        assertTrue(StreamServer.requests.get(1).startsWith("POST /media/delivery/talk/devices/ABC123 "));
        // an entry without scheme must be on port 80 or 443
        assertNull(task.getPaasStreamUrlReal("t", "main", "RTSV1", "0", "ABC123-0", "{\"streamEntryAddr\":\"127.0.0.1:" + port + "\"}", "NotEncrypt"));
        // The refused entry sets error code -1000 and sends no request, so the log still holds
        // two.
        assertEquals("-1000", task.mErrorCode);
        assertEquals(2, StreamServer.requests.size());
    }

    @Test
    public void onlyAP2PStreamFailingWithAListedCodeIsReplayedOverTheStreamServer() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        List<Integer> began = new CopyOnWriteArrayList<>();
        OpenSDK_PlayWindow window = new OpenSDK_PlayWindow();
        // The play window draws to a Surface over a SurfaceTexture, which is enough under
        // Robolectric.
        window.initPlayWindowWithSurface(new Surface(new SurfaceTexture(0)), 1);
        window.setWindowListener(new OpenSDK_EventListener() {
            @Override
            public void onPlayBegan(int index) { began.add(index); }

            @Override
            public void onPlayerResult(int index, String code, int type) { results.add(code); }
        });
        RealTimeParams params = new RealTimeParams();
        params.setDeviceId("ABC123");
        params.setPlayInfo(ShadowDecrypter.encrypt(info("RTSV1"), "ABC123"));
        params.setEnableP2P(true);
        window.playRealTime(params);
        waitUntil(() -> began.size() == 1);
        // Starting playback with P2P enabled sends exactly one request to the stream server before
        // play begins.
        assertEquals(1, StreamServer.requests.size());
        PlayerListenerAdapter adapter = ReflectionHelpers.getField(window, "mListenerAdapter");

        // The listener adapter is called directly, so the test can inject player results without a
        // real stream.
        adapter.onPlayerResult(window.getCustomContext(), "401000", 0);
        waitUntil(() -> results.size() == 1);
        // This first 401000 is only passed on to the listener.
        assertEquals(Arrays.asList("401000"), results);

        for (String code : new String[]{"401000", "0", "12"}) {
            // mIsUseP2P is forced true before each code; across the three codes exactly one replay
            // follows, since play begins a second time and a second request is sent, and all three
            // codes still reach the listener.
            ReflectionHelpers.setField(window, "mIsUseP2P", true);
            adapter.onPlayerResult(window.getCustomContext(), code, 0);
            idle(100);
        }
        waitUntil(() -> began.size() == 2);
        assertEquals(2, StreamServer.requests.size());
        assertEquals(Arrays.asList("401000", "0", "12"), results);
    }

    /** Starts a talk and answers the first talk result. */
    String talk(String ability, String talkType) throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        OpenSDK_Talk talk = new OpenSDK_Talk();
        talk.setListener(new OpenSDK_TalkerListener() {
            @Override
            public void onTalkResult(String result, int type) { results.add(result); }
        });
        TalkParams params = new TalkParams();
        params.setDeviceId("ABC123");
        params.setPlayInfo(ShadowDecrypter.encrypt(info(ability), "ABC123"));
        // Channel 0 with the shared link allowed; the talk type and the abilities decide whether a
        // talk URL is requested.
        params.setChannelId(0);
        params.setTalkType(talkType);
        params.setDisableSharedLink(false);
        talk.playTalk(params);
        waitUntil(() -> results.size() == 1);
        // The talk is stopped before returning so it does not carry into the next helper call.
        talk.stopTalk();
        return results.get(0);
    }

    @Test
    public void theTalkTypeAndAbilitiesChooseTheTalkLink() throws Exception {
        // a shared link to a TSV device: no talk URL is asked for
        assertEquals("1000", talk("RTSV1,TSV1", "talk"));
        assertEquals(0, StreamServer.requests.size());
        // a call never shares the link
        assertEquals("1000", talk("RTSV1,TSV1", "call"));
        // The request log is cleared only in setUp, so the three talks append to the same list and
        // are read by index.
        assertTrue(StreamServer.requests.get(0), StreamServer.requests.get(0).contains("\"scheme\":\"RTSV1\""));
        // without TSV abilities the talk goes over RTSP
        assertEquals("1000", talk("RTSV1", "talk"));
        // Without TSV abilities, the talk URL is requested per channel, ABC123-0, with scheme
        // RTSP.
        assertTrue(StreamServer.requests.get(1), StreamServer.requests.get(1).startsWith("POST /media/delivery/talk/channels/ABC123-0 ")
                && StreamServer.requests.get(1).contains("\"scheme\":\"RTSP\""));
    }
}
