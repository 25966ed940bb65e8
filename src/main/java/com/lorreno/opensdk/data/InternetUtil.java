/*
 * Reads the active network through ConnectivityManager, using the context ClientEnvironment holds,
 * and keeps a report switch in one shared instance. With no context or no connectivity service,
 * the network counts as absent.
 */
package com.lorreno.opensdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.open.opensdk.api.client.ClientEnvironment;

/**
 * The phone's network and system facts that the play reports carry.
 */
public class InternetUtil {
    private static final InternetUtil instance = new InternetUtil();
    /**
     * Starts false; only setReportEnabled changes it.
     */
    private boolean reportEnabled = false;

    public static InternetUtil getInstance() {
        return instance;
    }

    private NetworkInfo activeNetwork() {
        Context context = ClientEnvironment.getContext();
        // Null here, or from a missing service, makes both isNetworkAvailable and getNetworkType
        // report no network.
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not yet connected also gives "NONE"; any connected type
        // other than Wi-Fi counts as "MOBILE".
        if (info == null || !info.isConnected()) return "NONE";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public String getMobileVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }
}
