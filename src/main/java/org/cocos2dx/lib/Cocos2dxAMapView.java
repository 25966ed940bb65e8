/*
 * Wraps an AMap 2D MapView so native engine code can drive a map through string-encoded key/value
 * calls and receive annotation clicks back. initialize must run first: it creates the map, wires
 * the click and location-source listeners and registers with a Cocos2dxMapLocationProvider
 * context. Before that call and after destroy, getMapState returns -1 and most map-facing getters
 * and setters return early. Markers and overlays are built from parsed value maps and kept in
 * identifier-keyed maps, so later remove, clear and click lookups can find them; each access holds
 * that map's lock. Location fixes from the provider must pass a distance threshold before they
 * reach AMap's location layer, and the user tracking mode decides where the camera goes.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map-facing getters and setters check getMapState before touching aMap. String arguments are
 * decoded with Cocos2dxMapUtils.pickupValueMap, and string results are built with
 * encodeValueString.
 */
@SuppressWarnings({"deprecation", "UnusedReturnValue"})
public class Cocos2dxAMapView extends MapView implements Cocos2dxMapView {

    // Log lines carry the simple name of Cocos2dxMapViewHelper, not the name of this class.
    private static final String TAG = Cocos2dxMapViewHelper.class.getSimpleName();

    // Passed to Cocos2dxMapViewHelper._onAnnotationClickEvent with each annotation click; it is -1
    // when the view is built with the one-argument constructor.
    private int mViewTag;

    // Null before initialize and after destroy, and getMapState derives its result from it.
    // Volatile, so a write on one thread is visible to the location callback on another.
    private volatile AMap aMap;
    // Set by AMap through the LocationSource's activate and cleared by deactivate. While it is
    // null, incoming fixes are ignored.
    private volatile LocationSource.OnLocationChangedListener aMapLocationChangedListener;

    // 0: none, 1: follow, 2: follow with heading
    private int userTrackingMode = Cocos2dxMapUtils.UserTrackingMode_None;
    // Minimum distance in metres, as returned by Location.distanceBetween, between the last stored
    // fix and a new fix before the new one is forwarded.
    private double userTrackingAccuracy = 16.0;

    // Key/value settings that setSettings replaces as a whole; only contentScaleFactor is read in
    // this class.
    private HashMap<String, String> settingsMap;
    // Maps an annotation identifier to its AMap marker. addAnnotation fills it, and the click
    // lookup, hide, remove and clear paths read it under its own lock.
    private HashMap<String, Marker> markerMap;
    // Maps an overlay identifier to a Circle or Polyline, the only two types addOverlay stores.
    private HashMap<String, Object> overlayMap;

    // Holds the last fix that passed the distance check. Because it starts at 0,0, the first fix
    // passes unless it lies within userTrackingAccuracy metres of that point.
    private double latestMapLocationChangedLatitude = 0.0;
    private double latestMapLocationChangedLongitude = 0.0;
    // Registered with the provider context in initialize and removed in destroy; both calls must
    // use this same instance.
    private Cocos2dxMapLocationChangedListener mapLocationChangedListener;

    public Cocos2dxAMapView(Context context, int mViewTag) {
        super(context);

        this.mViewTag = mViewTag;

        this.settingsMap = new HashMap<String, String>();
        this.markerMap = new HashMap<String, Marker>();
        this.overlayMap = new HashMap<String, Object>();

        // Receives encoded fixes from the provider. It parses latitude, longitude and accuracy,
        // drops incomplete fixes and fixes too close to the last stored one, then pushes the rest
        // into AMap's location listener and moves the camera by tracking mode.
        this.mapLocationChangedListener = new Cocos2dxMapLocationChangedListener()
        {
            @Override
            public void onMapLocationChanged(String locationValues) {
                if (aMap == null) {
                    return;
                }
                if (aMapLocationChangedListener == null) {
                    return;
                }

                Map<String, String> objectMap = Cocos2dxMapUtils.pickupValueMap(locationValues);
                double latitude         = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("latitude"), Double.NaN);
                double longitude        = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("longitude"), Double.NaN);
                // Accuracy defaults to 64 metres when absent; only latitude and longitude are
                // required.
                double positionAccuracy = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("accuracy"), 64.0);

