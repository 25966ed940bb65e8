/*
 * Tests the main activity's location delegate. Fixes are pushed into Robolectric's
 * LocationManager, the location SDK hands them to the delegate, and the delegate forwards them to
 * the engine as LocationMgmtLocationChangedNtf calls that ShadowJNIStub records. The delegate also
 * keeps the latest location for the getters and moves the map view's user dot. Every caller of the
 * start methods shares one AMapLocationClient, which is dropped when the last caller stops.
 * Reverse geocoding is checked against a GeocodeServer.
 */
package com.calvoria.mslict.mapview;

import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.zenvanor.modules.LBMLocationUtilsTest;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.cocos2dx.lib.Cocos2dxAMapView;
import org.cocos2dx.lib.Cocos2dxMapViewHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.google.GeocodeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AMapViewDelegateTest {
    mslict activity;
    AMapViewDelegate delegate;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(mslict.class).setup().get();
        // The delegate is read from a private field so its location client can be inspected.
        delegate = ReflectionHelpers.getField(activity, "mMapViewDelegate");
    }

    /** The phone's next fix, which the location SDK hands its listener. */
    void fix(double lat, double lon) throws Exception {
        LBMLocationUtilsTest.fix(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)), lat, lon);
        // Gives the SDK listener time to run before the recorded calls are read.
        AppStart.settle(100);
    }

    static Object[] last() {
        // Each recorded call is the engine method name followed by its arguments.
        return ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
    }

    /** The engine's next call after the first n. */
    static Object[] next(int n) throws Exception {
        // Waits up to 100 rounds of 20 ms for more than n calls and returns the one at index n,
        // the first after the point the caller noted; if none arrives, the get fails with an index
        // error.
        for (int i = 0; i < 100 && ShadowJNIStub.calls.size() <= n; i++) AppStart.settle(20);
        return ShadowJNIStub.calls.get(n);
    }

    @Test
    public void aFixReachesTheEngineAndTheMapViewsDot() throws Exception {
        Cocos2dxMapViewHelper.createMapView("AMap");
        ViewGroup layout = activity.getContentView();
        // createMapView appends the new view as the layout's last child.
        Cocos2dxAMapView view = (Cocos2dxAMapView) layout.getChildAt(layout.getChildCount() - 1);
        view.setShowsUserLocation(true);
        assertEquals(0, activity.startUpdateMapLocation());
        fix(-33.86, 151.21);
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "latitude=-33.86;longitude=151.21"}, last());
        // The engine notification carries latitude and longitude only, while getCurrentMapLocation
        // also appends the accuracy.
        assertEquals("latitude=-33.86;longitude=151.21;accuracy=0.0", activity.getCurrentMapLocation());
        assertEquals(-33.86, view.getMap().getMyLocation().getLatitude(), 1e-9);
    }

    @Test
    public void callersShareOneClientUntilTheLastStops() throws Exception {
        // no fix yet: the SDK's error
        assertEquals(0, activity.startUpdateLocation());
        AppStart.settle(100);
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "ERROR"}, last());
        AMapLocationClient client = ReflectionHelpers.getField(delegate, "mLocationClient");
        fix(30.25, 120.16);
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "latitude=30.25;longitude=120.16"}, last());
        // a second caller gets the last fix at once
        int n = ShadowJNIStub.calls.size();
        // A second caller reuses the same client and at once gets the last fix again, so the
        // caller count becomes 2.
        activity.startUpdateMapLocation();
        assertSame(client, ReflectionHelpers.getField(delegate, "mLocationClient"));
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "latitude=30.25;longitude=120.16"}, next(n));
        assertEquals(2, activity.getUpdateLocationCallerNumber());

        activity.stopUpdateMapLocation();
        // Stopping the map caller leaves one caller, so the last location is still kept.
        assertEquals("latitude=30.25;longitude=120.16", activity.getLocation());
        activity.stopUpdateLocation();
        // Three stops against two callers leave the count at 0; the extra stop does not drive it
        // below zero.
        activity.stopUpdateLocation();
        assertEquals(0, activity.getUpdateLocationCallerNumber());
        assertNull(ReflectionHelpers.getField(delegate, "mLocationClient"));
        // Once the last caller stops, the client is dropped and the cached location becomes empty.
        assertEquals("", activity.getLocation());
        n = ShadowJNIStub.calls.size();
        fix(30.26, 120.17);
        // With no client left, a new fix reaches the engine not at all.
        assertEquals(n, ShadowJNIStub.calls.size());
    }

    @Test
    public void reverseGeocodeAsksGoogleOutsideChina() throws Exception {
        GeocodeServer google = new GeocodeServer("[{\"latitude\":-33.86,\"longitude\":151.21,\"address\":\"Sydney NSW\"}]");
        try {
            int n = ShadowJNIStub.calls.size();
            // With no provider named, this Sydney point is answered by the Google server's
            // address.
            assertEquals(0, activity.reverseGeocode("latitude=-33.86;longitude=151.21", ""));
            assertArrayEquals(new Object[]{"LocationMgmtGeocodeReversedNtf", "latitude=-33.86;longitude=151.21", "Sydney NSW"}, next(n));
            assertEquals(0, activity.reverseGeocode("latitude=30.25;longitude=120.16", "Google"));
            // Naming Google for this point yields an empty address in the notification.
            assertArrayEquals(new Object[]{"LocationMgmtGeocodeReversedNtf", "latitude=30.25;longitude=120.16", ""}, next(n + 1));
            // A location string without a latitude is refused at once with -1 and sends nothing.
            assertEquals(-1, activity.reverseGeocode("longitude=151.21", "Google"));
        } finally {
            // Clearing the property and stopping the server in finally keeps later tests from
            // reaching them even when an assert fails.
            System.clearProperty("google.geocode.server");
            google.stop();
        }
    }
}
