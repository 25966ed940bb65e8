/*
 * Checks the engine-facing HTTP modules against a local HttpServer that records every request and
 * answers with its body prefixed by "echo:". setUp starts the server on a free port, then builds
 * the app's devices and main activity so the modules can be called. Each test goes through call,
 * which invokes a module through ZenvaNor.callFunction with a fresh serial and waits for the
 * engine answer that ShadowJNIStub records. The server thread and the test thread share got, so
 * tests read requests by their order of arrival. Paths ending in .png are answered with a small
 * PNG, and paths starting with /missing are answered with 404.
 */
package com.zenvanor.modules;

import android.media.MediaPlayer;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.sun.net.httpserver.HttpServer;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    /** What the server got: method, path, the headers (first values) under "h:<lower-case name>", body. */
    final List<Map<String, String>> got = new ArrayList<>();
    HttpServer server;
    String base;
    /**
     * Serial counter: call pre-increments it, so the first call uses 101 and each call gets its
     * own number for awaitAnswer to match.
     */
    int sn = 100;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Map<String, String> r = new HashMap<>();
            r.put("method", ex.getRequestMethod());
            r.put("path", ex.getRequestURI().getPath());
            // Header names are lower-cased so tests can look up "h:nonce" whatever case the client
            // sent; only the first value of a repeated header is kept.
            ex.getRequestHeaders().forEach((k, v) -> r.put("h:" + k.toLowerCase(), v.get(0)));
            r.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The handler runs on the server's thread while tests read got, so appends are locked
            // on the list.
            synchronized (got) {
                got.add(r);
            }
            byte[] out = ("echo:" + r.get("body")).getBytes(StandardCharsets.UTF_8);
            // Image paths get a 4x4 black RGB PNG in place of the echo, so image modules receive
            // bytes that decode.
            if (r.get("path").endsWith(".png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
                out = png.toByteArray();
            }
            // A fixed response header lets tests check that the modules pass response headers on.
            ex.getResponseHeaders().add("Echo", "yes");
            // The exact body length is sent with the status, so clients read the body to its end
            // and don't wait for more.
            ex.sendResponseHeaders(r.get("path").startsWith("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            // Closing ends the exchange; without it the client would keep waiting for the response
            // to finish.
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppStart.devices();
        Robolectric.buildActivity(mslict.class).setup();
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges, so each test's server and port are
        // released.
        server.stop(0);
    }

    /** Calls a module as the engine does and waits for its answer. */
    Object[] call(String module, String method, Object... args) throws Exception {
        // The size before the call is taken so awaitAnswer only looks at engine calls made after
        // it.
        int before = ShadowJNIStub.calls.size();
        int n = ++sn;
        Object[] ret = ZenvaNor.callFunction(module, method, n, args);
        // A first element other than true means the module refused at once, with no asynchronous
        // answer to wait for, so that result is returned as it is.
        if (!Boolean.TRUE.equals(ret[0])) return ret;
        Object[] c = AppStart.awaitAnswer(n, before, 5000);
        // Only a success answer is unwrapped to its result array; any other answer, or nothing
        // within 5000 ms, fails the test.
        if (c != null && c[0].equals("ReturnCallerSuccess")) return (Object[]) c[2];
        throw new AssertionError("no answer to " + method);
    }

    @Test
    public void postWithHeadersSendsTheNonceAsTraceIdAndAnswersStatusBodyAndHeaders() throws Exception {
        Object[] r = call("LBMHTTPNetwork", "netRequestWithHeadersASync", base + "/a", "{\"Nonce\":\"n1\",\"X-A\":\"1\"}", "{\"k\":1}");
        Map<String, String> req = got.get(0);
        assertEquals("POST", req.get("method"));
        assertEquals("n1", req.get("h:nonce"));
        assertEquals("1", req.get("h:x-a"));
        // The Nonce header value is also sent as the trace id header.
        assertEquals("n1", req.get("h:x-traceid-header"));
        assertEquals("{\"k\":1}", req.get("body"));
        assertEquals(true, r[0]);
        assertEquals("echo:{\"k\":1}", r[1]);
        // The third result is the response headers as JSON text, which holds the pair
        // "Echo","yes".
        assertTrue((String) r[2], ((String) r[2]).contains("\"Echo\",\"yes\""));

        // an empty Nonce is sent as it is, without the trace id; a missing one stops the call before any request
        call("LBMHTTPNetwork", "netRequestWithHeadersASync", base + "/b", "{\"Nonce\":\"\"}", "{}");
        assertEquals("", got.get(1).get("h:nonce"));
        assertNull(got.get(1).get("h:x-traceid-header"));
        assertEquals(false, call("LBMHTTPNetwork", "netRequestWithHeadersASync", base + "/c", "{\"X-A\":\"1\"}", "{}")[0]);
        // Only two requests reached the server, so the call without a Nonce sent nothing.
        assertEquals(2, got.size());
    }

    @Test
    public void failuresAndNon2xxAnswers() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // answer is false with two "{}" values.
        assertArrayEquals(new Object[]{false, "{}", "{}"}, call("LBMHTTPNetwork", "netRequestASync", "http://127.0.0.1:1/x", "{}"));
        Object[] r = call("LBMHTTPNetwork", "getNetInfo", base + "/missing");
        assertEquals(false, r[0]);
        // A 404 answer is false but still carries the body: "echo:" followed by the empty request
        // body.
        assertEquals("echo:", r[1]);
        assertArrayEquals(new Object[]{false, new byte[0]}, call("LBMHTTPNetwork", "getNetImage", base + "/missing.png"));

        // HttpURLConnection: a 404 is still answered true with its status, without the body
        r = call("LBMHttpConnection", "sendHttpRequest", base + "/missing", "GET", "");
        assertEquals(true, r[0]);
        assertEquals(404, r[1]);
        assertEquals("", r[3]);
        // A connection that fails is answered false with three nulls in place of status, headers
        // and body.
        assertArrayEquals(new Object[]{false, null, null, null}, call("LBMHttpConnection", "sendHttpRequest", "http://127.0.0.1:1/x", "GET", ""));
    }

    @Test
    public void filesThroughOkHttp() throws Exception {
        Object[] r = call("LBMHTTPNetwork", "getNetImage", base + "/a.png");
        assertEquals(true, r[0]);
        assertTrue(((byte[]) r[1]).length > 0);

        File dir = Files.createTempDirectory("dl").toFile();
        // The file is saved in the given directory under the last segment of the URL path, and the
        // answer holds its absolute path.
        r = call("LBMHTTPNetwork", "downloadFile", base + "/f.txt", dir.getPath());
        File f = new File(dir, "f.txt");
        assertArrayEquals(new Object[]{true, f.getAbsolutePath()}, r);
        assertEquals("echo:", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

        Files.write(f.toPath(), "up".getBytes(StandardCharsets.UTF_8));
        // The upload is the third request: the image is the first and the download the second.
        assertArrayEquals(new Object[]{true, ""}, call("LBMHTTPNetwork", "uploadFileToUrl", base + "/up", f.getPath(), "text/plain"));
        assertEquals("PUT", got.get(2).get("method"));
        assertEquals("up", got.get(2).get("body"));
        assertEquals("text/plain", got.get(2).get("h:content-type"));
    }

    @Test
    public void requestsThroughHttpUrlConnectionAndApache() throws Exception {
        Object[] r = call("LBMHttpConnection", "sendHttpRequest", base + "/g", "GET", "");
        assertEquals(true, r[0]);
        assertEquals(200, r[1]);
        // Each header value is a list, which reads as "[yes]" here.
        assertEquals("[yes]", ((Map<?, ?>) r[2]).get("Echo"));
        assertEquals("echo:", r[3]);

        HashMap<String, Object> map = new HashMap<>();
        map.put("n", 2.0);
        assertArrayEquals(new Object[]{true}, call("LBMHttpConnection", "dumpLog", base + "/log", map));
        // The number 2.0 reaches the server as the string "2.0" in the posted JSON.
        assertEquals("{\"n\":\"2.0\"}", got.get(1).get("body"));

        // a GET that the engine gives data stays a GET
        call("LBMHttpConnection", "sendHttpRequest", base + "/g2", "GET", "{}");
        assertEquals("GET", got.get(2).get("method"));
    }

    @Test
    public void theBoundServicePlaysAssetsAndPostsEachQueuedItem() throws Exception {
        // Lets the activity's bind to the sound service complete before the engine calls reach it.
        AppStart.settle(50);
        // the engine's calls to the service that mslict bound
        assertEquals(0, mslict.playBackgroundSound("sound/tone.wav", 2));
        // The MediaPlayer is reached by reflection through the bound service field and its
        // enclosing instance, as no accessor exposes it.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(mslict.getMslIctInstance(), "mSoundService"), "this$0"), "mPlayer");
        assertTrue(player.isPlaying());
        // With 2 as the second argument the sound plays without looping.
        assertFalse(player.isLooping());
        assertEquals(0, mslict.stopPlayBackgroundSound());
        assertFalse(player.isPlaying());
        // An asset that does not exist is answered -1 instead of 0.
        assertEquals(-1, mslict.playBackgroundSound("sound/none.wav", 1));

        // The argument is a JSON array of {url, params} items; the call answers 0 at once and the
        // posts happen later.
        assertEquals(0, mslict.httpAjaxCall("[{\"url\":\"" + base + "/1\",\"params\":{\"k\":1}},{\"url\":\"" + base + "/2\",\"params\":{\"k\":2}}]"));
        // Polls up to 300 times 10 ms for both posts to arrive.
        for (int i = 0; i < 300 && got.size() < 2; i++) AppStart.settle(10);
        assertEquals("/1", got.get(0).get("path"));
        assertEquals("{\"k\":2}", got.get(1).get("body"));
        assertEquals("application/json", got.get(1).get("h:content-type"));
    }
}
