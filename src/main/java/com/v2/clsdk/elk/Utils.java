/*
 * Reports the device's current network class as a short numeric string, and turns objects into
 * JSON through one shared Gson instance. getNt asks ConnectivityManager about Wi-Fi, then
 * Ethernet, then mobile, and the first connected one decides the code; toJson wraps Gson and
 * catches its syntax exception.
 */
package com.v2.clsdk.elk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class Utils {

    /**
     * Built once when the class loads and reused by every toJson call; nothing shown reassigns it.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * 获取网络类型
     */
    public static String getNt(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Default code, kept when nothing is connected, when Ethernet is connected, or when a
        // connected mobile network has a subtype the switch below does not list.
        String nt = "9";
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports "1".
        if (networkInfo != null && networkInfo.isConnected()) {
            // wifi
            nt = "1";
        } else {
            NetworkInfo ethernetNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethernetNetworkInfo != null && ethernetNetworkInfo.isConnected()) {
                // 以太网
                nt = "9";
            } else {
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetInfo != null && mobNetInfo.isConnected()) {
                    // 手机网络
                    int subType = mobNetInfo.getSubtype();
                    // Maps the radio subtype to a generation: the listed 2G types give "2", 3G
                    // types "3" and LTE-class types "4"; there is no default branch, so any other
                    // subtype, for example NETWORK_TYPE_NR or NETWORK_TYPE_UNKNOWN, leaves "9".
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            // 2G
                            nt = "2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            // 3G
                            nt = "3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 19: // LTE_CA (hidden constant)
                            // 4G
                            nt = "4";
                            break;
                    }
                }
            }
        }
        return nt;
    }

    /**
     * Returns null when Gson throws JsonSyntaxException, after printing its stack trace; other
     * runtime exceptions from Gson are not caught and reach the caller.
     */
    public static String toJson(Object obj) {
        if (gson != null) {
            try {
                return gson.toJson(obj);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
