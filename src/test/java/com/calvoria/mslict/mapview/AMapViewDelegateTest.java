package com.calvoria.mslict.mapview;

import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.cocos2dx.lib.Cocos2dxAMapView;
import org.cocos2dx.lib.Cocos2dxMapViewHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AMapViewDelegateTest {
    mslict activity;
    AMapViewDelegate delegate;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(mslict.class).setup().get();
        delegate = ReflectionHelpers.getField(activity, "mMapViewDelegate");
    }

    /** What the location SDK hands its listener: a fix, or an error code. */
    void fix(double lat, double lon, int error) throws Exception {
        AMapLocationListener l = ReflectionHelpers.getField(delegate, "mLocationListener");
        AMapLocation loc = new AMapLocation("lbs");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(25);
        loc.setErrorCode(error);
        l.onLocationChanged(loc);
        AppStart.settle(100);
    }

    static Object[] last() {
        return ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
    }

    /** The engine's next call after the first n. */
    static Object[] next(int n) throws Exception {
        for (int i = 0; i < 100 && ShadowJNIStub.calls.size() <= n; i++) AppStart.settle(20);
        return ShadowJNIStub.calls.get(n);
    }

    @Test
    public void aFixReachesTheEngineAndTheMapViewsDot() throws Exception {
        Cocos2dxMapViewHelper.createMapView("AMap");
        ViewGroup layout = activity.getContentView();
        Cocos2dxAMapView view = (Cocos2dxAMapView) layout.getChildAt(layout.getChildCount() - 1);
        view.setShowsUserLocation(true);
        assertEquals(0, activity.startUpdateMapLocation());
        fix(-33.86, 151.21, 0);
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "latitude=-33.86;longitude=151.21"}, last());
        assertEquals("latitude=-33.86;longitude=151.21;accuracy=25.0", activity.getCurrentMapLocation());
        assertEquals(-33.86, view.getMap().getMyLocation().getLatitude(), 1e-9);
    }

    @Test
    public void callersShareOneClientUntilTheLastStops() throws Exception {
        activity.startUpdateMapLocation();
        AMapLocationClient client = ReflectionHelpers.getField(delegate, "mLocationClient");
        fix(30.25, 120.16, 0);
        // a second caller gets the last fix at once
        int n = ShadowJNIStub.calls.size();
        delegate.startUpdateLocation();
        assertSame(client, ReflectionHelpers.getField(delegate, "mLocationClient"));
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "latitude=30.25;longitude=120.16"}, next(n));
        fix(0, 0, 4);
        assertArrayEquals(new Object[]{"LocationMgmtLocationChangedNtf", "ERROR"}, last());
        assertEquals("latitude=30.25;longitude=120.16", delegate.getLocation());

        activity.stopUpdateMapLocation();
        assertEquals("latitude=30.25;longitude=120.16", delegate.getLocation());
        delegate.stopUpdateLocation();
        delegate.stopUpdateLocation();
        assertEquals(0, delegate.getUpdateLocationCallerNumber());
        assertNull(ReflectionHelpers.getField(delegate, "mLocationClient"));
        assertEquals("", delegate.getLocation());
    }

    @Test
    public void reverseGeocodeAsksGoogleOutsideChina() throws Exception {
        HttpServer google = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        google.createContext("/maps/api/geocode/json", ex -> {
            boolean known = ex.getRequestURI().getQuery().startsWith("latlng=-33.86,151.21&");
            byte[] out = (known ? "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"Sydney NSW\"}]}"
                    : "{\"status\":\"ZERO_RESULTS\",\"results\":[]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        google.start();
        System.setProperty("google.geocode.server", "http://127.0.0.1:" + google.getAddress().getPort());
        try {
            int n = ShadowJNIStub.calls.size();
            assertEquals(0, delegate.reverseGeocode("latitude=-33.86;longitude=151.21", ""));
            assertArrayEquals(new Object[]{"LocationMgmtGeocodeReversedNtf", "latitude=-33.86;longitude=151.21", "Sydney NSW"}, next(n));
            assertEquals(0, delegate.reverseGeocode("latitude=30.25;longitude=120.16", "Google"));
            assertArrayEquals(new Object[]{"LocationMgmtGeocodeReversedNtf", "latitude=30.25;longitude=120.16", ""}, next(n + 1));
            assertEquals(-1, delegate.reverseGeocode("longitude=151.21", "Google"));
        } finally {
            System.clearProperty("google.geocode.server");
            google.stop(0);
        }
    }
}
