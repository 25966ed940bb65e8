package com.v2.clsdk.common;

/**
 * The SDK's build switches.
 */
public class GlobalConfig {
    /** Whether relay sessions may use full relay; when not, they ask for the new P2P engine. */
    public static boolean ALLOW_FULLRELAY = false;
}
