package com.lorreno.opensdk;

/**
 * Loads the SDK's native libraries (the player, talk and download library) once.
 */
public class NativeLibLoader {
    private static boolean loaded = false;

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("LCOpenSDK");
            loaded = true;
        }
    }
}
