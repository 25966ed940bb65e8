package com.jd.smartcloudmobilesdk.authorize;

/**
 * The token the cloud gives for an authorization code: time is the issue time and expiresIn the
 * lifetime, both in seconds.
 */
public class AuthToken {
    public String accessToken;
    public String time;
    public String expiresIn;
}
