/*
 * Robolectric tests for the view modules (the chart and chat web views and the Lottie views),
 * driven through the bridge as the engine drives them. call sends an asynchronous request and
 * waits for its ReturnCallerSuccess answer, sync uses sn -1 and takes the result array directly,
 * and sent and lastScript read what reached the engine or the page. setUp builds a new activity,
 * then clears the bridge's method map and the three module singletons, because each singleton
 * keeps the content view of the activity it was made in. The tests check the scripts given to the
 * pages, view keys, frames, snapshots, visibility, destroy, Lottie playback and paging.
 */
package com.zenvanor.modules;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.R;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewModulesTest {
    /**
     * A small chart option in JSON with a category x-axis and one line series. It has no single
     * quote, so it reaches the page without escaping.
     */
    static final String LINE = "{\"xAxis\":{\"type\":\"category\",\"data\":[\"a\",\"b\"]},\"yAxis\":{},\"series\":[{\"type\":\"line\",\"data\":[1,2]}]}";
    /**
     * Rebuilt in setUp; view() looks views up by tag under its content view.
     */
    mslict activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(mslict.class).setup().get();
        // the modules are singletons that keep the content view of the activity they were made in,
        // and the bridge keeps them
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ZenvaNor.class, "s_clsMethodSet").clear();
        // The chart and chat singletons have visible fields; the Lottie one is private, so it is
        // cleared by reflection.
        LBMECharts.s_instance = null;
        LBMAIModelView.s_instance = null;
        ReflectionHelpers.setStaticField(LBMLottieAnimView.class, "_instance", null);
    }

    /** A module call as the engine makes it; gives the args of its answer. */
    static Object[] call(String module, String method, int sn, Object... args) throws Exception {
        int before = ShadowJNIStub.calls.size();
        // The synchronous result must start with true, which means the request was taken. Only a
        // later ReturnCallerSuccess counts, and any other answer fails the test just as no answer
        // does.
        assertEquals(true, ZenvaNor.callFunction(module, method, sn, args)[0]);
        Object[] c = AppStart.awaitAnswer(sn, before, 5000);
        if (c != null && c[0].equals("ReturnCallerSuccess")) return (Object[]) c[2];
        throw new AssertionError(module + "." + method + " did not answer");
    }

    static Object[] sync(String module, String method, Object... args) {
        // With sn -1 nothing is waited for; the array holds the success flag and then any result.
        return ZenvaNor.callFunction(module, method, -1, args);
    }

    static boolean sent(int from, String obj, String key, Object... args) {
        // Scans only calls from index from onward. A match needs the event name, the object key,
        // the event key and equal argument arrays. With no args, only an event whose argument
        // array is empty matches, as for OnClickLastView.
        for (int i = from; i < ShadowJNIStub.calls.size(); i++) {
            Object[] c = ShadowJNIStub.calls.get(i);
            if (c[0].equals("OnCallerEvent") && c[1].equals(obj) && c[2].equals(key) && java.util.Arrays.equals((Object[]) c[3], args)) return true;
        }
        return false;
    }

    <T extends View> T view(String key) {
        // Gives null when no view under the content view has this tag. The cast to T is unchecked,
        // so a wrong type fails at the caller.
        return activity.getContentView().findViewWithTag(key);
    }

    static String lastScript(WebView w) throws Exception {
        // Lets posted work run first, so the page has received the most recent script before the
        // last loaded URL is read.
        AppStart.settle(50);
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void chartHandsItsOptionsToThePage() throws Exception {
        assertArrayEquals(new Object[]{"custview_1"}, call("LBMECharts", "createChart", 11, "#FFFFFF"));
        assertArrayEquals(new Object[]{"custview_1"}, call("LBMECharts", "setOptions", 12, "custview_1", LINE));
        // The options string is passed inside single quotes in a javascript: URL, exactly as
        // given.
        assertEquals("javascript:setChartJSONString('" + LINE + "');", lastScript(view("custview_1")));
        // the page and the library the build fetched are linked into the assets
        activity.getAssets().open("echarts/echarts.html").close();
        activity.getAssets().open("echarts/echarts.min.js").close();
    }

    @Test
    public void aColourThatAndroidCannotReadStillGivesTheView() throws Exception {
        // Color.parseColor accepts only the six and eight digit forms, so "#FFF" throws there, yet
        // both modules must still answer with their view key.
        assertArrayEquals(new Object[]{"custview_1"}, call("LBMECharts", "createChart", 71, "#FFF"));
        assertArrayEquals(new Object[]{"aimodelview_1"}, call("LBMAIModelView", "createView", 72, "#FFF"));
    }

    @Test
    public void chatShowsTheWelcomeTheUserAndTheAIMessages() throws Exception {
        assertArrayEquals(new Object[]{"aimodelview_1"}, call("LBMAIModelView", "createView", 21, "#FFFFFFFF"));
        WebView chat = view("aimodelview_1");
        // Creating the chat view sends the welcome string resource as the first AI message.
        assertEquals("javascript:addAIMessage('" + activity.getString(R.string.ai_welcome_message) + "');", lastScript(chat));
        call("LBMAIModelView", "addUserMessage", 22, "aimodelview_1", "What is the weather?");
        assertEquals("javascript:addUserMessage('What is the weather?');", lastScript(chat));
        call("LBMAIModelView", "addAIMessage", 23, "aimodelview_1", "It's sunny.");
        // The apostrophe is sent as a backslash and a quote, so it cannot close the single-quoted
        // JavaScript string.
        assertEquals("javascript:addAIMessage('It\\'s sunny.');", lastScript(chat));
        // the "javascript:" URL is percent-decoded, so a % stays a % only as %25
        call("LBMAIModelView", "addUserMessage", 24, "aimodelview_1", "Is it 100% sure?");
        assertEquals("javascript:addUserMessage('Is it 100%25 sure?');", lastScript(chat));
    }

    @Test
    public void lottieViewPlaysPausesAndClicksAndThePagerTurns() throws Exception {
        assertArrayEquals(new Object[]{"lottieView1"}, call("LBMLottieAnimView", "addView", 31, "anim/dot.json", true));
        LottieAnimationView anim = view("lottieView1");
        // The composition loads asynchronously; this waits up to 250 rounds of 20 for it before
        // playback is tried.
        for (int i = 0; i < 250 && anim.getComposition() == null; i++) AppStart.settle(20);
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves, so the animation does not end at once
        try {
            assertArrayEquals(new Object[]{true}, call("LBMLottieAnimView", "playAnimation", 32, "lottieView1"));
            assertTrue(anim.isAnimating());
            call("LBMLottieAnimView", "pauseAnimation", 33, "lottieView1");
            assertFalse(anim.isAnimating());
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        int before = ShadowJNIStub.calls.size();
        // A click on the view reaches the engine as OnClickLastView with no arguments.
        anim.performClick();
        AppStart.settle(50);
        assertTrue(sent(before, "lottieView1", "OnClickLastView"));

        // The key is lottieViews2 because lottieView1 above used the shared counter.
        assertArrayEquals(new Object[]{"lottieViews2"}, call("LBMLottieAnimView", "addPagerView", 34));
        // Each call adds one page with the same animation and a 40 by 30 size.
        sync("LBMLottieAnimView", "sync_addPagerLottieView", "lottieViews2", "anim/dot.json", 40.0, 30.0);
        sync("LBMLottieAnimView", "sync_addPagerLottieView", "lottieViews2", "anim/dot.json", 40.0, 30.0);
        before = ShadowJNIStub.calls.size();
        assertArrayEquals(new Object[]{true}, call("LBMLottieAnimView", "scrollToNext", 35, "lottieViews2"));
        // After one step forward from the start of two pages, OnPageSelected carries 2.
        assertTrue(sent(before, "lottieViews2", "OnPageSelected", 2));
    }

    @Test
    public void proxyViewOperations() throws Exception {
        call("LBMECharts", "createChart", 41, "#FFFFFF");
        View chart = view("custview_1");
        sync("LBMECharts", "sync_setViewFrame", "custview_1", 10.0, 20.0, 300.0, 200.0);
        // Runs the main looper for about one frame, so the layout pass places the view at the new
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        assertArrayEquals(new int[]{10, 20, 300, 200}, new int[]{chart.getLeft(), chart.getTop(), chart.getWidth(), chart.getHeight()});
        byte[] jpeg = (byte[]) sync("LBMECharts", "sync_getViewSnapshot", "custview_1")[1];
        // A JPEG starts with the bytes 0xFF 0xD8, so checking the first two is enough to show the
        // snapshot was encoded as JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        sync("LBMECharts", "sync_setViewVisible", "custview_1", false);
        // Hidden means INVISIBLE, not GONE, so the view keeps its place in the layout.
        assertEquals(View.INVISIBLE, chart.getVisibility());
        assertArrayEquals(new Object[]{true}, call("LBMECharts", "isProxyView", 42));
        sync("LBMECharts", "sync_onViewDestroy", "custview_1");
        AppStart.settle(50);
        assertNull(view("custview_1"));
        // an unknown key: no snapshot, and setOptions answers null
        assertArrayEquals(new Object[]{true}, sync("LBMECharts", "sync_getViewSnapshot", "custview_1"));
        assertNull(call("LBMECharts", "setOptions", 43, "custview_1", LINE));
    }

    @Test
    public void keysAreNumberedPerModuleAndDestroyTakesTheNamedView() throws Exception {
        // The chart and chat counters are separate, so each starts at 1 and counts up per module.
        assertArrayEquals(new Object[]{"custview_1"}, call("LBMECharts", "createChart", 51, "#FFFFFF"));
        assertArrayEquals(new Object[]{"custview_2"}, call("LBMECharts", "createChart", 52, "#FFFFFF"));
        assertArrayEquals(new Object[]{"aimodelview_1"}, call("LBMAIModelView", "createView", 53, "#FFFFFFFF"));
        assertArrayEquals(new Object[]{"aimodelview_2"}, call("LBMAIModelView", "createView", 54, "#FFFFFFFF"));
        // one counter for both kinds of Lottie view
        assertArrayEquals(new Object[]{"lottieView1"}, call("LBMLottieAnimView", "addView", 55, "anim/dot.json", false));
        assertArrayEquals(new Object[]{"lottieViews2"}, call("LBMLottieAnimView", "addPagerView", 56));

        for (String[] k : new String[][]{{"LBMECharts", "custview_1", "custview_2"}, {"LBMAIModelView", "aimodelview_1", "aimodelview_2"}}) {
            // Holding both views first shows that destroying the first leaves the second as the
            // same instance and not destroyed.
            WebView first = view(k[1]), last = view(k[2]);
            sync(k[0], "sync_onViewDestroy", k[1]);
            AppStart.settle(50);
            assertNull(view(k[1]));
            assertTrue(shadowOf(first).wasDestroyCalled());
            assertSame(last, view(k[2]));
            assertFalse(shadowOf(last).wasDestroyCalled());
        }
        sync("LBMLottieAnimView", "sync_onViewDestroy", "lottieView1");
        AppStart.settle(50);
        assertNull(view("lottieView1"));
        // After destroy, the key is unknown, so playAnimation answers false.
        assertArrayEquals(new Object[]{false}, call("LBMLottieAnimView", "playAnimation", 57, "lottieView1"));
    }

    @Test
    public void framesArePixelMarginsFromTheTopLeftAndPagesArePaddedByTheProgressWidth() throws Exception {
        call("LBMECharts", "createChart", 61, "#FFFFFF");
        // Fractional values are truncated, not rounded: 10.9 becomes 10, 20.5 becomes 20, 300.7
        // becomes 300 and 200.2 becomes 200, all as margins from the top left.
        sync("LBMECharts", "sync_setViewFrame", "custview_1", 10.9, 20.5, 300.7, 200.2);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view("custview_1").getLayoutParams();
        assertArrayEquals(new int[]{10, 20, 300, 200, Gravity.LEFT | Gravity.TOP}, new int[]{p.leftMargin, p.topMargin, p.width, p.height, p.gravity});

        // This is the first Lottie view in this test, so the pager key is lottieViews1.
        call("LBMLottieAnimView", "addPagerView", 62);
        sync("LBMLottieAnimView", "sync_addPagerLottieView", "lottieViews1", "anim/dot.json", 40.0, 30.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        // The page is the first child of the pager view's first child.
        View page = ((ViewGroup) ((ViewGroup) view("lottieViews1")).getChildAt(0)).getChildAt(0);
        // Given 40.0 and 30.0, the page gets 30 padding on the left and right and none on top.
        assertArrayEquals(new int[]{30, 0, 30}, new int[]{page.getPaddingLeft(), page.getPaddingTop(), page.getPaddingRight()});
    }
}
