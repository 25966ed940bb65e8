/*
 * Tests ZenvaNor.callFunction, which finds a module by short name or class name, gets its instance
 * through a static getInstance and calls the named method; every failure comes back as {false,
 * reason}. The nested classes are targets: Echo has getInstance, NoInstance has none. The last
 * test checks which nested array types the return and event calls accept.
 */
package com.zenvanor.bridge;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ZenvaNorTest {
    /**
     * Without a static getInstance the method is never reached, so the call fails with a reason
     * that names getInstance().
     */
    public static class NoInstance {
        public Object[] echo(String a) {
            return new Object[]{a};
        }
    }

    public static class Echo {
        static final Echo sInstance = new Echo();

        public static Echo getInstance() {
            return sInstance;
        }

        /**
         * The int parameter comes first because callFunction places the serial number before the
         * given arguments.
         */
        public Object[] args(int sn, String a) {
            return new Object[]{sn, a};
        }
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(mslict.class).setup();
    }

    @Test
    public void failuresAnswerFalseWithTheReason() {
        // An unknown module, an unknown method, a class with no getInstance and a failing call
        // each give false plus a reason string.
        Object[] r = ZenvaNor.callFunction("NoSuchModule", "foo", -1, new Object[0]);
        assertEquals(false, r[0]);
        assertTrue((String) r[1], ((String) r[1]).contains("will not support class features"));

        r = ZenvaNor.callFunction("LBMTestMod", "noSuchMethod", -1, new Object[0]);
        assertEquals(false, r[0]);
        assertTrue(((String) r[1]).contains("not found method"));

        r = ZenvaNor.callFunction(NoInstance.class.getName(), "echo", -1, new Object[]{"a"});
        assertEquals(false, r[0]);
        assertTrue(((String) r[1]).contains("getInstance()"));

        r = ZenvaNor.callFunction("LBMTestMod", "sync_tt", -1, new Object[]{1.0});
        assertEquals(false, r[0]);
        assertTrue(((String) r[1]).contains("failed"));
    }

    @Test
    public void snIsPutFirstUnlessItIsMinusOne() {
        // Serial number 7 is put first, so args(int, String) matches and the result is true
        // followed by the method's own values.
        assertArrayEquals(new Object[]{true, 7, "a"}, ZenvaNor.callFunction(Echo.class.getName(), "args", 7, new Object[]{"a"}));
        // With -1 no serial number is added, so only a String is passed, args(int, String) does
        // not match, and the call fails.
        assertEquals(false, ZenvaNor.callFunction(Echo.class.getName(), "args", -1, new Object[]{"a"})[0]);
    }

    @Test
    public void nestedArraysMustBeObjectOrByteArrays() throws Exception {
        int before = ShadowJNIStub.calls.size();
        // A byte[] and an Object[] nested in the values are accepted, and the answer reaches the
        // engine under serial number 3.
        ZenvaNor.ReturnCallerSuccess(3, "a", new Object[]{new byte[]{1}, new Object[]{2.0}});
        for (int i = 0; i < 100 && !AppStart.answered(3, before); i++) AppStart.settle(20);
        assertTrue(AppStart.answered(3, before));
        try {
            // A String[] nested in event values throws rather than being converted.
            ZenvaNor.OnEvent("o", "k", "a", new Object[]{new String[]{"x"}});
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            // An int[] passed to the error return throws too.
            ZenvaNor.ReturnCallerError(4, new int[]{1});
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
