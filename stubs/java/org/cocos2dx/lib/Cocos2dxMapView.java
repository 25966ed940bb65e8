/*
 * Stand-in for the Cocos2d-x engine's map-view interface (not part of the project): the members
 * that Cocos2dxMapViewHelper calls on the map views.
 */
package org.cocos2dx.lib;

import android.view.View;

public interface Cocos2dxMapView {
    void initialize();
    void destroy();
    int getMapState();
    String getSettings();
    void setSettings(String settings);
    String getCenterCoordinate();
    void setCenterCoordinate(String coordinate);
    String getRegion();
    void setRegion(String region);
    String getSpan();
    void setSpan(String span);
    int getMapType();
    void setMapType(int mapType);
    boolean getShowsUserLocation();
    void setShowsUserLocation(boolean shows);
    int getUserTrackingMode();
    void setUserTrackingMode(int mode);
    void addAnnotation(String tag, String annotation);
    void removeAnnotation(String tag);
    void clearAnnotations();
    void addOverlay(String tag, String overlay);
    void removeOverlay(String tag);
    void clearOverlays();
    void setMapViewRect(int left, int top, int maxWidth, int maxHeight);
    View getView();
}