                // The NaN default marks a missing value, and a fix without one is dropped.
                if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    return;
                }

                Log.e(TAG, "AMap receive MapLocationChanged " + locationValues);

                // distanceBetween writes the distance in metres into results[0], and one element
                // is enough when bearings are not needed.
                float[] results = new float[]{0};
                Location.distanceBetween(latitude, longitude, latestMapLocationChangedLatitude, latestMapLocationChangedLongitude, results);
                Log.e(TAG, "AMap MapLocationChanged distance is " + results[0]  + ", the userTrackingAccuracy is " + userTrackingAccuracy);
                // With the default threshold of 16, a fix 10 m from the stored one is dropped and
                // leaves the stored point unchanged, while a fix 20 m away is forwarded and
                // becomes the new stored point.
                if (results[0] >= userTrackingAccuracy) {
                    // The fix is wrapped in an android Location because the AMap listener's
                    // onLocationChanged takes one.
                    Location mockLocation = new Location("AMap");
                    mockLocation.setLatitude(latitude);
                    mockLocation.setLongitude(longitude);
                    mockLocation.setAccuracy((float)positionAccuracy);

                    // Without tracking, the location dot is still updated. The camera centre read
                    // before the update is applied again afterwards, so the camera ends where it
                    // was before the report. If the camera position is null, this mode does not
                    // forward the fix.
                    if (userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_None) {
                        CameraPosition myPosition = aMap.getCameraPosition();
                        if (myPosition != null) {
                            double centerLatitude  = myPosition.target.latitude;
                            double centerLongitude = myPosition.target.longitude;

                            aMapLocationChangedListener.onLocationChanged(mockLocation);
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(centerLatitude, centerLongitude)));
                        }
                    }
                    // Both follow modes centre the camera on the fix without changing zoom; this
                    // code does not use heading. Any other mode value forwards nothing and moves
                    // nothing, yet the fix is still stored below.
                    if (userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_Follow
                            || userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_FollowWithHeading) {
                        aMapLocationChangedListener.onLocationChanged(mockLocation);
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                    }
                    // Only a fix that passes the distance check is stored, so small steps add up
                    // until they reach the threshold.
                    latestMapLocationChangedLatitude = latitude;
                    latestMapLocationChangedLongitude = longitude;
                }
            }
        };

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public Cocos2dxAMapView( Context context ) {
        // -1 marks a view created without a tag.
        this( context, -1 /* viewTag */ );
    }

    // Must run before any other map call. onCreate(null) creates the underlying map with no saved
    // state, and getMap is read only after it. Registering with the provider comes last, so fixes
    // arrive only once aMap is set.
    @Override
    public void initialize() {
        this.onCreate(null);
        this.aMap = this.getMap();

        // Info window taps are mapped back to an annotation identifier and reported on the GL
        // surface view's thread through queueEvent. Taps on markers that are not in markerMap
        // produce no event.
        this.aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                final String identifier = getIdentifierByMarker(marker);
                if (identifier != null) {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxMapViewHelper._onAnnotationClickEvent(mViewTag, identifier);
                        }
                    });
                }
            }
        });
        // A tap on the map background closes any open info window.
        this.aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideInfoWindow();
            }
        });

        UiSettings settings = this.aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        settings.setCompassEnabled(true);

        // Only the stroke colour of the location marker is set; every other style value keeps its
        // MyLocationStyle default.
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.strokeColor(Color.DKGRAY);
        this.aMap.setMyLocationStyle(locationStyle);

        // AMap hands its location listener to activate and withdraws it in deactivate.
        // onMapLocationChanged pushes fixes through whatever listener is stored at that moment.
        this.aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                aMapLocationChangedListener = listener;
            }
            @Override
            public void deactivate() {
                aMapLocationChangedListener = null;
            }
        });

        Context context = this.getContext();
        // Only a context that implements Cocos2dxMapLocationProvider supplies fixes. With any
        // other context, this class feeds the location layer nothing.
        if (context instanceof Cocos2dxMapLocationProvider) {
            ((Cocos2dxMapLocationProvider)context).addMapLocationChangedListener(this.mapLocationChangedListener);
        }
    }

    @Override
    public void destroy() {
        Context context = this.getContext();
        if (context instanceof Cocos2dxMapLocationProvider) {
            ((Cocos2dxMapLocationProvider)context).removeMapLocationChangedListener(this.mapLocationChangedListener);
        }

        this.onDestroy();

        this.aMap = null;
    }

    @Override
    public int getMapState() {
        return (this.aMap == null) ? -1 : 0;
    }

    // Iterates a copy of the keys while holding the lock and closes each info window that is
    // currently shown.
    private void hideInfoWindow() {
        synchronized (this.markerMap) {
            String[] markerIDs = this.markerMap.keySet().toArray(new String[0]);
            for (String markerID : markerIDs) {
                Marker nativeMarker = this.markerMap.get(markerID);
                if (nativeMarker.isInfoWindowShown()) {
                    nativeMarker.hideInfoWindow();
                }
            }
        }
    }

    // Reads the camera target and zoom. Both delta keys get the same value: the AMap zoom
    // converted by convMapZoomLevelAtoS, not a separate span per axis. A non-empty keySet narrows
    // the result to those keys and skips unknown ones, while a null or empty keySet returns all
    // four. Returns null when the camera position is null.
    private Map<String, String> getPositionDataMap(ArrayList<String> keySet) {
        Map<String, String> objectMap = new HashMap<String, String>();

        CameraPosition myPosition = this.aMap.getCameraPosition();
        if (myPosition == null) {
            return null;
        }

        double latitude  = myPosition.target.latitude;
        double longitude = myPosition.target.longitude;
        double zoomLevel = Cocos2dxMapUtils.convMapZoomLevelAtoS(myPosition.zoom);

        objectMap.put("latitude",         String.valueOf(latitude));
        objectMap.put("longitude",        String.valueOf(longitude));
        objectMap.put("latitudeDelta",    String.valueOf(zoomLevel));
        objectMap.put("longitudeDelta",   String.valueOf(zoomLevel));

        if (keySet != null && !keySet.isEmpty()) {
            Map<String, String> tempMap = new HashMap<String, String>();
            for (String key : keySet) {
                String objectValue = objectMap.get(key);
                if (objectValue != null) {
                    tempMap.put(key, objectValue);
                }
            }
            objectMap = tempMap;
        }

        return objectMap;
    }

    // Falls back to 2.0 when no contentScaleFactor is set, and reads the value under the settings
    // lock.
    public double getSettings_ContentScaleFactor() {
        synchronized (this.settingsMap) {
            double value = Cocos2dxMapUtils.toDoubleFromString(this.settingsMap.get("contentScaleFactor"), 2.0);
            return value;
        }
    }

    @Override
    public String getSettings() {
        return Cocos2dxMapUtils.encodeValueString(this.settingsMap);
    }

    @Override
    public void setSettings(String values) {
        if (values == null) {
            return;
        }

        synchronized (this.settingsMap) {
            this.settingsMap.clear();
            this.settingsMap.putAll(Cocos2dxMapUtils.pickupValueMap(values));
        }
    }

    @Override
    public String getCenterCoordinate() {
        if (this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keySet = new ArrayList<String>();
        keySet.add("latitude");
        keySet.add("longitude");

        return Cocos2dxMapUtils.encodeValueString(this.getPositionDataMap(keySet));
    }

    @Override
    public void setCenterCoordinate(String values) {
        if (this.getMapState() != 0) {
            return;
        }

        if (values == null) {
            return;
        }

        Map<String, String> objectMap = Cocos2dxMapUtils.pickupValueMap(values);

        double latitude  = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("longitude"), Double.NaN);

        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        CameraUpdate myCameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        this.aMap.moveCamera(myCameraUpdate);
    }

    @Override
    public String getRegion() {
        if (this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keySet = new ArrayList<String>();
        keySet.add("latitude");
        keySet.add("longitude");
        keySet.add("latitudeDelta");
        keySet.add("longitudeDelta");

        return Cocos2dxMapUtils.encodeValueString(this.getPositionDataMap(keySet));
    }

    @Override
    public void setRegion(String values) {
        if (this.getMapState() != 0) {
            return;
        }

        if (values == null) {
            return;
        }

        Map<String, String> objectMap = Cocos2dxMapUtils.pickupValueMap(values);

        double latitude  = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("longitude"), Double.NaN);
        double latitudeDelta  = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("latitudeDelta"), -1.0);
        double longitudeDelta = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("longitudeDelta"), -1.0);
        double zoomLevelAndroid = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("zoomLevelAndroid"), -1.0);

        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        float zoomLevel = Cocos2dxMapUtils.convMapZoomLevelSToA(latitudeDelta, longitudeDelta);

        if (zoomLevelAndroid > 0) {
            zoomLevel = (float)zoomLevelAndroid;
        }

        CameraUpdate myCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel);
        this.aMap.moveCamera(myCameraUpdate);
    }

    @Override
    public String getSpan() {
        if (this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keySet = new ArrayList<String>();
        keySet.add("latitudeDelta");
        keySet.add("longitudeDelta");

        return Cocos2dxMapUtils.encodeValueString(this.getPositionDataMap(keySet));
    }

    @Override
    public void setSpan(String values) {
        if (this.getMapState() != 0) {
            return;
        }

        if (values == null) {
            return;
        }

        Map<String, String> objectMap1 = Cocos2dxMapUtils.pickupValueMap(values);
        Map<String, String> objectMap2 = Cocos2dxMapUtils.pickupValueMap(this.getCenterCoordinate());

        objectMap1.putAll(objectMap2);

        this.setRegion(Cocos2dxMapUtils.encodeValueString(objectMap1));
    }

    @Override
    public int getMapType() {
        if (this.getMapState() != 0) {
            return -1;
        }

        int mapType = this.aMap.getMapType();
        return Cocos2dxMapUtils.convMapTypeAToS(mapType);
    }

    @Override
    public void setMapType(int mapType) {
        if (this.getMapState() != 0) {
            return;
        }

        mapType = Cocos2dxMapUtils.convMapTypeSToA(mapType);
        this.aMap.setMapType(mapType);
    }

    @Override
    public boolean getShowsUserLocation() {
        if (this.getMapState() != 0) {
            return false;
        }

        return this.aMap.isMyLocationEnabled();
    }

    @Override
    public void setShowsUserLocation(boolean flag) {
        if (this.getMapState() != 0) {
            return;
        }

        this.aMap.setMyLocationEnabled(flag);
    }

    @Override
    public int getUserTrackingMode() {
        return this.userTrackingMode;
    }

    @Override
    public void setUserTrackingMode(int mode) {
        this.userTrackingMode = mode;
    }

    @Override
    public void addAnnotation(final String identifier, String values) {
        if (this.getMapState() != 0) {
            return;
        }

        if (identifier == null || values == null) {
            return;
        }

        synchronized (this.markerMap) {
            if (this.markerMap.containsKey(identifier)) {
                return;
            }

            Map<String, String> objectMap = Cocos2dxMapUtils.pickupValueMap(values);
            if (objectMap == null || objectMap.isEmpty()) {
                return;
            }

            // Missing coordinates default to -1.0 instead of rejecting the annotation.
            double latitude  = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("latitude"), -1.0);
            double longitude = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("longitude"), -1.0);
            String title    = objectMap.get("title");
            String subtitle = objectMap.get("subtitle");

            String imageFile     = objectMap.get("imageFile");
            double imageScaleFactor = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("imageScaleFactor"), 1.0);
            String imageLabel    = objectMap.get("imageLabel");

            String pinColor = objectMap.get("pinColor");

            Marker nativeMarker = null;

            if (imageFile != null) {
                try {
                    AssetManager assetManager = this.getContext().getAssets();
                    // The image is opened from the app's assets, and the descriptor is closed once
                    // the stream has been decoded. Any exception, such as a missing file, is
                    // printed, and no marker is added.
                    AssetFileDescriptor fileDescriptor = assetManager.openFd(imageFile);
                    if (fileDescriptor != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(fileDescriptor.createInputStream());
                        fileDescriptor.close();

                        if (bitmap != null) {
                            // Scaling and the label are applied only when imageScaleFactor is not
                            // 1. The factor is multiplied by contentScaleFactor: 0.5 times the
                            // default 2.0 gives 1.0, an unscaled bitmap. With a factor of 1, the
                            // bitmap keeps its decoded size and imageLabel is not drawn.
                            if (imageScaleFactor != 1.0f) {
                                float scaleValue = (float)(imageScaleFactor * this.getSettings_ContentScaleFactor());
                                bitmap = Cocos2dxMapUtils.bitmapZoomByScale(bitmap, scaleValue, scaleValue);
                                if (imageLabel != null) {
                                    bitmap = Cocos2dxMapUtils.renderTextToBitmap(bitmap, imageLabel, this.getSettings_ContentScaleFactor());
                                }
                            }

                            // Image markers are centred on the coordinate through the 0.5 anchor
                            // and are drawn with zIndex 100.
                            nativeMarker = this.aMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .anchor(0.5f, 0.5f)
                                    .title(title)
                                    .snippet(subtitle)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .draggable(false)
                                    .zIndex(100));
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (pinColor != null) {
                // Colour names match ignoring case, and any unknown name falls back to red.
                float pinColorAlias = BitmapDescriptorFactory.HUE_RED;

                if (pinColor.equalsIgnoreCase("RED")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_RED;
                } else if (pinColor.equalsIgnoreCase("GREEN")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_GREEN;
                } else if (pinColor.equalsIgnoreCase("BLUE")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_BLUE;
                } else if (pinColor.equalsIgnoreCase("ROSE")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_ROSE;
                } else if (pinColor.equalsIgnoreCase("ORANGE")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_ORANGE;
                } else if (pinColor.equalsIgnoreCase("YELLOW")) {
                    pinColorAlias = BitmapDescriptorFactory.HUE_YELLOW;
                }

                nativeMarker = this.aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(title)
                        .snippet(subtitle)
                        .icon(BitmapDescriptorFactory.defaultMarker(pinColorAlias))
                        .draggable(false));
            }

            // A marker is stored only when AMap returned one, so later lookups see only markers
            // that were actually added.
            if (nativeMarker != null) {
                this.markerMap.put(identifier, nativeMarker);
            }
        }
    }

    @Override
    public void removeAnnotation(String identifier) {
        if (this.getMapState() != 0) {
            return;
        }

        if (identifier == null) {
            return;
        }

        synchronized (this.markerMap) {
            Marker nativeMarker = this.markerMap.get(identifier);
            if (nativeMarker != null) {
                this.markerMap.remove(identifier);

                nativeMarker.hideInfoWindow();

                nativeMarker.destroy();
            }
        }
    }

    @Override
    public void clearAnnotations() {
        if (this.getMapState() != 0) {
            return;
        }

        synchronized (this.markerMap) {
            String[] markerIDs = this.markerMap.keySet().toArray(new String[0]);
            for (String markerID : markerIDs) {
                Marker nativeMarker = this.markerMap.get(markerID);

                nativeMarker.hideInfoWindow();

                nativeMarker.destroy();
            }
            this.markerMap.clear();
        }
    }

    // Scans linearly, comparing with equals. Returns null for a null marker or for one this view
    // did not store, and the info window listener then sends no event.
    String getIdentifierByMarker(Marker nativeMarker) {
        if (nativeMarker == null) {
            return null;
        }

        String identifier = null;

        synchronized (this.markerMap) {
            for (String markerID : this.markerMap.keySet()) {
                Marker nativeMarker_ = this.markerMap.get(markerID);
                if (nativeMarker.equals(nativeMarker_)) {
                    identifier = markerID;
                    break;
                }
            }
        }

        return identifier;
    }

    // Segments are read as red, green, blue, alpha. Fewer than four segments give opaque white,
    // and each unparsable segment becomes 255. For example, ["255","0","0","128"] yields argb(128,
    // 255, 0, 0), a half-transparent red.
    private int getColorIntValueFromStringSegments(List<String> valueList) {
        if (valueList == null || valueList.size() < 4) {
            return Color.argb(255, 255, 255, 255);
        }

        int r = Cocos2dxMapUtils.toIntFromString(valueList.get(0), 255);
        int g = Cocos2dxMapUtils.toIntFromString(valueList.get(1), 255);
        int b = Cocos2dxMapUtils.toIntFromString(valueList.get(2), 255);
        int a = Cocos2dxMapUtils.toIntFromString(valueList.get(3), 255);

        return Color.argb(a, r, g, b);
    }

    @Override
    public void addOverlay(final String identifier, String values) {
        if (this.getMapState() != 0) {
            return;
        }

        if (identifier == null || values == null) {
            return;
        }

        Map<String, String> objectMap = Cocos2dxMapUtils.pickupValueMap(values);
        if (objectMap == null || objectMap.isEmpty()) {
            return;
        }

        String style = objectMap.get("style");
        if ("CIRCLE".equalsIgnoreCase(style)) {
            synchronized (this.overlayMap) {
                if (this.overlayMap.containsKey(identifier)) {
                    return;
                }

                double radius = -1.0;
                double center_latitude = Double.NaN;
                double center_longitude = Double.NaN;

                // The radius is in metres. A missing radius (-1) or coordinate (NaN) rejects the
                // circle, as does a negative radius.
                radius = Cocos2dxMapUtils.toDoubleFromString(objectMap.get("radius"), radius);
                List<String> objectArray = Cocos2dxMapUtils.pickupValueList(objectMap.get("coordinate"));
                if (objectArray.size() >= 2) {
                    center_latitude  = Cocos2dxMapUtils.toDoubleFromString(objectArray.get(0), center_latitude);
                    center_longitude = Cocos2dxMapUtils.toDoubleFromString(objectArray.get(1), center_longitude);
                }
                if (radius < 0 || Double.isNaN(center_latitude) || Double.isNaN(center_longitude)) {
                    return;
                }

                int fillColor = this.getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(objectMap.get("fillColor")));
                int strokeColor = this.getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(objectMap.get("strokeColor")));
                // lineWidth defaults to 10 when absent, and so does the polyline's width below.
                int lineWidth   = Cocos2dxMapUtils.toIntFromString(objectMap.get("lineWidth"), 10);

                Circle nativeCircle = null;
                try {
                    // Any exception from AMap is printed and leaves the identifier unstored.
                    nativeCircle = this.aMap.addCircle(new CircleOptions()
                            .center(new LatLng(center_latitude, center_longitude))
                            .radius(radius)
                            .strokeColor(strokeColor)
                            .fillColor(fillColor)
                            .strokeWidth(lineWidth));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (nativeCircle != null) {
                    this.overlayMap.put(identifier, nativeCircle);
                }
            }
        } else if ("POLYLINE".equalsIgnoreCase(style)) {
            synchronized (this.overlayMap) {
                if (this.overlayMap.containsKey(identifier)) {
                    return;
                }

                List<String> objectArray = Cocos2dxMapUtils.pickupValueList(objectMap.get("coordinates"));

                ArrayList<LatLng> latLngArray = new ArrayList<LatLng>();

                // Entries are read in latitude and longitude pairs, and an odd trailing entry is
                // ignored: 5 entries give n = 2 points from the first four. Unparsable entries
                // become 0.0 instead of rejecting the line.
                int n = objectArray.size() / 2;
                if (n >= 2) {
                    for (int i = 0; i < n; i++) {
                        int number = i * 2;
                        double latitude  = Cocos2dxMapUtils.toDoubleFromString( objectArray.get(number + 0) , 0.0 );
                        double longitude = Cocos2dxMapUtils.toDoubleFromString( objectArray.get(number + 1), 0.0 );

                        latLngArray.add(new LatLng( latitude , longitude ));
                    }
                }

                // A polyline needs at least two points; fewer adds nothing.
                if (latLngArray.size() < 2) {
                    return;
                }

                boolean lineDash = false;

                int lineWidth = Cocos2dxMapUtils.toIntFromString(objectMap.get("lineWidth"), 10);
                // Only the presence of lineDashPattern matters. Its value is not read, and any
                // pattern becomes AMap's single dotted-line style.
                if (objectMap.get("lineDashPattern") != null) {
                    lineDash = true;
                }

                int strokeColor = this.getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(objectMap.get("strokeColor")));

                Polyline nativePolyline = null;
                try {
                    nativePolyline = this.aMap.addPolyline(new PolylineOptions()
                            .addAll(latLngArray)
                            .width(lineWidth)
                            .color(strokeColor));

                    if (lineDash) {
                        nativePolyline.setDottedLine(lineDash);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (nativePolyline != null) {
                    this.overlayMap.put(identifier, nativePolyline);
                }
            }
        }
    }

    @Override
    public void removeOverlay(String identifier) {
        if (this.getMapState() != 0) {
            return;
        }

        if (identifier == null) {
            return;
        }

        synchronized (this.overlayMap) {
            Object object = this.overlayMap.get(identifier);
            if (object != null) {
                this.overlayMap.remove(identifier);

                if (object instanceof Polyline) {
                    ((Polyline) object).remove();
                } else if (object instanceof Circle) {
                    ((Circle) object).remove();
                }
            }
        }
    }

    @Override
    public void clearOverlays() {
        if (this.getMapState() != 0) {
            return;
        }

        synchronized (this.overlayMap) {
            String[] keyArray = this.overlayMap.keySet().toArray(new String[0]);
            for ( String key : keyArray ) {
                Object value = this.overlayMap.get(key);

                if (value instanceof Polyline) {
                    ((Polyline) value).remove();
                } else if (value instanceof Circle) {
                    ((Circle) value).remove();
                }
            }
            this.overlayMap.clear();
        }
    }

    // Reverse lookup using equals over overlayMap; returns null when the object is null or not
    // stored here.
    String getIdentifierByOverlay(Object nativeOverlay) {
        if (nativeOverlay == null) {
            return null;
        }

        String identifier = null;

        synchronized (this.overlayMap) {
            for (String identifier_ : this.overlayMap.keySet()) {
                Object nativeOverlay_ = this.overlayMap.get(identifier_);
                if (nativeOverlay.equals(nativeOverlay_)) {
                    identifier = identifier_;
                    break;
                }
            }
        }

        return identifier;
    }

    @Override
    public void setMapViewRect(int x, int y, int w, int h) {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);

        this.setLayoutParams(layoutParams);
    }

    // Returns itself, because this class is both the Android map widget and the Cocos2dxMapView.
    @Override
    public View getView() { return this; }
}
