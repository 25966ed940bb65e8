/*
 * Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient) on this machine:
 * the real client asks AMap's location cloud, which can't be had here. While started, this shadow hands
 * its listener each fix that the phone's LocationManager gets (AppStart's "location" lines) as an
 * AMapLocation, and the SDK's error when the phone has no fix yet. The app's code is not changed for it.
 */
package standin.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    private Context context;
    private AMapLocationListener listener;
    private LocationListener phone;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        if (phone != null) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        phone = location -> listener.onLocationChanged(new AMapLocation(location));
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, phone, Looper.getMainLooper());
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        AMapLocation first = last != null ? new AMapLocation(last) : new AMapLocation("");
        if (last == null) first.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(first));
    }

    @Implementation
    protected void stopLocation() {
        if (phone == null) return;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(phone);
        phone = null;
    }

    @Implementation
    protected boolean isStarted() {
        return phone != null;
    }
}
