/*
 * Robolectric tests for the map helper, the AMap-backed view it adds to the activity's content
 * view, and the string and zoom conversions in Cocos2dxMapUtils. create makes a map through the
 * helper with an id, frame and region; the test then holds the new view, which is the content
 * view's last child, and reads its private marker, overlay and location-listener fields by
 * reflection. Queries the engine makes on its GL thread run through AppStart.onGLThread. The first
 * test goes from creation through annotations, overlays and a tapped info window to removal. The
 * others check the value-string and span-zoom conversions, and the rules for moving the
 * user-location dot.
 */
package org.cocos2dx.lib;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxMapViewHelperTest {
    mslict activity;
    /**
     * Set by create(); tests that read map internals call create() first.
     */
    Cocos2dxAMapView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(mslict.class).setup().get();
    }

    /** A new AMap view over the engine's layout, centred on 30.25,120.16 at span 0.1. */
    int create() {
        // The rect covers 800 by 600 from the top left, and the region is a semicolon-separated
        // list of key=value pairs.
        int id = Cocos2dxMapViewHelper.createMapView("AMap");
        Cocos2dxMapViewHelper.setMapViewRect(id, 0, 0, 800, 600);
        Cocos2dxMapViewHelper.setRegion(id, "latitude=30.25;longitude=120.16;latitudeDelta=0.1;longitudeDelta=0.1");
        ViewGroup layout = activity.getContentView();
        // Relies on the helper adding the map view as the last child of the content view.
        view = (Cocos2dxAMapView) layout.getChildAt(layout.getChildCount() - 1);
        return id;
    }

    static double[] centre(AMap map) {
        return new double[]{map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude};
    }

    @Test
    public void aMapViewTakesTheEnginesCallsAndSendsTheAnnotationClick() throws Exception {
        int mapId = create();
        // A live map reports state 0; after removeMapView the same query gives -1.
        assertEquals(0, (int) AppStart.onGLThread(() -> Cocos2dxMapViewHelper.getMapState(mapId)));
        Map<String, String> c = Cocos2dxMapUtils.pickupValueMap(AppStart.onGLThread(() -> Cocos2dxMapViewHelper.getCenterCoordiante(mapId)));
        assertEquals(30.25, Double.parseDouble(c.get("latitude")), 1e-5);
        assertEquals(120.16, Double.parseDouble(c.get("longitude")), 1e-5);
        // A 0.1 span gives zoom 13, the same value convMapZoomLevelSToA(0.1, 0.1) gives below.
        assertEquals(13f, view.getMap().getCameraPosition().zoom, 0.01f);

        Cocos2dxMapViewHelper.addAnnotation(mapId, "a1", "latitude=30.25;longitude=120.16;title=Home;pinColor=GREEN");
        // The circle's centre is far from the map centre, and its colours are r,g,b,a lists.
        Cocos2dxMapViewHelper.addOverlay(mapId, "c1", "style=CIRCLE;radius=200;coordinate=-33.86,151.21;fillColor=0,0,255,128;strokeColor=0,0,255,255");
        // The coordinate list ends with an unpaired 9, and the polyline is still added; the dash
        // pattern makes it dotted.
        Cocos2dxMapViewHelper.addOverlay(mapId, "p1", "style=POLYLINE;coordinates=30.25,120.16,30.26,120.17,9;lineDashPattern=2,2");
        // With no style, no overlay is made, which is why only c1 and p1 appear in the overlay
        // map.
        Cocos2dxMapViewHelper.addOverlay(mapId, "x1", "radius=5");
        // These are the view's live maps, so later removals show up in them without a second read.
        Map<String, Marker> markers = ReflectionHelpers.getField(view, "markerMap");
        Map<String, Object> overlays = ReflectionHelpers.getField(view, "overlayMap");
        assertEquals("Home", markers.get("a1").getTitle());
        assertEquals(new HashSet<>(Arrays.asList("c1", "p1")), overlays.keySet());
        assertEquals(-33.86, ((Circle) overlays.get("c1")).getCenter().latitude, 1e-5);
        assertTrue(((Polyline) overlays.get("p1")).isDottedLine());

        // the user taps the pin, then its info window
        markers.get("a1").showInfoWindow();
        AppStart.settle(100);
        // The info window is taken to be the last child of the map view's first child.
        View info = ((ViewGroup) view.getChildAt(0)).getChildAt(((ViewGroup) view.getChildAt(0)).getChildCount() - 1);
        float x = info.getLeft() + info.getWidth() / 2f, y = info.getTop() + info.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap at the window's centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper past the tap handling so the click has reached the engine before
        // the last call is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle(100);
        Object[] last = ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
        assertArrayEquals(new Object[]{"onAnnotationClickEvent", mapId, "a1"}, last);

        Cocos2dxMapViewHelper.removeOverlay(mapId, "c1");
        assertEquals(Collections.singleton("p1"), overlays.keySet());
        // clearOverlays empties the overlay map, and removeAnnotation takes the marker out of the
        // marker map.
        Cocos2dxMapViewHelper.clearOverlays(mapId);
        Cocos2dxMapViewHelper.removeAnnotation(mapId, "a1");
        assertTrue(overlays.isEmpty() && markers.isEmpty());
        Cocos2dxMapViewHelper.removeMapView(mapId);
        assertEquals(-1, (int) AppStart.onGLThread(() -> Cocos2dxMapViewHelper.getMapState(mapId)));
        // Removing the map view also detaches the view from the content view.
        assertEquals(-1, activity.getContentView().indexOfChild(view));
    }

    @Test
    public void valueStringsAndSpanZoomConversions() {
        // Each pair needs exactly one '=': "b" and "c=2=3" are dropped, and a later key wins, so
        // a=4 replaces a=1.
        assertEquals(Collections.singletonMap("a", "4"), Cocos2dxMapUtils.pickupValueMap("a=1;b;c=2=3;a=4"));
        assertEquals(Arrays.asList("1", "2"), Cocos2dxMapUtils.pickupValueList("1,2"));
        // The smaller of the two spans decides the zoom: 0.002 gives 20 and 0.003 gives 19, with
        // the other span at 0.1. The reverse conversion maps 17, 18.5 and 20 back to 0.0075, 0.003
        // and 0.002.
        assertEquals(13f, Cocos2dxMapUtils.convMapZoomLevelSToA(0.1, 0.1), 1e-4);
        assertEquals(20f, Cocos2dxMapUtils.convMapZoomLevelSToA(0.1, 0.002), 0);
        assertEquals(19f, Cocos2dxMapUtils.convMapZoomLevelSToA(0.003, 0.1), 0);
        assertEquals(0.0075, Cocos2dxMapUtils.convMapZoomLevelAtoS(17), 1e-9);
        assertEquals(0.003, Cocos2dxMapUtils.convMapZoomLevelAtoS(18.5f), 0);
        assertEquals(0.002, Cocos2dxMapUtils.convMapZoomLevelAtoS(20), 0);
        // engine standard/satellite against the SDK's normal (1) and satellite (2)
        assertEquals(1, Cocos2dxMapUtils.convMapTypeSToA(0));
        assertEquals(2, Cocos2dxMapUtils.convMapTypeSToA(1));
        assertEquals(0, Cocos2dxMapUtils.convMapTypeAToS(1));
        assertEquals(1, Cocos2dxMapUtils.convMapTypeAToS(2));
    }

    @Test
    public void userLocationMovesByTheSixteenMetreRuleAndTheTrackingMode() {
        create();
        view.setShowsUserLocation(true);
        // Fixes are fed straight to the view's listener as value strings, so no location provider
        // is needed.
        Cocos2dxMapLocationChangedListener fixes = ReflectionHelpers.getField(view, "mapLocationChangedListener");
        AMap map = view.getMap();

        // mode 0: the dot moves, the camera stays (the SDK itself centres on the first fix)
        fixes.onMapLocationChanged("latitude=-33.8;longitude=151.2;accuracy=25.0");
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the camera away shows whether a later fix recentres it; in mode 0 it must not.
        view.setCenterCoordinate("latitude=30.25;longitude=120.16");
        fixes.onMapLocationChanged("latitude=-33.86;longitude=151.21;accuracy=25.0");
        shadowOf(Looper.getMainLooper()).idle();
        Location dot = map.getMyLocation();
        assertEquals(-33.86, dot.getLatitude(), 1e-9);
        assertArrayEquals(new double[]{30.25, 120.16}, centre(map), 1e-5);
        // 10 m on: kept back; 10 m more, 20 m from the dot: shown
        fixes.onMapLocationChanged("latitude=-33.86009;longitude=151.21");
        assertEquals(-33.86, map.getMyLocation().getLatitude(), 1e-9);
        // 0.00018 degrees is about 20 m from the shown dot, over sixteen metres, so this fix is
        // shown. Neither fix carries an accuracy value.
        fixes.onMapLocationChanged("latitude=-33.86018;longitude=151.21");
        assertEquals(-33.86018, map.getMyLocation().getLatitude(), 1e-9);

        // mode 1 follows the user; any mode but 0, 1 and 2 shows nothing
        view.setUserTrackingMode(1);
        fixes.onMapLocationChanged("latitude=30.3;longitude=120.2");
        assertArrayEquals(new double[]{30.3, 120.2}, centre(map), 1e-5);
        // In mode 3 the dot stays at 30.3 from the last shown fix.
        view.setUserTrackingMode(3);
        fixes.onMapLocationChanged("latitude=31.0;longitude=121.0");
        assertEquals(30.3, map.getMyLocation().getLatitude(), 1e-9);
        // a fix without a coordinate is dropped
        view.setUserTrackingMode(1);
        // With no latitude or longitude, the fix changes nothing, even in mode 1.
        fixes.onMapLocationChanged("accuracy=5");
        assertArrayEquals(new double[]{30.3, 120.2}, centre(map), 1e-5);
    }
}
