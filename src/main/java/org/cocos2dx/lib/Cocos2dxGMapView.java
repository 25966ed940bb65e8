/*
 * Wraps a Google Maps MapView behind the Cocos2dxMapView interface, so callers pass settings,
 * regions, annotations and overlays as encoded key-value strings that Cocos2dxMapUtils parses and
 * builds. initialize must run first: it creates the view and waits for the asynchronous GoogleMap,
 * and until that arrives most map calls return early because getMapState reports -1. Markers and
 * overlays are kept in identifier-keyed maps that also serve as their own locks, so info-window
 * clicks can be turned back into identifiers and queued to the GL thread. Location fixes from the
 * hosting context are filtered by distance and pushed into the map through a custom
 * LocationSource, moving the camera according to the tracking mode.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cocos2dxGMapView extends MapView implements Cocos2dxMapView {
    private static final String TAG = Cocos2dxMapViewHelper.class.getSimpleName();

    /**
     * Set in onMapReady and cleared in destroy; volatile so a write made on one thread is seen by
     * reads on others. Null here is what makes getMapState return -1 and the map calls no-ops.
     */
    private volatile GoogleMap gMap;
    /**
     * Listener handed over by the map through the LocationSource set in initializeOnCallBack; null
     * while the map has the location layer deactivated, and fixes are dropped then.
     */
    private volatile LocationSource.OnLocationChangedListener gMapLocationChangedListener;
    /**
     * Passed back to Cocos2dxMapViewHelper with click events so the native side can tell which map
     * view fired; -1 when built with the one-argument constructor.
     */
    private int mViewTag = -1;
    /**
     * Replaced as a whole by setSettings and read by getSettings_ContentScaleFactor; the map
     * object itself is the lock.
     */
    private HashMap<String, String> settingsMap;
    /**
     * Identifier to marker; a given identifier is added at most once, and the map is the lock for
     * every read and write.
     */
    private HashMap<String, Marker> markerMap;
    /**
     * Holds Circle or Polyline values only, keyed by identifier; removal code checks the type
     * before calling remove.
     */
    private HashMap<String, Object> overlayMap;
    // 0: none, 1 and 2: camera follows the user location
    private int userTrackingMode = Cocos2dxMapUtils.UserTrackingMode_None;
    /**
     * Minimum distance in meters between the last pushed fix and a new one before the new fix
     * reaches the map.
     */
    private double userTrackingAccuracy = 16;
    private Cocos2dxMapLocationChangedListener mapLocationChangedListener;
    /**
     * Starts at 0,0, so the first fix is measured from that point and is pushed unless it lies
     * within the threshold of it.
     */
    private double latestMapLocationChangedLatitude = 0;
    private double latestMapLocationChangedLongitude = 0;

    public Cocos2dxGMapView(Context context) {
        // No view tag given, so click events report -1.
        this(context, -1);
    }

    /**
     * reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means OpenGL ES 2.0
     * or later is required by the device configuration.
     */
    boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        Log.e("mslict","GLEsVersion="+String.valueOf(info.reqGlEsVersion));
        return (info.reqGlEsVersion >= 0x20000);
    }


    public Cocos2dxGMapView(Context context, int viewTag) {
        super(context);
        this.mViewTag = viewTag;
        settingsMap = new HashMap<String, String>();
        markerMap = new HashMap<String, Marker>();
        overlayMap = new HashMap<String, Object>();

        // Receives encoded fixes from the hosting context once initializeOnCallBack registers it,
        // and pushes those that pass the distance check into the map's location layer.
        mapLocationChangedListener = new Cocos2dxMapLocationChangedListener() {
            @Override
            public void onMapLocationChanged(String info) {
                // Before the map is ready or while its location layer is off there is nowhere to
                // push a fix.
                if(gMap == null) {
                    return;
                }
                if(gMapLocationChangedListener == null) {
                    return;
                }
                Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
                // Missing coordinates default to NaN, so the check below drops the fix. Accuracy
                // defaults to 64.
                double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
                double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);
                double accuracy = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("accuracy"), 64);
                if(Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    return;
                }
                Log.e(TAG, "GMap receive MapLocationChanged " + info);
                float[] distanceResults = new float[1];
                // The result array holds the distance in meters in its first slot; later slots are
                // only filled when the array is longer.
                Location.distanceBetween(latitude, longitude, latestMapLocationChangedLatitude, latestMapLocationChangedLongitude, distanceResults);
                Log.e(TAG, "GMap MapLocationChanged distance is " + distanceResults[0] + ", the userTrackingAccuracy is " + userTrackingAccuracy);
                // Fixes closer than userTrackingAccuracy meters to the last pushed fix are not
                // pushed to the map. With the default of 16, a move of 10 m is skipped and a move
                // of 20 m is shown.
                if(distanceResults[0] >= userTrackingAccuracy) {
                    // The provider name only labels the Location; the map reads the coordinates
                    // and accuracy.
                    Location myLoc = new Location("GMap");
                    myLoc.setLatitude(latitude);
                    myLoc.setLongitude(longitude);
                    myLoc.setAccuracy((float) accuracy);
                    if(userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_None) {
                        // keep the camera where it is while updating the location dot
                        CameraPosition currentCameraPosition = gMap.getCameraPosition();
                        if(currentCameraPosition != null) {
                            // The target is read before pushing the fix and written back
                            // afterwards, so the view does not jump when the blue dot moves.
                            double currentLatitude = currentCameraPosition.target.latitude;
                            double currentLongitude = currentCameraPosition.target.longitude;
                            gMapLocationChangedListener.onLocationChanged(myLoc);
                            gMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                        }
                    }
                    // Any mode value other than the three constants reaches neither branch, so no
                    // fix is pushed, yet the stored last position below is still updated.
                    if(userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_Follow || userTrackingMode == Cocos2dxMapUtils.UserTrackingMode_FollowWithHeading) {
                        gMapLocationChangedListener.onLocationChanged(myLoc);
                        gMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                    }
                    // Updated only for a fix that passed the distance check, so the check measures
                    // from the last fix shown and small steps add up.
                    latestMapLocationChangedLatitude = latitude;
                    latestMapLocationChangedLongitude = longitude;
                }
            }
        };

        // Lets the map view take touch and focus so its gestures and controls respond inside the
        // host layout.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setEnabled(true);
        this.setClickable(true);
    }

    @Override
    public void initialize() {
        // MapView needs onCreate before getMapAsync; a null bundle means no saved camera or state
        // is restored.
        this.onCreate(null);

        try {
            // Failure here is only logged; getMapAsync still runs and the view keeps waiting for
            // its map.
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.e("GoogleMap", "Google HAHA");
                // gMap must be assigned before initializeOnCallBack, because that method returns
                // at once while getMapState is still -1.
                gMap = googleMap;
                initializeOnCallBack();

                // Resumes the view only after the listeners and settings are in place.
                Cocos2dxGMapView.this.onResume();
            }
        } );

    }

    private void initializeOnCallBack() {
        // Guards against a call before the map exists; all setup below needs gMap.
        if(this.getMapState() != 0) {
            return;
        }

        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Markers not added through addAnnotation have no identifier and their info-window
                // clicks are ignored.
                final String identifier = getIdentifierByMarker(marker);
                if(identifier == null) {
                    return;
                }

                // The click arrives on the map's UI thread; queueing it runs the native callback
                // on the GL thread that owns the Cocos2d-x state.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxMapViewHelper._onAnnotationClickEvent(mViewTag, identifier);
                    }
                });
            }
        });
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes any open info window, so the map behaves like a dismiss
                // gesture for annotations.
                hideInfoWindow();
            }
        });


        UiSettings settings = gMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        settings.setCompassEnabled(true);
        settings.setAllGesturesEnabled(true);
        settings.setMapToolbarEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setZoomGesturesEnabled(true);


        // Replacing the default source makes the location dot move only when
        // mapLocationChangedListener pushes a fix, not from the device provider.
        gMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener locationChangedListener) {
                gMapLocationChangedListener = locationChangedListener;
            }

            @Override
            public void deactivate() {
                gMapLocationChangedListener = null;
            }
        });

        Context context = getContext();
        // Only a host context that implements the provider interface delivers fixes; with any
        // other context the location layer stays still.
        if(context instanceof Cocos2dxMapLocationProvider) {
            ((Cocos2dxMapLocationProvider)context).addMapLocationChangedListener(mapLocationChangedListener);
        }
    }

    @Override
    public void destroy() {
        // Unregisters first so no fix arrives while the view is paused and destroyed.
        Context context = getContext();
        if(context instanceof Cocos2dxMapLocationProvider) {
            ((Cocos2dxMapLocationProvider)context).removeMapLocationChangedListener(mapLocationChangedListener);
        }

        this.onPause();
        this.onDestroy();

        // After this getMapState is -1 again, so any later call on this view returns early instead
        // of touching a destroyed map.
        this.gMap = null;
    }

    // 0 once the map is ready, -1 otherwise
    @Override
    public int getMapState() {
        return gMap != null ? 0 : -1;
    }

    private void hideInfoWindow() {
        // Keys are copied to an array so the loop reads a snapshot of the identifiers.
        synchronized (markerMap) {
            String[] keys = markerMap.keySet().toArray(new String[0]);
            for(String key: keys) {
                Marker marker = markerMap.get(key);
                if(marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Builds latitude, longitude, latitudeDelta and longitudeDelta from the current camera, then
     * keeps only the requested keys; a null or empty list returns all four, and null comes back
     * when the map or camera is missing.
     */
    private Map<String, String> getPositionDataMap(ArrayList<String> keys) {
        if (this.getMapState() != 0) {
            return null;
        }

        Map<String, String> positionMap = new HashMap<String, String>();
        CameraPosition target = gMap.getCameraPosition();
        if (target == null) {
            return null;
        }
        double latitude = target.target.latitude;
        double longitude = target.target.longitude;
        // The zoom gives one span value that is used for both axes, so the two deltas returned are
        // always equal.
        double latitudeDelta = Cocos2dxMapUtils.convMapZoomLevelAtoS(target.zoom);
        double longitudeDelta = latitudeDelta;
        positionMap.put("latitude", String.valueOf(latitude));
        positionMap.put("longitude", String.valueOf(longitude));
        positionMap.put("latitudeDelta", String.valueOf(latitudeDelta));
        positionMap.put("longitudeDelta", String.valueOf(longitudeDelta));

        // Keys the map does not hold are skipped, so asking for an unknown key yields a smaller
        // map rather than null entries.
        if (keys != null && !keys.isEmpty()) {
            Map<String, String> modifiedPositionMap = new HashMap<String, String>();
            for(String key: keys) {
                String value = positionMap.get(key);
                if(value != null) {
                    modifiedPositionMap.put(key, value);
                }
            }
            return modifiedPositionMap;
        } else {
            return positionMap;
        }
    }

    /**
     * Falls back to 2 when no contentScaleFactor setting exists or it does not parse.
     */
    public double getSettings_ContentScaleFactor() {
        synchronized (settingsMap) {
            return Cocos2dxMapUtils.toDoubleFromString(settingsMap.get("contentScaleFactor"), 2);
        }
    }

    @Override
    public String getSettings() {
        // Encodes whatever setSettings stored last; before any call this is the encoding of an
        // empty map.
        return Cocos2dxMapUtils.encodeValueString(settingsMap);
    }

    @Override
    public void setSettings(String info) {
        if(info == null) {
            return;
        }
        synchronized (settingsMap) {
            // Settings are replaced, not merged, so keys absent from the new string are gone
            // afterwards.
            settingsMap.clear();
            settingsMap.putAll(Cocos2dxMapUtils.pickupValueMap(info));
        }
    }

    @Override
    public String getCenterCoordinate() {
        if(this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.add("latitude");
        keys.add("longitude");
        // Encodes only latitude and longitude from the camera target.
        return Cocos2dxMapUtils.encodeValueString(getPositionDataMap(keys));
    }

    @Override
    public void setCenterCoordinate(String info) {
        if (this.getMapState() != 0) {
            return;
        }
        if(info == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
        // Both coordinates must parse; NaN defaults make a missing value cancel the move.
        double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);
        if(Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        gMap.moveCamera(update);
    }

    @Override
    public String getRegion() {
        if (this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.add("latitude");
        keys.add("longitude");
        keys.add("latitudeDelta");
        keys.add("longitudeDelta");
        // Requests all four position keys.
        return Cocos2dxMapUtils.encodeValueString(getPositionDataMap(keys));
    }

    @Override
    public void setRegion(String info) {
        if (this.getMapState() != 0) {
            return;
        }
        if(info == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
        double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), Double.NaN);
        double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), Double.NaN);
        // Missing deltas and a missing zoomLevelAndroid default to -1; the deltas still go to the
        // span conversion, while the zoom value only counts when above 0.
        double latitudeDelta = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitudeDelta"), -1);
        double longitudeDelta = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitudeDelta"), -1);
        double zoomLevelAndroid = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("zoomLevelAndroid"), -1);
        if(Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }

        // an explicit Android zoom level wins over the one derived from the span
        float zoomLevel = Cocos2dxMapUtils.convMapZoomLevelSToA(latitudeDelta, longitudeDelta);
        if(zoomLevelAndroid > 0) {
            zoomLevel = (float) zoomLevelAndroid;
        }
        // Moves without animation to the center and zoom in one update.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel);
        gMap.moveCamera(update);
    }

    @Override
    public String getSpan() {
        if (this.getMapState() != 0) {
            return "";
        }

        ArrayList<String> keys = new ArrayList<>();
        keys.add("latitudeDelta");
        keys.add("longitudeDelta");
        // Returns both deltas, which getPositionDataMap makes equal.
        return Cocos2dxMapUtils.encodeValueString(getPositionDataMap(keys));
    }

    @Override
    public void setSpan(String info) {
        if (this.getMapState() != 0) {
            return;
        }
        if(info == null) {
            return;
        }

        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
        // The current center is merged after the caller's keys, so any latitude or longitude in
        // info is overwritten and setSpan keeps the map centered where it was.
        Map<String, String> valueMap2 = Cocos2dxMapUtils.pickupValueMap(getCenterCoordinate());
        valueMap.putAll(valueMap2);

        // Round-trips through the encoded form so setRegion does the parsing and zoom choice.
        setRegion(Cocos2dxMapUtils.encodeValueString(valueMap));
    }

    @Override
    public int getMapType() {
        if (this.getMapState() != 0) {
            return -1;
        }
        // Map types are translated between the shared numbering and the GoogleMap constants by
        // Cocos2dxMapUtils, in both directions.
        return Cocos2dxMapUtils.convMapTypeAToS(gMap.getMapType());
    }

    @Override
    public void setMapType(int mapType) {
        if (this.getMapState() != 0) {
            return;
        }
        gMap.setMapType(Cocos2dxMapUtils.convMapTypeSToA(mapType));
    }

    @Override
    public boolean getShowsUserLocation() {
        if (this.getMapState() != 0) {
            return false;
        }
        return gMap.isMyLocationEnabled();
    }

    @Override
    public void setShowsUserLocation(boolean enable) {
        if (this.getMapState() != 0) {
            return;
        }
        // Turns on the location layer, which activates the LocationSource set up in
        // initializeOnCallBack.
        gMap.setMyLocationEnabled(enable);
    }

    @Override
    public int getUserTrackingMode() {
        return userTrackingMode;
    }

    @Override
    public void setUserTrackingMode(int mode) {
        // Stored without a check; it takes effect on the next fix that passes the distance check.
        userTrackingMode = mode;
    }

    @Override
    public void addAnnotation(String identifier, String info) {
        if (this.getMapState() != 0) {
            return;
        }
        if(identifier == null || info == null) {
            return;
        }

        synchronized (markerMap) {
            // An identifier already in use leaves the existing marker untouched; remove it first
            // to replace it.
            boolean found = markerMap.containsKey(identifier);
            if(found) {
                return;
            }

            Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
            if(valueMap == null || valueMap.isEmpty()) {
                return;
            }

            // Missing coordinates default to -1 and a missing scale to 1.
            double latitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("latitude"), -1);
            double longitude = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("longitude"), -1);
            String title = valueMap.get("title");
            String subtitle = valueMap.get("subtitle");
            String imageFile = valueMap.get("imageFile");
            double imageScaleFactor = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("imageScaleFactor"), 1);
            String imageLabel = valueMap.get("imageLabel");
            String pinColor = valueMap.get("pinColor");

            Marker marker = null;
            // An image file takes precedence over pinColor; if it cannot be opened or decoded no
            // marker is added and the pin color is not used as a fallback.
            if(imageFile != null) {
                try {
                    AssetFileDescriptor descriptor = this.getContext().getAssets().openFd(imageFile);
                    if (descriptor != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(descriptor.createInputStream());
                        descriptor.close();
                        if (bitmap != null) {
                            if(imageScaleFactor != 1) {
                                // The requested scale is multiplied by the content scale factor,
                                // so imageScaleFactor 0.5 with the default factor of 2 gives 1.0.
                                float scaleFactor = (float)(imageScaleFactor * getSettings_ContentScaleFactor());
                                bitmap = Cocos2dxMapUtils.bitmapZoomByScale(bitmap, scaleFactor, scaleFactor);
                                if(imageLabel != null) {
                                    bitmap = Cocos2dxMapUtils.renderTextToBitmap(bitmap, imageLabel, getSettings_ContentScaleFactor());
                                }
                            }
                            // Anchoring at the center puts the middle of the image, not its bottom
                            // edge, on the coordinate.
                            marker = gMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .anchor(0.5f, 0.5f)
                                    .title(title)
                                    .snippet(subtitle)
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .draggable(false));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(pinColor != null) {
                // Color names are matched without case; an unknown name keeps the red hue.
                float hue = BitmapDescriptorFactory.HUE_RED;
                if(pinColor.equalsIgnoreCase("RED")) {
                    hue = BitmapDescriptorFactory.HUE_RED;
                } else if(pinColor.equalsIgnoreCase("BLUE")) {
                    hue = BitmapDescriptorFactory.HUE_BLUE;
                } else if(pinColor.equalsIgnoreCase("GREEN")) {
                    hue = BitmapDescriptorFactory.HUE_GREEN;
                } else if(pinColor.equalsIgnoreCase("ROSE")) {
                    hue = BitmapDescriptorFactory.HUE_ROSE;
                } else if(pinColor.equalsIgnoreCase("ORANGE")) {
                    hue = BitmapDescriptorFactory.HUE_ORANGE;
                } else if(pinColor.equalsIgnoreCase("YELLOW")) {
                    hue = BitmapDescriptorFactory.HUE_YELLOW;
                }

                marker = gMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(title)
                        .snippet(subtitle)
                        .icon(BitmapDescriptorFactory.defaultMarker(hue))
                        .draggable(false));
            }

            // With neither an image nor a pin color, nothing is added and the identifier stays
            // free.
            if(marker != null) {
                markerMap.put(identifier, marker);
            }
        }
    }

    @Override
    public void removeAnnotation(String identifier) {
        if (this.getMapState() != 0) {
            return;
        }
        if(identifier == null) {
            return;
        }

        synchronized (markerMap) {
            Marker marker = markerMap.get(identifier);
            if(marker != null) {
                markerMap.remove(identifier);
                // The info window is closed before the marker is removed from the map.
                marker.hideInfoWindow();
                marker.remove();
            }
        }
    }

    @Override
    public void clearAnnotations() {
        if (this.getMapState() != 0) {
            return;
        }

        synchronized (markerMap) {
            String[] keys = markerMap.keySet().toArray(new String[0]);
            for(String key: keys) {
                Marker marker = markerMap.get(key);
                marker.hideInfoWindow();
                marker.remove();
            }
            // Cleared after the loop, since the loop reads markers through the map.
            markerMap.clear();
        }
    }

    /**
     * Linear scan by marker equality, so the cost grows with the number of markers; used by the
     * info-window click handler.
     */
    String getIdentifierByMarker(Marker marker) {
        if(marker == null) {
            return null;
        }
        synchronized (markerMap) {
            Iterator<String> ite = markerMap.keySet().iterator();
            while (ite.hasNext()) {
                String identifier = ite.next();
                Marker oneMarker = markerMap.get(identifier);
                if(marker.equals(oneMarker)) {
                    return identifier;
                }
            }
        }
        return null;
    }

    /**
     * Segments are read as red, green, blue, alpha; fewer than four gives opaque white, and each
     * unparsable segment becomes 255, so "0,0,x,128" gives half-transparent black.
     */
    private int getColorIntValueFromStringSegments(List<String> colorSegments) {
        if(colorSegments == null || colorSegments.size() < 4) {
            return Color.argb(255, 255, 255, 255);
        }

        int red = Cocos2dxMapUtils.toIntFromString(colorSegments.get(0), 255);
        int green = Cocos2dxMapUtils.toIntFromString(colorSegments.get(1), 255);
        int blue = Cocos2dxMapUtils.toIntFromString(colorSegments.get(2), 255);
        int alpha = Cocos2dxMapUtils.toIntFromString(colorSegments.get(3), 255);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Splits the segment from startPos to endPos into 2 * zoom equal steps and draws one polyline
     * per step.
     */
    static void createDashedLine(GoogleMap googleMap, LatLng startPos, LatLng endPos, int colorInt) {
        // 由起始点和终点坐标计算出经纬度之差
        double lon_d = endPos.longitude - startPos.longitude;
        double lat_d = endPos.latitude - startPos.latitude;

        // 根据地图当前缩放系数算出两条点之间的虚线个数
        float cameraZoom = googleMap.getCameraPosition().zoom;

        // At zoom 10 this is 20, so each step covers a twentieth of the latitude and longitude
        // difference.
        double between =  2 * cameraZoom;

        // 确定每条虚线的起始坐标
        double svLon = lon_d / between;
        double svLat = lat_d / between;

        LatLng end_pos = null;
        LatLng start_pos = startPos;
        // Every step after the first starts a quarter of the way in, which leaves the gap that
        // makes the line look dashed; the first step is drawn in full.
        double lineLength = 0.25;
        // 用起始坐标加上虚线坐标形成一条虚线
        for (int i = 0; i < between; i++) {

            LatLng segmentStart = start_pos;
            if(i > 0) {
                segmentStart = new LatLng(start_pos.latitude + svLat * lineLength, start_pos.longitude + svLon * lineLength);
            }

            end_pos = new LatLng(start_pos.latitude + svLat, start_pos.longitude + svLon);
            googleMap.addPolyline(new PolylineOptions()
                    .add(segmentStart)
                    .add(end_pos)
                    .color(colorInt)
                    .width(5));
            // The next step begins at the full step end, not at the drawn end, so the gaps stay
            // evenly spaced.
            start_pos = new LatLng(start_pos.latitude + svLat, start_pos.longitude + svLon);
        }
    }

    @Override
    public void addOverlay(String identifier, String info) {
        if (this.getMapState() != 0) {
            return;
        }
        if(identifier == null || info == null) {
            return;
        }
        Map<String, String> valueMap = Cocos2dxMapUtils.pickupValueMap(info);
        if(valueMap == null || valueMap.isEmpty()) {
            return;
        }

        String style = valueMap.get("style");
        // Styles other than CIRCLE and POLYLINE, compared without case, add nothing.
        if("CIRCLE".equalsIgnoreCase(style)) {
            synchronized (overlayMap) {
                // A repeated identifier is ignored, keeping the first overlay.
                boolean found = overlayMap.containsKey(identifier);
                if(found) {
                    return;
                }

                // The radius is in meters, as CircleOptions takes it. A missing radius or fewer
                // than two coordinate values leaves the -1 and NaN defaults, which are rejected below.
                double radius = Cocos2dxMapUtils.toDoubleFromString(valueMap.get("radius"), -1);
                List<String> coordinateSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("coordinate"));
                double latitude = Double.NaN;
                double longitude = Double.NaN;
                if(coordinateSegments.size() >= 2) {
                    latitude = Cocos2dxMapUtils.toDoubleFromString(coordinateSegments.get(0), Double.NaN);
                    longitude = Cocos2dxMapUtils.toDoubleFromString(coordinateSegments.get(1), Double.NaN);
                }
                if(radius < 0 || Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    return;
                }

                // Both colors go through the four-segment parser, so missing colors are opaque
                // white.
                int fillColorInt = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(valueMap.get("fillColor")));
                int strokeColorInt = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(valueMap.get("strokeColor")));
                // Stroke width defaults to 10 when lineWidth is absent or does not parse.
                int lineWidth = Cocos2dxMapUtils.toIntFromString(valueMap.get("lineWidth"), 10);

                Circle circle = null;
                try {
                    circle = gMap.addCircle(new CircleOptions()
                            .center(new LatLng(latitude, longitude))
                            .radius(radius)
                            .strokeColor(strokeColorInt)
                            .fillColor(fillColorInt)
                            .strokeWidth(lineWidth));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failure while adding is only logged and leaves the identifier free for a later
                // try.
                if(circle != null) {
                    overlayMap.put(identifier, circle);
                }
            }
        } else if("POLYLINE".equalsIgnoreCase(style)) {
            synchronized (overlayMap) {
                boolean found = overlayMap.containsKey(identifier);
                if(found) {
                    return;
                }

                // coordinates come as a flat list of latitude/longitude pairs
                List<String> coordinateSegments = Cocos2dxMapUtils.pickupValueList(valueMap.get("coordinates"));
                ArrayList<LatLng> latlngList = new ArrayList<LatLng>();
                // Integer division drops an odd trailing value, so five values give two points and
                // the fifth is ignored; unparsable values become 0.
                int len = (int)(coordinateSegments.size() / 2);
                if(len >= 2) {
                    for (int ii = 0; ii < len; ++ii) {
                        double latitude = Cocos2dxMapUtils.toDoubleFromString(coordinateSegments.get(2 * ii + 0), 0);
                        double longitude = Cocos2dxMapUtils.toDoubleFromString(coordinateSegments.get(2 * ii + 1), 0);
                        latlngList.add(new LatLng(latitude, longitude));
                    }
                }
                // At least two points are required; fewer than four values leave the list empty
                // and nothing is drawn.
                if(latlngList.size() < 2) {
                    return;
                }

                int lineWidth = Cocos2dxMapUtils.toIntFromString(valueMap.get("lineWidth"), 10);
                int strokeColorInt = getColorIntValueFromStringSegments(Cocos2dxMapUtils.pickupValueList(valueMap.get("strokeColor")));

                Polyline overlay = null;
                try {
                    // The points are joined in the order given, with no closing segment back to
                    // the first.
                    overlay = gMap.addPolyline(new PolylineOptions()
                            .addAll(latlngList)
                            .width(lineWidth)
                            .color(strokeColorInt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(overlay != null) {
                    overlayMap.put(identifier, overlay);
                }
            }
        }
    }

    @Override
    public void removeOverlay(String identifier) {
        if (this.getMapState() != 0) {
            return;
        }
        if(identifier == null) {
            return;
        }

        synchronized (overlayMap) {
            Object overlay = overlayMap.get(identifier);
            if(overlay != null) {
                // The entry leaves the map before the shape is removed from the map view.
                overlayMap.remove(identifier);
                if(overlay instanceof Polyline) {
                    ((Polyline) overlay).remove();
                } else if(overlay instanceof Circle) {
                    ((Circle) overlay).remove();
                }
            }
        }
    }

    @Override
    public void clearOverlays() {
        if (this.getMapState() != 0) {
            return;
        }

        synchronized (overlayMap) {
            // Keys are copied so the loop reads a snapshot while removing the shapes.
            String[] keys = overlayMap.keySet().toArray(new String[0]);
            for(String key: keys) {
                Object oneOverlay = overlayMap.get(key);
                if(oneOverlay instanceof Polyline) {
                    ((Polyline) oneOverlay).remove();
                } else if(oneOverlay instanceof Circle) {
                    ((Circle) oneOverlay).remove();
                }
            }
            overlayMap.clear();
        }
    }

    /**
     * Matches by equality over all stored overlays and returns the first identifier found, or null
     * when none matches.
     */
    String getIdentifierByOverlay(Object overlay) {
        if(overlay == null) {
            return null;
        }
        synchronized (overlayMap) {
            Iterator<String> ite = overlayMap.keySet().iterator();
            while (ite.hasNext()) {
                String identifier = ite.next();
                Object oneOverlay = overlayMap.get(identifier);
                if(overlay.equals(oneOverlay)) {
                    return identifier;
                }
            }
        }
        return null;
    }

    @Override
    public void setMapViewRect(int left, int top, int width, int height) {
        // The WRAP_CONTENT values are replaced by width and height just below, so the view gets
        // the exact size given.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        // Top-left gravity makes the margins act as an offset from the parent's top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        this.setLayoutParams(layoutParams);
    }

    @Override
    public View getView() {
        // The map view is its own view, so the host can add it to a layout directly.
        return this;
    }
}
