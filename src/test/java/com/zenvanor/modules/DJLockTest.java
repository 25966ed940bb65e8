/*
 * Tests the LBMDJLockMgr module through the bridge: account events over a WebSocket, a live RTMP
 * player and voice upload to a stream server. call() sends a method with a fresh serial number,
 * advances both the main looper's clock and AppStart until that number is answered, and returns
 * the answer kind with its values. It also notes in from where the call began, so since() and
 * waitFor look only at engine calls made after it. In that list each event shows as its name and
 * its argument count.
 */
package com.zenvanor.modules;

import android.os.Looper;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.sun.net.httpserver.HttpServer;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DJLockTest {
    /**
     * Pre-incremented by call(), so requests start at 301 and never share a number.
     */
    int sn = 300;
    /**
     * Overwritten by every call(), so a waitFor always looks at the calls after the most recent
     * module call.
     */
    int from;

    @Before
    public void setUp() {
        AppStart.devices();
        Robolectric.buildActivity(mslict.class).setup();
    }

    /** 10 ms, Android's clock too (the player retries after a delay). */
    static void tick() throws Exception {
        // idleFor advances Robolectric's clock, so tasks the module posts with a delay actually
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AppStart.settle(10);
    }

    Object[] call(String method, Object... args) throws Exception {
        int n = ++sn;
        from = ShadowJNIStub.calls.size();
        assertEquals(true, ZenvaNor.callFunction("LBMDJLockMgr", method, n, args)[0]);
        for (int i = 0; i < 500 && !AppStart.answered(n, from); i++) tick();
        // Slot 0 of the answer is its kind, such as ReturnCallerSuccess or ReturnCallerError, and
        // slot 2 holds its values.
        Object[] c = AppStart.answer(n, from);
        if (c != null) return new Object[]{c[0], c[2]};
        throw new AssertionError("no answer to " + method + ": " + since());
    }

    /** The names of the calls the engine got since the last module call, events as "name key". */
    List<String> since() {
        List<String> r = new ArrayList<>();
        // Other threads keep recording calls, so the range is copied before the loop reads it.
        for (Object[] c : new ArrayList<>(ShadowJNIStub.calls.subList(from, ShadowJNIStub.calls.size()))) {
            // Events are shown as their name plus the length of their argument array, such as
            // "WS_ON_AUTH_FAILED 1".
            r.add(c[0].equals("OnCallerEvent") ? c[2] + " " + ((Object[]) c[3]).length : c[0].toString());
        }
        return r;
    }

    void waitFor(String what) throws Exception {
        for (int i = 0; i < 300 && !since().contains(what); i++) tick();
        assertTrue(what + " in " + since(), since().contains(what));
    }

    @Test
    public void accountEventsOverTheWebSocketAndTheirFailures() throws Exception {
        MockWebServer server = new MockWebServer();
        // One WebSocket upgrade is queued for each successful connection, the refused one and the
        // accepted one.
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket ws, String text) {
                    try {
                        JSONObject auth = new JSONObject(text);
                        // Token t1 is accepted and followed by a bell event that echoes the uid;
                        // any other token gets code 401.
                        if (auth.getString("token").equals("t1")) {
                            ws.send("{\"type\":\"auth\",\"code\":0}");
                            ws.send("{\"event\":\"bell\",\"uid\":\"" + auth.getString("uid") + "\"}");
                        } else {
                            ws.send("{\"type\":\"auth\",\"code\":401,\"msg\":\"refused\"}");
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onClosing(WebSocket ws, int code, String reason) {
                    // Answering the close lets the client's disconnect complete.
                    ws.close(code, reason);
                }
            }));
        }
        String url = server.url("/ws").toString();
        call("openAccountWebSocket", url, "u1", "bad", "k");
        // The refused token shows as an auth-failure event with one argument.
        waitFor("WS_ON_AUTH_FAILED 1");
        call("closeAccountWebSocket");

        call("openAccountWebSocket", url, "u1", "t1", "k");
        waitFor("WS_ON_CONNECTED 0");
        waitFor("WSS_ON_MESSAGE 1");
        assertTrue(since().contains("WS_ON_AUTH_SUCCESS 0"));
        call("closeAccountWebSocket");
        // Closing an authenticated socket raises the disconnect event with two arguments.
        waitFor("WS_ON_DISCONNECTED 2");
        server.shutdown();

        call("openAccountWebSocket", "ws://127.0.0.1:1/ws", "u1", "t1", "k");
        // Port 1 refuses the connection, which raises the error event with two arguments.
        waitFor("WS_ON_ERROR 2");
        call("closeAccountWebSocket");
    }

    @Test
    public void livePlayerBringsFramesAndAFailedStreamAnswersAnError() throws Exception {
        call("stopPlayer"); // the module makes its view first, as it does when the engine starts
        // A listening socket on a free port is the player's target; the test expects
        // texture-update events and a draw call before stopping.
        try (ServerSocket stream = new ServerSocket(0)) {
            HashMap<String, Object> opt = new HashMap<>();
            opt.put("record", false);
            Object[] r = call("createPlayer", "rtmp://127.0.0.1:" + stream.getLocalPort() + "/live/s1", opt);
            // A successful create answers with the single value true.
            assertArrayEquals(new Object[]{"ReturnCallerSuccess", new Object[]{true}}, r);
            waitFor("CAMERA_ON_TEXTURE_UPDATE 3");
            assertTrue(since().contains("drawToSpriteByRenderKey"));
            assertEquals("ReturnCallerSuccess", call("stopPlayer")[0]);
        }
        Object[] r = call("createPlayer", "rtmp://127.0.0.1:1/live/s1", new HashMap<>());
        // An RTMP address that refuses connections answers an error holding one message string and
        // raises the stream-failed event with no arguments.
        assertEquals("ReturnCallerError", r[0]);
        assertArrayEquals(new Object[]{"网络错误(-1004): RTMP连接中断"}, (Object[]) r[1]);
        assertTrue(since().contains("CAMERA_ON_STREAM_FAILED 0"));
        call("stopPlayer");
    }

    @Test
    public void voiceIsPushedToTheStreamServerOnceOneIsSet() throws Exception {
        // Before mslict.srsServer is set, the module has no server to push to and answers an
        // error.
        assertEquals("ReturnCallerError", call("startAudioStream", "s1")[0]);

        AtomicLong got = new AtomicLong();
        AtomicLong ended = new AtomicLong();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler counts every uploaded byte and, once the body ends, counts one finished
        // upload.
        server.createContext("/live/s1.flv", ex -> {
            byte[] b = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(b)) > 0; ) got.addAndGet(n);
            ended.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("mslict.srsServer", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals("ReturnCallerSuccess", call("startAudioStream", "s1")[0]);
            // Half a second of recording, then a stop; the loop below waits until at least 44100
            // bytes have arrived.
            AppStart.settle(500);
            assertEquals("ReturnCallerSuccess", call("stopAudioStream")[0]);
            for (int i = 0; i < 100 && got.get() < 44100; i++) AppStart.settle(10);
            assertTrue(got.get() + " bytes", got.get() >= 44100);

            // the engine's GL thread taps start and stop at once: the stop still ends the upload
            for (int i = 0; i < 100 && ended.get() < 1; i++) tick();
            // Start and stop come back to back from a thread other than the main one, and the stop
            // must still end that upload.
            Thread gl = new Thread(() -> {
                ZenvaNor.callFunction("LBMDJLockMgr", "startAudioStream", ++sn, new Object[]{"s1"});
                ZenvaNor.callFunction("LBMDJLockMgr", "stopAudioStream", ++sn, new Object[0]);
            });
            gl.start();
            gl.join();
            for (int i = 0; i < 300 && ended.get() < 2; i++) tick();
            assertEquals(2, ended.get());
        } finally {
            // Cleanup runs in finally so a failed assert leaves neither the property nor the
            // server behind.
            System.clearProperty("mslict.srsServer");
            server.stop(0);
        }
    }
}
