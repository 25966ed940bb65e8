package com.lorreno.opensdk.api;

import android.content.Context;

/**
 * What the SDK is started with: the app's context, the open platform's host ("host[:port]", or
 * with "http://" for a plain-HTTP host) and the app's id on it.
 */
public class InitParams {
    private final Context context;
    private final String host;
    private final String appId;

    public InitParams(Context context, String host, String appId) {
        this.context = context;
        this.host = host;
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }
}
