/*
 * Tests the lock module against an IoTCloudServer built from a JSON list of routes and a
 * MobileChannel that pushes messages. cloud builds the route list, where each route gives a path,
 * optional params to match and either data or an error code and message; the server records each
 * request with its path and params in requests. call waits for a success answer with the serial,
 * and events filters the engine events by object name and key. setUp builds the activity and
 * clears the module singleton and the bridge's method table so each test starts from a new module;
 * tearDown closes the last server a test made.
 */
package com.zenvanor.modules;

import android.Manifest;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTCloudServer;
import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBMDunjiaLockTest {
    /**
     * One day in milliseconds, used to space timeline events weeks apart.
     */
    static final long DAY = 86400000L;
    IoTCloudServer cloud;

    @Before
    public void setUp() {
        Robolectric.buildActivity(mslict.class).setup();
        ReflectionHelpers.setStaticField(LBMDunjiaLock.class, "s_instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ZenvaNor.class, "s_clsMethodSet")).clear();
    }

    @After
    public void tearDown() {
        if (cloud != null) cloud.close();
    }

    void cloud(String routes) throws Exception {
        // Single quotes are turned into double quotes so routes can be written in Java strings
        // without escapes; a route can therefore hold no literal single quote.
        cloud = new IoTCloudServer("{\"routes\":[" + routes.replace('\'', '"') + "]}");
    }

    static Object[] call(String method, int sn, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        Object[] r = ZenvaNor.callFunction("LBMDunjiaLock", method, sn, args);
        if (sn == -1) return r;
        Object[] c = AppStart.awaitAnswer(sn, before, 5000);
        // Only a success answer is unwrapped; any other answer, or none within 5000 ms, fails the
        // test.
        if (c != null && c[0].equals("ReturnCallerSuccess")) return (Object[]) c[2];
        throw new AssertionError("no answer to " + method);
    }

    /** The engine events with this key since call number from: their params. */
    static List<Object[]> events(String obj, String key, int from) {
        List<Object[]> r = new ArrayList<>();
        for (int i = from; i < ShadowJNIStub.calls.size(); i++) {
            Object[] c = ShadowJNIStub.calls.get(i);
            // Element 1 of an event record is the object name, matched together with the key.
            if (c[0].equals("OnCallerEvent") && c[1].equals(obj) && c[2].equals(key)) r.add((Object[]) c[3]);
        }
        return r;
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    JSONObject lastParams() {
        // The params of the cloud's last recorded request; it throws if no request has been made.
        return cloud.requests.get(cloud.requests.size() - 1).optJSONObject("params");
    }

    @Test
    public void signInTakesTheGivenCodeOnlyAndRefreshesAnExpiredToken() throws Exception {
        // Only authCode c1 matches the first session route, so other codes fall to the route that
        // answers error code 2064; iotTokenExpire 0 makes the first token expired, so validating
        // it goes to the refresh route.
        cloud("{'path':'/living/country/list','data':{'items':[{'domainAbbreviation':'CN'}]}},"
                + "{'path':'/account/createSessionByAuthCode','params':{'authCode':'c1'},'data':{'iotToken':'t','refreshToken':'r','iotTokenExpire':0,'refreshTokenExpire':99}},"
                + "{'path':'/account/createSessionByAuthCode','code':2064},"
                + "{'path':'/account/checkOrRefreshSession','data':{'iotToken':'t2','refreshToken':'r','iotTokenExpire':99,'refreshTokenExpire':99}}");
        assertArrayEquals(new Object[]{true}, call("initializeSDK", 1));
        assertArrayEquals(new Object[]{true, true}, call("initSDKByRegion", 2, "CN"));
        assertArrayEquals(new Object[]{true, "CN"}, call("sync_getUserRegionId", -1));
        // Logging out first means the first validation finds no session and answers false, false.
        call("sync_logoutAuth", -1);
        assertArrayEquals(new Object[]{false, false}, call("validateAuthToken", 3));
        assertArrayEquals(new Object[]{false}, call("loginByOAuth", 4, "other"));
        assertArrayEquals(new Object[]{true}, call("loginByOAuth", 5, "c1"));
        assertArrayEquals(new Object[]{true, true}, call("validateAuthToken", 6));
        // The last request was the refresh, so an expired token is refreshed before validation
        // answers.
        assertEquals("/account/checkOrRefreshSession", cloud.requests.get(cloud.requests.size() - 1).getString("path"));
        call("sync_logoutAuth", -1);
    }

    @Test
    public void bindingSendsTheDeviceAndToken() throws Exception {
        cloud("{'path':'/awss/token/user/bind','data':{'iotId':'iot1'}},{'path':'/uc/unbindAccountAndDev'}");
        // The device is prepared by a synchronous call before binding it.
        assertArrayEquals(new Object[]{true, true}, call("sync_prepareAddDevice", -1, "pk", "d1"));
        Object[] r = call("bindDeviceToUser", 1, map("productKey", "pk", "deviceName", "d1"), "tok");
        // The answer's second element is the route's data as a map.
        assertEquals(map("iotId", "iot1"), r[1]);
        assertEquals("pk", lastParams().getString("productKey"));
        assertEquals("d1", lastParams().getString("deviceName"));
        assertEquals("tok", lastParams().getString("token"));
        assertArrayEquals(new Object[]{true, true}, call("unbindAccountAndDev", 2, "iot1"));
    }

    @Test
    public void lockOperationsAnswerTheCloudsDataOrItsError() throws Exception {
        // The invoke route limited to iotId "off" is listed before the general one and answers
        // error 9201 with a message.
        cloud("{'path':'/thing/service/invoke','params':{'iotId':'off'},'code':9201,'message':'offline'},"
                + "{'path':'/thing/service/invoke','data':{'data':{'OpenResult':1}}},"
                + "{'path':'/thing/properties/get','data':{'LockState':{'value':1}}},"
                + "{'path':'/living/device/shadow/get','data':{'shadowValue':'v'}},"
                + "{'path':'/thing/status/get','data':{'status':3}}");
        // The invoke reply's nested data object is answered as a map.
        assertArrayEquals(new Object[]{true, map("OpenResult", 1)}, call("openLockRemotely", 1, "iot1", new HashMap<>()));
        assertEquals("RemoteOpen", lastParams().getString("identifier"));
        assertArrayEquals(new Object[]{true, "{\"LockState\":{\"value\":1}}"}, call("getLockProperties", 2, "iot1"));
        assertArrayEquals(new Object[]{true, "{\"shadowValue\":\"v\"}"}, call("getDeviceShadow", 3, "iot1"));
        assertEquals("deviceInfo", lastParams().getString("shadowKey"));
        assertArrayEquals(new Object[]{true, 3}, call("checkDeviceStatus", 4, "iot1"));
        // A cloud error is answered false with the route's message.
        assertArrayEquals(new Object[]{false, "offline"}, call("openLockRemotely", 5, "off", new HashMap<>()));
    }

    @Test
    public void lockKeyRequestsCarryTheirArguments() throws Exception {
        cloud("{'path':'/thing/service/invoke','params':{'identifier':'DJ_GetConfig'},'data':{'data':{}}},"
                + "{'path':'/thing/service/invoke','data':{'data':{'KeyId':5}}}");
        // 2.9 reaches the cloud as UserLimit 2, so the number is cut to an int, not rounded; the
        // params JSON is sent on as a string.
        assertArrayEquals(new Object[]{true, map("KeyId", 5)}, call("addLockKey", 1, "iot1", 2.9, "{\"KeyType\":1}"));
        JSONObject args = lastParams().getJSONObject("args");
        assertEquals("AddKey", lastParams().getString("identifier"));
        assertEquals(2, args.get("UserLimit"));
        assertEquals(1, args.get("lockType"));
        assertEquals("{\"KeyType\":1}", args.get("params"));
        call("deleteLockKey", 2, "iot1", map("KeyId", 4.0));
        assertEquals("DeleteKey", lastParams().getString("identifier"));
        // The KeyId 4.0 from the engine is sent as the integer 4.
        assertEquals(4, lastParams().getJSONObject("args").getInt("KeyId"));
        call("ackDoorbell", 3, "iot1", map("ack", 1.0));
        assertEquals(1, lastParams().getJSONObject("args").get("ack"));
        // The DJ_GetConfig route matches first, and its empty inner data is answered as the text
        // "{}".
        assertArrayEquals(new Object[]{true, "{}"}, call("queryLockKeys", 4, "iot1", map("cmd", "keys")));
    }

    /**
     * Sets alarm and battery timeline routes, told apart by identifier; batteries is appended to
     * the battery route and is either its data or an error code. Queries the window 0 to 9e12 with
     * 20 items in descending order, closes the server so the next call can make a new one, and
     * returns the k values in answer order.
     */
    String history(int sn, String alarms, String batteries) throws Exception {
        cloud("{'path':'/living/device/event/timeline/get','params':{'identifier':'AlarmEvent'},'data':{'items':" + alarms + "}},"
                + "{'path':'/living/device/event/timeline/get','params':{'identifier':'LowBatteryAlarm'}" + batteries + "}");
        Object[] r = call("getHistoryOfAlarmEvent", sn, "iot1", 0.0, 9e12, 20.0, "desc");
        cloud.close();
        StringBuilder s = new StringBuilder();
        JSONArray a = new JSONArray((String) r[1]);
        for (int i = 0; i < a.length(); i++) s.append(a.getJSONObject(i).getString("k"));
        return s.toString();
    }

    @Test
    public void historyMergesBatteryEventsNewestFirst() throws Exception {
        // each list is cut to the window both cover: here older battery events go
        assertEquals("a2b1a1", history(1, "[{'timestamp':3000,'k':'a2'},{'timestamp':1000,'k':'a1'}]",
                ",'data':{'items':[{'timestamp':2000,'k':'b1'},{'timestamp':900,'k':'b0'}]}"));
    }

    @Test
    public void historyMergeRules() throws Exception {
        long t = 1765000000000L;
        // older alarm events go
        assertEquals("b1a1b0", history(2, "[{'timestamp':2000,'k':'a1'},{'timestamp':500,'k':'a0'}]",
                ",'data':{'items':[{'timestamp':3000,'k':'b1'},{'timestamp':1000,'k':'b0'}]}"));
        // events weeks apart still sort
        assertEquals("a2b1a1b0", history(3, "[{'timestamp':" + (t + 50 * DAY) + ",'k':'a2'},{'timestamp':" + t + ",'k':'a1'}]",
                ",'data':{'items':[{'timestamp':" + (t + 25 * DAY) + ",'k':'b1'},{'timestamp':" + t + ",'k':'b0'}]}"));
        // a failed battery query still answers the alarm events
        assertEquals("a1", history(4, "[{'timestamp':1000,'k':'a1'}]", ",'code':500"));
    }

    @Test
    public void liveVideoSendsFramesAndIntercomNeedsTheMicrophone() throws Exception {
        cloud("{'path':'/vision/customer/stream/get','data':{}}");
        // sync_isSupport is called before the first video or message is used.
        call("sync_isSupport", -1);
        AppStart.settle(100);
        int before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("startPlayVideo", 1, "iot1"));
        // Frame events use the device id as both object name and key; this polls up to 150 times
        // 20 ms for the first.
        for (int i = 0; i < 150 && events("iot1", "iot1", before).isEmpty(); i++) AppStart.settle(20);
        assertEquals("jpeg", events("iot1", "iot1", before).get(0)[0]);
        call("sync_stopPlayVideo", -1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With record audio denied, intercom is refused with false and only starts once it is
        // granted.
        assertArrayEquals(new Object[]{false}, call("startPlayAudio", 2, "iot1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new Object[]{true}, call("startPlayAudio", 3, "iot1"));
        call("sync_stopPlayAudio", -1);
    }

    @Test
    public void sdCardPlaybackResumesAtThePausePoint() throws Exception {
        cloud("{'path':'/vision/customer/vod/get','data':{'duration':60000}}");
        int before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("startPlaySDCardVideo", 1, "iot1", "rec1.mp4"));
        // Waits for two status events; the second must carry 3.
        for (int i = 0; i < 100 && events("iot1", "SDCARD_PLAY_STATUS_CHANGED", before).size() < 2; i++) AppStart.settle(20);
        assertArrayEquals(new Object[]{3}, events("iot1", "SDCARD_PLAY_STATUS_CHANGED", before).get(1));
        // The vod request sends the fileName in this encoded form, not as the plain name.
        assertEquals("cmVjMS5tcDQ=", lastParams().getString("fileName"));
        assertArrayEquals(new Object[]{true}, call("pauseVodPlayer", 2));
        // After pausing, 20000 ms is set as the pause point, so once resumed and 300 ms later the
        // position lies between 20000 and 25000.
        call("setPauseMills", 3, 20000.0);
        call("resumeVodPlayer", 4);
        AppStart.settle(300);
        Object[] info = call("queryVodPlayInfo", 5);
        assertTrue(info[1].toString(), (Long) info[1] >= 20000 && (Long) info[1] < 25000);
        // The duration is the route's 60000 as a long.
        assertEquals(60000L, info[2]);
        assertArrayEquals(new Object[]{true}, call("seekToMillVodPlayer", 6, 50000.0));
        assertTrue((Long) call("queryVodPlayInfo", 7)[1] >= 50000);
        // Release answers 1 rather than a boolean.
        assertArrayEquals(new Object[]{1}, call("releaseVodPlayer", 8));
    }

    @Test
    public void doorbellMessageBecomesBellAndStatusEvents() throws Exception {
        call("sync_isSupport", -1);
        int before = ShadowJNIStub.calls.size();
        // A pushed message with this AlarmType becomes a BELL event carrying iotId and time, and a
        // status event carrying the value JSON.
        MobileChannel.getInstance().deliver("/thing/events", "{\"iotId\":\"iot1\",\"time\":\"5\",\"value\":{\"AlarmType\":2000000001}}");
        AppStart.settle(200);
        assertEquals(map("iotId", "iot1", "time", "5"), events("X100_DOORLOCK_EVENT", "BELL", before).get(0)[1]);
        assertArrayEquals(new Object[]{"iot1", "{\"AlarmType\":2000000001}"}, events("DUNJIA_CURRENT_STATUS", "iot1", before).get(0));
    }

    @Test
    public void downstreamMessageRules() throws Exception {
        call("sync_isSupport", -1);
        int before = ShadowJNIStub.calls.size();
        MobileChannel channel = MobileChannel.getInstance();
        // Each message tests one rule: an AlarmType other than the bell value, a DoorState value,
        // a value without iotId, battery items, lock items and text that is not JSON, which must
        // be dropped without stopping delivery.
        channel.deliver("t", "{\"iotId\":\"iot1\",\"value\":{\"AlarmType\":3}}");
        channel.deliver("t", "{\"iotId\":\"iot1\",\"value\":{\"DoorState\":1}}");
        channel.deliver("t", "{\"value\":{\"AlarmType\":3}}");
        channel.deliver("t", "{\"iotId\":\"iot1\",\"items\":{\"DjBatteryInplace1\":{\"value\":0}}}");
        channel.deliver("t", "{\"iotId\":\"iot1\",\"items\":{\"LockState\":{\"value\":0}}}");
        channel.deliver("t", "not json");
        AppStart.settle(200);
        // No message here is a bell, so no BELL event is sent.
        assertTrue(events("X100_DOORLOCK_EVENT", "BELL", before).isEmpty());
        // Every status event for iot1 carries only the AlarmType 3 value, so the DoorState message
        // raises none.
        for (Object[] e : events("DUNJIA_CURRENT_STATUS", "iot1", before)) assertEquals("{\"AlarmType\":3}", e[1]);
        // Battery events carry the items JSON as it came, and the LockState items raise none.
        for (Object[] e : events("BATTERY_EVENT", "iot1", before)) assertEquals("{\"DjBatteryInplace1\":{\"value\":0}}", e[1]);
        assertTrue(events("BATTERY_EVENT", "iot1", before).size() > 0);
    }
}
