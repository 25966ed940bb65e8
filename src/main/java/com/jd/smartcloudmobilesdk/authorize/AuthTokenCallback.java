/*
 * Receives the outcome of one authorize call: the token, or a failure message.
 */
package com.jd.smartcloudmobilesdk.authorize;

public interface AuthTokenCallback {
    void onSuccess(AuthToken authToken);

    void onFailure(String msg);
}
