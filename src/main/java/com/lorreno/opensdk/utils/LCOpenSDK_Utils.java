package com.lorreno.opensdk.utils;

import com.open.common.log.Logger;

/**
 * The SDK's utilities.
 */
public class LCOpenSDK_Utils {
    /** Turns the SDK's log output on (every level) or off (fatal only). */
    public static void enableLogPrint(boolean enable) {
        Logger.setLogLevel(enable ? Logger.logLevelAll : Logger.logLevelFatal, "");
    }
}
