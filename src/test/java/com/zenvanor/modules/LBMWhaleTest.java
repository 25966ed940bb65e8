/*
 * Tests LBMWhale against a SmartCloudServer fed a JSON cloud state, and against the login activity
 * the module starts. authorize walks the login page through to its redirect, and every other test
 * starts from the token it gets. Each ZenvaNor call takes the next value of sn, and its answer is
 * awaited among the calls recorded after it. The tests cover token expiry and unbinding, the
 * device list and its edits, the device control page's web bridge, and scenes.
 */
package com.zenvanor.modules;

import android.content.Intent;
import android.webkit.WebView;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.jd.smartcloudmobilesdk.SmartCloudServer;
import com.jd.smartcloudmobilesdk.authorize.AuthorizeActivity;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBMWhaleTest {
    /**
     * %d is filled with the token lifetime given to authorize, which also turns the single quotes
     * into double quotes. The state lists two devices, only the first with a stream, plus one
     * scene.
     */
    static final String CLOUD = "{'expires_in':%d,'user':{'uid':'u7','user_nick':'Ann','avatar':''},"
            + "'devices':[{'feed_id':'1001','device_name':'Lamp','product_uuid':'PLAMP','streams':"
            + "[{'stream_id':'power','current_value':'0'}]},{'feed_id':'1002','device_name':'Fan','product_uuid':'PFAN'}],"
            + "'scenes':[{'scenario_id':'s1'}]}";
    mslict activity;
    int sn;

    @Before
    public void setUp() throws Exception {
        // Clears the module's static instance and its entry in ZenvaNor's s_clsMethodSet, so each
        // test gets a fresh module on its own activity.
        ReflectionHelpers.setStaticField(LBMWhale.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ZenvaNor.class, "s_clsMethodSet")).remove("LBMWhale");
        activity = Robolectric.buildActivity(mslict.class).setup().get();
    }

    /**
     * Each call takes the next serial. No answer within 5000 ms gives null, and any answer's
     * payload is returned whether or not it succeeded.
     */
    Object[] call(String method, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMWhale", method, ++sn, args);
        Object[] c = AppStart.awaitAnswer(sn, before, 5000);
        return c == null ? null : (Object[]) c[2];
    }

    /** Authorizes as a person would: the login page opens, its redirect carries a code. */
    Object[] authorize(int expiresIn, String redirect) throws Exception {
        // The server restarts with this call's lifetime, so expiresIn 1 gives a token that the
        // first test's 2.1 s sleep outlasts.
        SmartCloudServer.start(String.format(CLOUD, expiresIn).replace('\'', '"'));
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMWhale", "authorize", ++sn, new Object[0]);
        AppStart.settle(100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login page is built from the very intent the module started.
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The page must load the authorize address on the server named by the system property.
        assertTrue(url, url.startsWith(System.getProperty("jd.smartcloud.server") + "/oauth/authorize?app_key=YOUR_JD_APP_KEY"));
        // The page's WebViewClient must take over the redirect. The loop then waits up to 250 × 20
        // ms = 5 s for the answer.
        assertTrue(page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, redirect));
        for (int i = 0; i < 250 && !AppStart.answered(sn, before); i++) AppStart.settle(20);
        assertTrue(page.isFinishing());
        // Returns the payload of the newest recorded call, the answer the loop above waited for.
        return (Object[]) ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1)[2];
    }

    @Test
    public void authorizeKeepsTheTokenUntilItExpiresOrTheUserUnbinds() throws Exception {
        assertArrayEquals(new Object[]{false}, call("isAuthorize"));
        assertArrayEquals(new Object[]{true}, authorize(1, "https://www.jd.com/?code=c0de&state=0"));
        assertArrayEquals(new Object[]{true}, call("isAuthorize"));
        Thread.sleep(2100);
        // With expiresIn 1 the sleep has outlasted the token, so the call fails with an
        // expired-token message and isAuthorize turns false.
        Object[] expired = call("getDeviceList");
        assertEquals(false, expired[0]);
        assertTrue((String) expired[1], ((String) expired[1]).contains("access token expired"));
        assertArrayEquals(new Object[]{false}, call("isAuthorize"));

        assertArrayEquals(new Object[]{true}, authorize(60, "https://www.jd.com/?code=c1&state=0"));
        assertArrayEquals(new Object[]{true}, call("unbindUser"));
        assertArrayEquals(new Object[]{false}, call("isAuthorize"));
    }

    @Test
    public void aRedirectWithoutACodeOrACancelAnswersFalse() throws Exception {
        // A redirect with an error and no code answers false.
        assertArrayEquals(new Object[]{false}, authorize(60, "https://www.jd.com/?error=access_denied&state=0"));
        ZenvaNor.callFunction("LBMWhale", "authorize", ++sn, new Object[0]);
        AppStart.settle(100);
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // An address that is not the redirect is not taken over and leaves the page open. The
        // cancel button, found by its text, then answers false.
        assertFalse(page.webView.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://login.example/next"));
        AppStart.find(page.getWindow().getDecorView(), "取消").performClick();
        AppStart.settle(100);
        assertArrayEquals(new Object[]{false}, (Object[]) ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1)[2]);
    }

    @Test
    public void devicesAreListedRenamedAndUnbound() throws Exception {
        authorize(60, "https://www.jd.com/?code=c0de");
        Object[] list = call("getDeviceList");
        assertEquals(true, list[0]);
        assertEquals("Lamp", new JSONObject((String) list[1]).getString("device_name"));
        // list[1] holds the first device and list[2] the whole result, here both devices.
        assertEquals(2, new JSONObject((String) list[2]).getJSONArray("result").length());
        assertEquals(true, call("editDeviceName", "Desk", "1001")[0]);
        assertEquals(true, call("unbindDevice", "1002")[0]);
        // Unbinding 1002 again answers false because it is already gone.
        assertEquals(false, call("unbindDevice", "1002")[0]);
        list = call("getDeviceList");
        assertEquals(1, new JSONObject((String) list[2]).getJSONArray("result").length());
        assertEquals("Desk", new JSONObject((String) list[1]).getString("device_name"));
        assertEquals(true, call("unbindDevice", "1001")[0]);
        // With no device left, the answer is true with an empty object.
        assertArrayEquals(new Object[]{true, "{}"}, call("getDeviceList"));
        assertEquals("Ann", ((Map<?, ?>) call("getUserInfo")[1]).get("user_nick"));
    }

    /** Plays the device page: it calls the bridge and reads the answer the app evaluates back. */
    String page(WebView web, String handler, String data) throws Exception {
        // Remembers the last evaluated script so the loop can wait for a new one. An answer
        // identical to the previous one would only end the loop after 100 × 20 ms = 2 s.
        String before = shadowOf(web).getLastEvaluatedJavascript();
        // Calls the WVJB interface's callHandler by reflection, as the page's script would, with
        // "cb" as the third argument.
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("WVJB"), "callHandler",
                ReflectionHelpers.ClassParameter.from(String.class, handler),
                ReflectionHelpers.ClassParameter.from(String.class, data),
                ReflectionHelpers.ClassParameter.from(String.class, "cb"));
        for (int i = 0; i < 100 && java.util.Objects.equals(before, shadowOf(web).getLastEvaluatedJavascript()); i++) AppStart.settle(20);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void theControlPageLoadsAndItsHooksReadAndControlTheDevice() throws Exception {
        authorize(60, "https://www.jd.com/?code=c0de");
        // The answer is the new view's tag, which is then used to find it in the content view.
        assertArrayEquals(new Object[]{"custview_1"}, call("createWebView", "1001"));
        AppStart.settle(500);
        WebView web = (WebView) activity.getContentView().findViewWithTag("custview_1");
        String base = System.getProperty("jd.smartcloud.server");
        assertEquals(base + "/h5/PLAMP/index.html", shadowOf(web).getLastLoadedUrl());
        // History entries are pushed by hand, so goBackOrIgnore has pages to go back through.
        shadowOf(web).pushEntryToHistory(base + "/h5/PLAMP/index.html");

        // Answers come back JSON-escaped inside the evaluated script, hence the backslashes around
        // keys and values.
        assertTrue(page(web, "pullDeviceData", "{}").contains("\\\"current_value\\\":\\\"0\\\""));
        assertTrue(page(web, "controlDevice", "{\"command\":[{\"stream_id\":\"power\",\"current_value\":\"1\"}]}")
                .contains("\\\"current_value\\\":\\\"1\\\""));
        assertTrue(page(web, "noSuchHandler", "").contains("no handler noSuchHandler"));

        // a sub-device page with a page of its own, then back to it and back to the parent device
        page(web, "onRefresh", "{\"p_feed_id\":\"1001\",\"feed_id\":\"1002\"}");
        AppStart.settle(500);
        // The sub-device's page follows its product PFAN.
        assertEquals(base + "/h5/PFAN/index.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(base + "/h5/PFAN/index.html");
        shadowOf(web).pushEntryToHistory(base + "/h5/PFAN/index.html#/timer");
        // With a hash route above the sub-device page, the first call goes back in the WebView
        // once. The second, at the sub-device's top, reloads the parent's page, and at the
        // parent's top the call answers false.
        assertArrayEquals(new Object[]{true}, call("goBackOrIgnore"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertArrayEquals(new Object[]{true}, call("goBackOrIgnore"));
        AppStart.settle(500);
        assertEquals(base + "/h5/PLAMP/index.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(base + "/h5/PLAMP/index.html");
        assertArrayEquals(new Object[]{false}, call("goBackOrIgnore"));

        // Pointing the server property at a port with no server makes the next pull answer with
        // -100.
        System.setProperty("jd.smartcloud.server", "http://127.0.0.1:1");
        assertTrue(page(web, "pullDeviceData", "{}").contains("-100"));
        // The view is removed by its tag, so the lookup after settling finds nothing.
        ZenvaNor.callFunction("LBMWhale", "sync_onViewDestroy", -1, new Object[]{"custview_1"});
        AppStart.settle(100);
        assertEquals(null, activity.getContentView().findViewWithTag("custview_1"));
    }

    @Test
    public void scenesAreListedAndRun() throws Exception {
        authorize(60, "https://www.jd.com/?code=c0de");
        Object[] scenes = call("getSceneList");
        assertEquals(true, scenes[0]);
        assertEquals("s1", new org.json.JSONArray((String) scenes[1]).getJSONObject(0).getString("scenario_id"));
        // The execute answer carries the scene's JSON. After unbindUser, executeScene answers
        // false.
        assertTrue(((String) call("executeScene", "s1")[1]).contains("\"scenario_id\":\"s1\""));
        assertEquals(true, call("enableLogicScene", "s1", "l1")[0]);
        assertEquals(true, call("disableLogicScene", "s1", "l1")[0]);
        call("unbindUser");
        assertEquals(false, call("executeScene", "s1")[0]);
    }
}
