/*
 * Exercises LBMLeChengMgr through ZenvaNor.callFunction, with an OpenApiServer answering each
 * platform method from the ROUTES table and shadows standing in for the player window and the
 * media store. Every answer and every engine event lands in ShadowJNIStub.calls, so the helpers
 * note its size first and then search only the newer entries. A typical test runs prepare, then a
 * control call with an options map. It then waits for the CAMERA_PlayStatus event and checks which
 * requests the server saw and what they carried.
 */
package com.zenvanor.modules;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.services.BLEBindService;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.json.JSONArray;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.android.MediaStoreProvider;
import standin.lorreno.OpenApiServer;
import standin.lorreno.ShadowPlayWindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBMLeChengMgrTest {
    /**
     * The routes matched on deviceId are listed before the catch-all of the same method, and the
     * tests expect them to win. A status request for OFF answers OFFLINE, while SN1 falls to the
     * last status route with abilities RTSV1,PBSV1. Single quotes become double quotes, and PORT
     * becomes the server's port, in setUp.
     */
    static final String ROUTES = "[{'method':'getPlayTokenKey','code':'NOKEY'},"
            + "{'method':'getDeviceStatus','match':{'deviceId':'OFF'},'code':'OFFLINE'},"
            + "{'method':'getDeviceStatus','match':{'deviceId':'SRV'},'code':'0','data':{'ability':'RTSV1','platForm':3,'streamInfo':{'streamAddr':'127.0.0.1:PORT','requestType':'real'}}},"
            + "{'method':'getDeviceStatus','match':{'deviceId':'ENC'},'code':'0','data':{'ability':'HSEncrypt,TCM','platForm':3}},"
            + "{'method':'getDeviceStatus','code':'0','data':{'ability':'RTSV1,PBSV1','platForm':3}},"
            + "{'method':'getPlayAddress','match':{'deviceId':'EMPTY'},'code':'0','data':{'url':''}},"
            + "{'method':'getPlayAddress','code':'0','data':{'url':'rtsp://127.0.0.1/s'}},"
            + "{'method':'getRtspUrl','code':'0','data':{'url':'rtsp://127.0.0.1/srv'}},"
            + "{'method':'getCloudPlayAddress','code':'0','data':{'url':'http://127.0.0.1/c.m3u8'}},"
            + "{'method':'getCloudRecordDomain','code':'0','data':{'domain':'http://127.0.0.1'}}]";
    /**
     * Replaced in every setUp and stopped in tearDown.
     */
    OpenApiServer server;

    @Before
    public void setUp() throws Exception {
        // Players from an earlier test are marked stopped before the map is cleared, so playing()
        // only sees players started by this test.
        for (ShadowPlayWindow.Player p : ShadowPlayWindow.players.values()) p.playing = false;
        ShadowPlayWindow.players.clear();
        MediaStoreProvider.files.clear();
        OpenApiServer.requests.clear();
        // Registers the media store provider, so downloads that reach the album show up in
        // MediaStoreProvider.files.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.buildActivity(mslict.class).setup();
        // Clearing the static instance and ZenvaNor's s_clsMethodSet map drops what earlier tests
        // left, so each test starts from a fresh module.
        ReflectionHelpers.setStaticField(LBMLeChengMgr.class, "s_instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ZenvaNor.class, "s_clsMethodSet")).clear();
        // A first server on port 0 is started only to learn a free port. It is then stopped so the
        // real server can bind that same port. The port is needed before the routes are built
        // because the SRV stream address embeds it.
        server = new OpenApiServer(0, new JSONArray("[]"));
        int port = server.port();
        server.stop();
        server = new OpenApiServer(port, new JSONArray(ROUTES.replace('\'', '"').replace("PORT", "" + port)));
        // Every test relies on initialize having pointed the module at this local server.
        call("initialize", 1, "http://127.0.0.1:" + port, "app1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Marks every player stopped and then lets queued work run for 1100 ms before the next
        // test starts.
        for (ShadowPlayWindow.Player p : ShadowPlayWindow.players.values()) p.playing = false;
        AppStart.settle(1100);
    }

    /**
     * Serial -1 marks a sync_ method, whose result comes straight back from callFunction. For any
     * other serial the helper waits up to 5000 ms for an answer with that serial among the calls
     * recorded after before. It returns the payload only on ReturnCallerSuccess, and a missing
     * answer or any other kind of answer throws.
     */
    static Object[] call(String method, int sn, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        Object[] r = ZenvaNor.callFunction("LBMLeChengMgr", method, sn, args);
        if (sn == -1) return r;
        Object[] c = AppStart.awaitAnswer(sn, before, 5000);
        if (c != null && c[0].equals("ReturnCallerSuccess")) return (Object[]) c[2];
        throw new AssertionError("no answer to " + method);
    }

    /** The calls to the engine named name (for events: with this key) since call number from. */
    static List<Object[]> engine(String name, String key, int from) {
        List<Object[]> r = new ArrayList<>();
        for (int i = from; i < ShadowJNIStub.calls.size(); i++) {
            Object[] c = ShadowJNIStub.calls.get(i);
            if (c[0].equals(name) && (key == null || c[2].equals(key))) r.add(c);
        }
        return r;
    }

    /** Waits until the engine has heard event key since from, then gives those events. */
    static List<Object[]> await(String key, int from) throws Exception {
        // Polls at most 200 times with 20 ms settles, about 4 seconds. It then returns whatever
        // list is there, which may be empty, in which case the callers' get(0) throws.
        for (int i = 0; i < 200 && engine("OnCallerEvent", key, from).isEmpty(); i++) AppStart.settle(20);
        return engine("OnCallerEvent", key, from);
    }

    /**
     * Builds the options map the control calls take. Numbers are doubles, and encryptKey is the
     * device id itself. Pairs in kv add keys or replace the defaults; for example ("playToken",
     * "") adds an empty playToken.
     */
    static HashMap<String, Object> options(String deviceId, Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("token", "At_1");
        m.put("deviceId", deviceId);
        m.put("channelId", 0.0);
        m.put("encryptKey", deviceId);
        m.put("channel", 1.0);
        m.put("productId", "");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    void prepare(String deviceId) throws Exception {
        // The 300 ms settle gives prepare time to finish before a control call follows.
        call("prepare", 2, deviceId, 16.0, 9.0);
        AppStart.settle(300);
    }

    /** Starts the live view of deviceId and waits for its play status. */
    Object[] live(String deviceId) throws Exception {
        prepare(deviceId);
        // Calls are counted after prepare, so the play status awaited below is the one caused by
        // videoControl.
        int from = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("videoControl", 3, deviceId, true, options(deviceId)));
        // Returns item 3 of the first status event, its payload, such as {true} when play starts
        // or {false} for the offline device.
        return (Object[]) await("CAMERA_PlayStatus", from).get(0)[3];
    }

    /** The player that began last. */
    ShadowPlayWindow.Player playing() {
        // Picks the largest key among the entries still marked playing. If none plays, last stays
        // 0 and the lookup is made with key 0.
        long last = 0;
        for (Map.Entry<Long, ShadowPlayWindow.Player> e : ShadowPlayWindow.players.entrySet()) {
            if (e.getValue().playing && e.getKey() > last) last = e.getKey();
        }
        return ShadowPlayWindow.players.get(last);
    }

    List<String> requests(String method) {
        List<String> r = new ArrayList<>();
        // Walks a copy of the request list, so entries added while the loop runs do not disturb
        // it. Each entry starts with its method name and a space, which keeps getPlayAddress from
        // matching getCloudPlayAddress.
        for (String s : new ArrayList<>(OpenApiServer.requests)) if (s.startsWith(method + " ")) r.add(s);
        return r;
    }

    @Test
    public void liveViewBringsFramesToTheEngineAndStops() throws Exception {
        // from is taken before live, so the frame search also covers the frames drawn while play
        // was starting.
        int from = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, live("SN1"));
        // No route matches SN1's id, so its play path is built from the catch-all status route's
        // RTSV1 ability.
        assertTrue(requests("getPlayAddress").get(0).contains("\"path\":\"\\/real\\/0\\/1\\/RTSV1\\/assistStream\""));
        // 1.5 s of settling lets frames reach the engine before the first drawToSpriteByRenderKey
        // call is read.
        AppStart.settle(1500);
        Object[] frame = engine("drawToSpriteByRenderKey", null, from).get(0);
        assertEquals("SN1", frame[1]);
        from = ShadowJNIStub.calls.size();
        call("videoControl", 4, "SN1", false, options("SN1"));
        assertArrayEquals(new Object[]{false}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
    }

    @Test
    public void audioAndSnapshotOfTheLiveView() throws Exception {
        live("SN1");
        assertArrayEquals(new Object[]{true}, call("audioControl", 4, "SN1", true));
        Object[] snap = call("capture", 5, "SN1", false);
        assertEquals(true, snap[0]);
        byte[] jpeg = (byte[]) snap[1];
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the snapshot bytes form a JPEG.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    @Test
    public void talkStartsOnTheDevicesTalkAddress() throws Exception {
        // Talk needs the record-audio permission granted before microphoneControl is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        prepare("SN1");
        assertArrayEquals(new Object[]{true}, call("microphoneControl", 4, "SN1", true, options("SN1", "playToken", "")));
        assertTrue(requests("getPlayAddress").get(0).contains("\"path\":\"\\/talk\\/0\""));
    }

    @Test
    public void recordedVideoPlaysFromTheCardAndTheCloud() throws Exception {
        prepare("SN1");
        int from = ShadowJNIStub.calls.size();
        // The times are milliseconds passed as doubles; 1.70006e12 minus 1.7e12 puts them 6e7 ms
        // apart.
        call("tfVideoControl", 4, "SN1", true, options("SN1", "recordId", "r1", "beginTimeMills", 1.7e12, "endTimeMills", 1.70006e12));
        assertArrayEquals(new Object[]{true}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
        // The playback path names record r1 and the PBSV1 ability from the catch-all status route.
        assertTrue(requests("getPlayAddress").get(0).contains("\"path\":\"\\/playback\\/r1\\/PBSV1\""));
        assertFalse(await("CAMERA_Video_Changes", from).isEmpty());
        // setPlaySpeed answers with an empty array.
        assertArrayEquals(new Object[]{}, call("setPlaySpeed", 5, "SN1", 2.0));
        call("tfVideoControl", 6, "SN1", false, options("SN1"));
        from = ShadowJNIStub.calls.size();
        call("cloudVideoControl", 7, "SN1", true, options("SN1", "recordId", "123"));
        assertArrayEquals(new Object[]{true}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
        assertTrue(requests("getCloudPlayAddress").get(0).contains("\"recordRegionId\":\"123\""));
        // a play start re-applies the speed and answers no serial of its own (no stray serial 120)
        for (Object[] c : engine("ReturnCallerSuccess", null, 0)) assertTrue(((ShadowJNIStub.Sn) c[1]).sn != 120);
    }

    @Test
    public void downloadReportsProgressAndPutsTheFileInTheAlbum() throws Exception {
        prepare("SN1");
        // The target sits in the app cache dir, so its length can be compared with the album
        // copy's.
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r1.mp4");
        int from = ShadowJNIStub.calls.size();
        call("downloadVideo", 4, "SN1", options("SN1", "path", path.getPath(), "recordId", "r1", "playToken", ""));
        // the album's row comes before its copy, so wait until the copy holds the whole download
        for (int i = 0; i < 200 && (MediaStoreProvider.files.isEmpty()
                || MediaStoreProvider.files.values().iterator().next().length() < path.length()); i++) AppStart.settle(20);
        // The first DownLoadVideo event must be a receive-data progress, and the last must be the
        // final state event.
        List<Object[]> events = engine("OnCallerEvent", "DownLoadVideo", from);
        assertEquals("onDownloadReceiveData", ((Object[]) events.get(0)[3])[0]);
        assertArrayEquals(new Object[]{"onDownloadState", 0, "5", 0}, (Object[]) events.get(events.size() - 1)[3]);
        File saved = MediaStoreProvider.files.values().iterator().next();
        assertEquals("r1.mp4", saved.getName());
        // Bytes 4 to 7 of an MP4 file hold the ftyp box type, so this shows the album copy is an
        // MP4 with content. ISO-8859-1 maps each byte to one character.
        assertEquals("ftyp", new String(Files.readAllBytes(saved.toPath()), 4, 4, "ISO-8859-1"));
    }

    @Test
    public void devicePasswordIsEncryptedByItsRule() throws Exception {
        // A sync call returns straight from callFunction. The answer sits in the array's last two
        // items: a success flag and the Base64 ciphertext.
        Object[] r = call("sync_encryptPassword", -1, "123456", "SN1", "k");
        Object[] answer = {r[r.length - 2], r[r.length - 1]};
        assertEquals(true, answer[0]);
        // Decrypting with AES-CBC, using the SHA-256 of the key argument as the key and the MD5 of
        // the device id as the 16-byte IV. Getting back 123456 shows the module encrypted by that
        // rule.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("k".getBytes("UTF-8")), "AES"),
                new IvParameterSpec(MessageDigest.getInstance("MD5").digest("SN1".getBytes("UTF-8"))));
        assertEquals("123456", new String(cipher.doFinal(Base64.decode((String) answer[1], Base64.NO_WRAP)), "UTF-8"));
        // With a null key the answer is false with a null value.
        Object[] none = call("sync_encryptPassword", -1, "123456", "SN1", null);
        assertNull(none[none.length - 1]);
        assertEquals(false, none[none.length - 2]);
    }

    @Test
    public void bluetoothSetUpStartsTheBindService() throws Exception {
        assertArrayEquals(new Object[]{true}, call("addDeviceByBluetooth", 4, "5F0A1B2C", "PID01", "HomeWiFi", "pass1234"));
        AppStart.settle(100);
        Intent service;
        // Started services are popped in order until the BLE bind service turns up. If it never
        // does, service ends null and reading its extras throws.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(BLEBindService.class.getName()));
        assertEquals("PID01", service.getStringExtra("productId"));
        assertEquals("HomeWiFi", service.getStringExtra("wifiName"));
        assertEquals("pass1234", service.getStringExtra("wifiPwd"));
    }

    @Test
    public void playAddressComesFromTheStreamServerOrThePathOfTheAbilities() throws Exception {
        // SRV's status carries a streamInfo address, so the URL comes from getRtspUrl and
        // getPlayAddress is never asked.
        live("SRV");
        assertTrue(requests("getRtspUrl").get(0).contains("\"deviceId\":\"SRV\""));
        assertTrue(requests("getPlayAddress").isEmpty());
        // ENC's abilities are HSEncrypt,TCM, and the expected path turns them into an encrypt/TCM
        // segment.
        live("ENC");
        assertTrue(requests("getPlayAddress").get(0).contains("\"path\":\"\\/real\\/0\\/1\\/encrypt\\/TCM\\/assistStream\""));
    }

    @Test
    public void offlineDeviceOrNoAddressFailsThePlay() throws Exception {
        // OFF's status answers OFFLINE, so play fails before any address is asked for. EMPTY gets
        // an empty url and fails too, and no player is left running.
        assertArrayEquals(new Object[]{false}, live("OFF"));
        assertTrue(requests("getPlayAddress").isEmpty());
        assertArrayEquals(new Object[]{false}, live("EMPTY"));
        assertTrue(ShadowPlayWindow.players.values().stream().noneMatch(p -> p.playing));
    }

    @Test
    public void playerResultsFailReplayOrPassByTheirCodes() throws Exception {
        // a stream whose address came from the platform's path keeps no parameters to replay with
        live("SN1");
        // Results are fed straight to the player's listener, as the native player would report
        // them.
        ShadowPlayWindow.Player player = playing();
        int from = ShadowJNIStub.calls.size();
        player.listener.onPlayerResult(player.context, "99", 0);
        assertArrayEquals(new Object[]{false}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
        // one from the stream server replays once on "99"; "2" is no failure
        live("SRV");
        player = playing();
        from = ShadowJNIStub.calls.size();
        // Code "2" must bring no status event within 300 ms.
        player.listener.onPlayerResult(player.context, "2", 0);
        AppStart.settle(300);
        assertTrue(engine("OnCallerEvent", "CAMERA_PlayStatus", from).isEmpty());
        player.listener.onPlayerResult(player.context, "99", 0);
        // After the first "99" the play status is true again, and the newest address request is
        // for SRV.
        assertArrayEquals(new Object[]{true}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
        List<String> asked = requests("getPlayAddress");
        assertTrue(asked.get(asked.size() - 1).contains("\"deviceId\":\"SRV\""));
        from = ShadowJNIStub.calls.size();
        // This second "99" finds the replay already spent and ends play with false.
        player.listener.onPlayerResult(player.context, "99", 0);
        assertArrayEquals(new Object[]{false}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
    }

    @Test
    public void recordEventsReachTheEngineAsTimeAndEnd() throws Exception {
        prepare("SN1");
        int from = ShadowJNIStub.calls.size();
        call("cloudVideoControl", 4, "SN1", true, options("SN1", "recordId", "123"));
        await("CAMERA_PlayStatus", from);
        ShadowPlayWindow.Player player = playing();
        // The player is marked stopped by hand, as if the stream had ended, before the time and
        // finish callbacks are fed.
        player.playing = false;
        from = ShadowJNIStub.calls.size();
        player.listener.onPlayerTime(player.context, 1234L);
        player.listener.onPlayFinished(player.context);
        await("CAMERA_Video_Changes", from);
        // The time 1234L reaches the engine as the Integer 1234, which is what equals compares
        // against.
        assertTrue(engine("OnCallerEvent", "CAMERA_Video_Changes", from).stream().anyMatch(e -> ((Object[]) e[3])[0].equals(1234)));
        assertArrayEquals(new Object[]{false}, (Object[]) await("CAMERA_PlayStatus", from).get(0)[3]);
    }

    @Test
    public void downloadEndsByItsStateAndAFailureAddsNothing() throws Exception {
        prepare("OFF");
        int from = ShadowJNIStub.calls.size();
        // OFF's status route answers OFFLINE, so this download fails at once. Its one state event
        // carries that code with 99, and nothing reaches the album.
        call("downloadVideo", 4, "OFF", options("OFF", "path", "/nonexistent/x.mp4", "recordId", "r1", "playToken", ""));
        List<Object[]> failed = await("DownLoadVideo", from);
        assertArrayEquals(new Object[]{"onDownloadState", 0, "OFFLINE", 99}, (Object[]) failed.get(0)[3]);
        assertTrue(MediaStoreProvider.files.isEmpty());
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.mp4");
        from = ShadowJNIStub.calls.size();
        // The cloud download still succeeds for OFF: it ends on state "2" with 1, and the file
        // reaches the album under its own name.
        call("downloadCloudVideo", 5, "OFF", options("OFF", "path", path.getPath(), "recordId", "123"));
        for (int i = 0; i < 200 && MediaStoreProvider.files.isEmpty(); i++) AppStart.settle(20);
        List<Object[]> events = engine("OnCallerEvent", "DownLoadVideo", from);
        assertArrayEquals(new Object[]{"onDownloadState", 0, "2", 1}, (Object[]) events.get(events.size() - 1)[3]);
        assertEquals("c.mp4", MediaStoreProvider.files.values().iterator().next().getName());
    }
}
