package com.jd.smartcloudmobilesdk.net;

/**
 * The answer of one cloud request, delivered on the main thread: onStart, then onSuccess with the
 * body of an HTTP 200 answer or onFailure with the reason, then onFinish.
 */
public abstract class ResponseCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure(String response);
}
