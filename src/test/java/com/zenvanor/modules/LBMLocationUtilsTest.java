/*
 * Checks LBMLocationUtils against Robolectric's shadow location manager. It first reads the last
 * fix once, then receives refreshed fixes that are pushed to the engine as onLocationChanged
 * events until refreshing stops. Answers put longitude before latitude, so a fix at 30.25, 120.16
 * reads "120.16,30.25".
 */
package com.zenvanor.modules;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBMLocationUtilsTest {
    /**
     * Idles the main looper for a minute before simulating, then stamps the fix with the current
     * elapsed realtime so its age is zero.
     */
    public static void fix(ShadowLocationManager lm, double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
    }

    @Test
    public void lastLocationAndRefreshedLocationsReachTheEngine() throws Exception {
        mslict activity = Robolectric.buildActivity(mslict.class).setup().get();
        // the module keeps the LocationManager of the first activity it met: a new one for this app
        ReflectionHelpers.setStaticField(LBMLocationUtils.class, "s_instance", null);
        ShadowLocationManager lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Before any fix, the answer is true with the flag false and two nulls.
        assertArrayEquals(new Object[]{true, false, null, null}, ZenvaNor.callFunction("LBMLocationUtils", "sync_getLastLocation", -1, new Object[0]));
        fix(lm, 30.25, 120.16);
        assertArrayEquals(new Object[]{true, true, "120.16,30.25", ""}, ZenvaNor.callFunction("LBMLocationUtils", "sync_getLastLocation", -1, new Object[0]));

        ZenvaNor.callFunction("LBMLocationUtils", "startRefreshLocations", 5, new Object[0]);
        fix(lm, -33.86, 151.21);
        AppStart.settle(100);
        // The newest recorded call must be the location event: item 1 holds its name and item 3
        // its payload.
        Object[] last = ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
        assertEquals("onLocationChanged", last[1]);
        assertArrayEquals(new Object[]{true, "151.21,-33.86", ""}, (Object[]) last[3]);

        ZenvaNor.callFunction("LBMLocationUtils", "stopRefreshLocations", 6, new Object[0]);
        AppStart.settle(100);
        // After stopRefreshLocations, a new fix must add no call at all.
        int before = ShadowJNIStub.calls.size();
        fix(lm, 30.25, 120.16);
        AppStart.settle(100);
        assertEquals(before, ShadowJNIStub.calls.size());
    }
}
