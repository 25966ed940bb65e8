/*
 * Abstract contract for location updates and reverse geocoding, plus a factory that creates an
 * implementation by reflection. The factory returns null on the Google Play build, on any
 * exception, or when the loaded object is not an IntfMapViewDelegate, so callers must check for
 * null.
 */
package com.calvoria.mslict.mapview;

import android.content.Context;

import com.calvoria.mslict.mslict;

public abstract class IntfMapViewDelegate {
    // 非 Google Play 版本通过反射加载 AMapViewDelegate
    public static IntfMapViewDelegate createMapViewDelegateInstanceByBuildConfig(){
        try {
            if (mslict.isGooglePlayVersion()) {
                return null;
            } else {
                // Loading by name means there is no compile-time dependency on that class; if it
                // is absent, ClassNotFoundException falls into the catch and yields null.
                Class clazz = Class.forName( "com.calvoria.mslict.mapview.AMapViewDelegate" );
                Object ret = clazz == null ? null : clazz.newInstance();

                if (ret == null || !(ret instanceof IntfMapViewDelegate)) {
                    return null;
                } else {
                    return (IntfMapViewDelegate) ret;
                }
            }
        } catch ( Exception e ) {
            return null;
        }
    }

    abstract public void onCreate(Context context);
    abstract public int startUpdateLocation();
    abstract public int stopUpdateLocation();
    abstract public int getUpdateLocationCallerNumber();
    abstract public String getLocation();

    abstract public int reverseGeocode(String coordinateStr, String mapType);
}
