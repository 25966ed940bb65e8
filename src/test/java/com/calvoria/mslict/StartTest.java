/*
 * Checks that the app starts with the mslict activity registered as its own instance and as the
 * engine's context. It then makes one module call through ZenvaNor, polls AppStart until serial 7
 * is answered, and reads the newest record in ShadowJNIStub.calls to see the asynchronous reply
 * "async java:hi" built from the "hi" argument.
 */
package com.calvoria.mslict;

import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndAnswersAModuleCallThroughTheEngine() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MslIctApplication);
        mslict activity = Robolectric.buildActivity(mslict.class).setup().get();
        assertSame(activity, mslict.getMslIctInstance());
        assertSame(activity, Cocos2dxActivity.getContext());

        int before = ShadowJNIStub.calls.size();
        // The immediate return {true} only confirms the call was taken; the real reply comes later
        // as a recorded engine call.
        assertArrayEquals(new Object[]{true}, ZenvaNor.callFunction("LBMTestMod", "tt", 7, new Object[]{"hi"}));
        // Polls at most 100 times, settling 20 between checks, and stops as soon as serial 7 has
        // an answer logged after the count taken as before.
        for (int i = 0; i < 100 && !AppStart.answered(7, before); i++) AppStart.settle(20);
        // The newest record is taken as the answer, and index 2 holds its argument array.
        Object[] answer = ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
        assertArrayEquals(new Object[]{"async java:hi"}, (Object[]) answer[2]);
        assertTrue(activity.getContentView().getChildCount() > 0);
    }
}
