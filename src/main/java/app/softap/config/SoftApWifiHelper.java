/*
 * Wraps Android Wi-Fi and connectivity queries for soft-AP provisioning. The constructor resolves
 * a WifiManager from the application context and creates a WifiNetworkWatcher. The current SSID is
 * read from that manager, and Network checks go through ConnectivityManager capabilities.
 * configParam supplies the soft-AP name and product UUID that isTargetSoftAp matches a scanned
 * SSID against.
 */
package app.softap.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigParam;

public class SoftApWifiHelper {
    public WifiManager wifiManager;
    public Context context;
    public WiFiConfigParam configParam;

    public SoftApWifiHelper(Context context, WiFiConfigParam configParam) {
        this.context = context;
        this.configParam = configParam;
        wifiManager = getWifiManager(context);
        watcher = new WifiNetworkWatcher(context);
    }

    public WifiNetworkWatcher watcher;

    public final WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取当前ssid
     *
     * @return ssid
     */
    public String getCurrentSsid() {
        // "" is returned when there is no WifiManager or no connection info, and null is returned
        // if getSSID itself returns null.
        String ssid = "";
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            ssid = connectionInfo == null ? "" : connectionInfo.getSSID();
            if (ssid != null) {
                // Android wraps UTF-8-decodable SSIDs in double quotes, so "\"Home\"" becomes
                // "Home".
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }


    /**
     * Unregister callback
     *
     * @param networkCallback The callback to be unregistered
     */
    public void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback) {
        // With no context the call does nothing. The catch below also swallows errors such as
        // unregistering a callback that was never registered.
        if (context == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null && networkCallback != null) {
                manager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            String LOG = "unregisterNetworkCallback e: " + e;

        }
    }


    /**
     * 检查网络是否是wifi
     *
     * @param network 当前已连接的网络
     * @return true if is wifi network
     */
    public boolean isWifiNetwork(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = false;
        if (connectivityManager != null) {
            // Null capabilities, for example for a network that has gone away, leave isWifi false.
            // Wi-Fi Aware transport also counts as Wi-Fi.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
            }
            String LOG = "isWifiNetwork: " + isWifi + " " + network.toString();
        }
        return isWifi;
    }


    /**
     * 校验 soft ap 是不是设备
     *
     * @param ssid ssid
     * @return true if match
     */
    public boolean isTargetSoftAp(String ssid) {
        // 简单校验是否配网设备相同
        String softApName = configParam != null ? configParam.getSoftApName() : "";
        // An exact match on the configured soft-AP name accepts the SSID before any prefix
        // parsing.
        if (!TextUtils.isEmpty(softApName) && softApName.equals(ssid)) {
            return true;
        }
        boolean isMatch = false;
        // after the prefix: 8 bytes of version, then 6 bytes of product uuid
        if (ssid != null && ssid.startsWith("JYAP")) {
            try {
                byte[] byteArray = ssid.substring(4).getBytes();
                byte[] version = new byte[8];
                System.arraycopy(byteArray, 0, version, 0, version.length);
                byte[] uuidArray = new byte[6];
                System.arraycopy(byteArray, 8, uuidArray, 0, uuidArray.length);
                String uuid = new String(uuidArray, "UTF-8");
                // A null configParam throws here, and that is caught too, so the result is false.
                isMatch = uuid.equals(configParam.getProductUuid());
                String LOG = "checkTarget version: " + new String(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMatch;
    }

}
