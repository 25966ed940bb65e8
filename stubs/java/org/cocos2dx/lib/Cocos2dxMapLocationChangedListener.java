/*
 * Stand-in for the Cocos2d-x engine's map-location listener interface (not part of the project): the
 * member that the map views and the app's location provider call.
 */
package org.cocos2dx.lib;

public interface Cocos2dxMapLocationChangedListener {
    /** A fix as "latitude=..;longitude=..;accuracy=..". */
    void onMapLocationChanged(String locationValues);
}
