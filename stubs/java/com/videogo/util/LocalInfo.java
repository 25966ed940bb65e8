/*
 * Stand-in for the camera cloud SDK's local settings (com.videogo, not served): its callers only
 * take the instance.
 */
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo instance = new LocalInfo();

    public static LocalInfo getInstance() {
        return instance;
    }
}
