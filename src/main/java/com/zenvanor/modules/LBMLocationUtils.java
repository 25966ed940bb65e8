/*
 * Exposes the platform LocationManager to the script side. The synchronous calls return Object
 * arrays whose first element is a success flag, while live updates are started and stopped by
 * callback id and new positions are pushed as onLocationChanged events. A position is sent as
 * "longitude,latitude" text plus the first address line from Geocoder. getInstance must run first,
 * because it also fetches the LocationManager stored in a static field that every other method
 * uses.
 */
package com.zenvanor.modules;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

import java.util.List;

public class LBMLocationUtils {
    static final String TAG = "LBMLocationUtils";
    static LBMLocationUtils s_instance = null;
    private static LocationManager locManager;

    public static LBMLocationUtils getInstance() {
        if (s_instance == null) {
            s_instance = new LBMLocationUtils();
            locManager = (LocationManager) mslict.getMslIctInstance().getSystemService(Context.LOCATION_SERVICE);
        }
        return s_instance;
    }

    private List<String> getProviders() {
        // The true argument limits the list to enabled providers.
        return locManager.getProviders(true);
    }

    /* 是否支持定位 */
    public Object[] sync_isSupportLocation() {
        boolean success = false;
        List<String> providers = getProviders();

        // An empty list, or no provider reporting enabled, leaves the result as {false}.
        if (providers != null && providers.size() > 0) {
            for (String provider : providers) {
                if (locManager.isProviderEnabled(provider)) {
                    success = true;
                    break;
                }
            }
        }
        return new Object[]{success};
    }

    /* 获取最后定位数据 */
    public Object[] sync_getLastLocation() {
        Location bestLocation = null;
        List<String> providers = getProviders();
        for (String provider : providers) {
            Location location = locManager.getLastKnownLocation(provider);
            // Keeps the fix with the smallest accuracy radius, whatever its age or provider; for
            // example, a 30 m fix replaces a 120 m one.
            if (location != null && (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy())) {
                bestLocation = location;
            }
        }

        boolean success = bestLocation != null;
        String desc = null;
        String lonAndlat = null;
        if (bestLocation != null) {
            // Longitude comes first. desc is null when geocoding throws and an empty string when
            // no address is found.
            lonAndlat = bestLocation.getLongitude() + "," + bestLocation.getLatitude();
            desc = getLocationDesc(bestLocation);
        }
        return new Object[]{success, lonAndlat, desc};
    }

    public String getLastProvider() {
        List<String> providers = getProviders();
        String lastProvider = null;
        // Each provider is queried, but the fetched locations are discarded; the result is the
        // last entry of the enabled list, or null when the list is empty.
        for (String provider : providers) {
            locManager.getLastKnownLocation(provider);
            lastProvider = provider;
        }
        return lastProvider;
    }

    private boolean isRefreshing = false;

    /* 开始实时定位 */
    public void startRefreshLocations(int luaCallbackId) {
        String provider = getLastProvider();
        boolean success = provider != null && !TextUtils.isEmpty(provider);
        if (success) {
            isRefreshing = true;
            // Asks for updates no more often than every 20000 ms and only after at least 200 m of
            // movement, delivered on the main looper so the listener runs on the UI thread.
            locManager.requestLocationUpdates(provider, 20000, 200, locationListener,
                    Looper.getMainLooper());
        }
        ZenvaNor.ReturnCallerSuccess(luaCallbackId, success);
    }

    /* 停止实时定位 */
    public void stopRefreshLocations(int luaCallbackId) {
        // Updates are removed here; any event already queued is dropped by the flag check in
        // the listener.
        isRefreshing = false;
        locManager.removeUpdates(locationListener);
        ZenvaNor.ReturnCallerSuccess(luaCallbackId, true);
    }

    private String getLocationDesc(Location location) {
        try {
            Geocoder gc = new Geocoder(mslict.getMslIctInstance());
            // Asks for a single result and uses only its first address line.
            List<Address> locationList = gc.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            return (locationList != null && locationList.size() > 0) ? locationList.get(0).getAddressLine(0) : "";
        } catch (Exception ex) {
            return null;
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Events arriving while the flag is off are dropped, even though the listener may
            // still be registered.
            if (isRefreshing) {
                boolean success = location != null;
                String lonAndLat = location.getLongitude() + "," + location.getLatitude();
                String desc = getLocationDesc(location);
                ZenvaNor.OnEvent("onLocationChanged", "onLocationChanged", success, lonAndLat, desc);
            }
        }

        @Override
        public void onFlushComplete(int requestCode) {
            LocationListener.super.onFlushComplete(requestCode);
            // A finished flush also clears the flag, so later positions are ignored until
            // startRefreshLocations sets it again.
            isRefreshing = false;
        }
    };

}
