/*
 * Drives LBMHomeKitMod through the shared call helper against a SoftAPDevice that is started
 * either with a JSON status or with "off". Each call takes a serial and gets back an array holding
 * a success flag and a code, with a value or message third when there is one. One test walks the
 * whole provisioning order from opening the session to stopping it. One feeds failure states to
 * the status poll. One checks the answers when nothing listens, or when the device goes away after
 * the session is open.
 */
package com.zenvanor.modules;

import com.calvoria.mslict.mslict;
import com.espressif.provision.device.SoftAPDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zenvanor.modules.ViewModulesTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LBMHomeKitModTest {
    static final String MOD = "LBMHomeKitMod";

    @Before
    public void setUp() {
        // Sets up the main activity before each test, so the bridge calls below run with a live
        // activity.
        Robolectric.buildActivity(mslict.class).setup();
    }

    @Test
    public void setsUpTheDeviceOverItsSoftAP() throws Exception {
        SoftAPDevice.start("{\"uuid\":\"ESP32-7C9EBD01\",\"state\":\"Connected\"}");
        // prepareSession comes first because the later steps work on the session it opens; without
        // one, sendConfigInfo answers "session not established".
        assertArrayEquals(new Object[]{true, 0}, call(MOD, "prepareSession", 1, "http://192.168.4.1"));
        assertArrayEquals(new Object[]{true, 0, "ESP32-7C9EBD01"}, call(MOD, "getDeviceUUID", 2));
        assertArrayEquals(new Object[]{true, 0}, call(MOD, "sendConfigInfo", 3, "HomeWiFi", "pass1234"));
        assertEquals("HomeWiFi", SoftAPDevice.ssid);
        assertEquals("pass1234", SoftAPDevice.passphrase);
        assertArrayEquals(new Object[]{true, 0}, call(MOD, "applyConfigInfo", 4));
        assertTrue(SoftAPDevice.applied);
        assertArrayEquals(new Object[]{true, 0}, call(MOD, "pollForWifiConnectionStatus", 5));
        assertArrayEquals(new Object[]{true, 0}, call(MOD, "stopConfig", 6));
        // stopConfig drops the session, so the same UUID call that worked at serial 2 now fails.
        assertArrayEquals(new Object[]{false, -1, "session is null"}, call(MOD, "getDeviceUUID", 7));
    }

    @Test
    public void statusesMapToTheirTexts() throws Exception {
        String[][] cases = {
                {"\"state\":\"ConnectionFailed\",\"reason\":\"AuthError\"", "authorize error"},
                {"\"state\":\"ConnectionFailed\",\"reason\":\"NetworkNotFound\"", "unknown error"},
                {"\"state\":\"ConnectionFailed\"", "connect failed"},
                {"\"state\":\"Disconnected\"", "disconnected"},
                {"\"state\":\"Rebooting\"", "unrecognized"}};
        // Each case uses two serials, one for prepareSession and one for the poll, so case k uses
        // 10+2k and 11+2k; the third case polls on serial 15.
        int sn = 10;
        for (String[] c : cases) {
            SoftAPDevice.start("{" + c[0] + "}");
            call(MOD, "prepareSession", sn++, "http://192.168.4.1");
            // The state text is passed as the assertion message, so a failing case names itself.
            assertArrayEquals(c[0], new Object[]{false, -1, c[1]}, call(MOD, "pollForWifiConnectionStatus", sn++));
        }
    }

    @Test
    public void withNoDeviceListeningTheStepsAnswerFalse() throws Exception {
        SoftAPDevice.start("off");
        assertArrayEquals(new Object[]{false, -1}, call(MOD, "prepareSession", 30, "http://192.168.4.1"));
        assertArrayEquals(new Object[]{false, -1, "session not established"}, call(MOD, "sendConfigInfo", 31, "HomeWiFi", "pass1234"));

        // A session opened while the device answers, followed by the device going off, makes
        // sendConfigInfo fail on the connection itself; its message then carries the exception
        // name rather than a session text.
        SoftAPDevice.start("{}");
        call(MOD, "prepareSession", 32, "http://192.168.4.1");
        SoftAPDevice.start("off");
        Object[] r = call(MOD, "sendConfigInfo", 33, "HomeWiFi", "pass1234");
        assertEquals(false, r[0]);
        assertTrue((String) r[2], ((String) r[2]).contains("ConnectException"));
    }
}
