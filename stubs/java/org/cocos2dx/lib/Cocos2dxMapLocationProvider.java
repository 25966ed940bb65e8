/*
 * Stand-in for the Cocos2d-x engine's map-location provider interface (not part of the project): the
 * members that the map views and the app's location provider (AMapViewDelegate, mslict) use.
 */
package org.cocos2dx.lib;

public interface Cocos2dxMapLocationProvider {
    void addMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener);
    void removeMapLocationChangedListener(Cocos2dxMapLocationChangedListener listener);
    String getCurrentMapLocation();
    int startUpdateMapLocation();
    int stopUpdateMapLocation();
}
