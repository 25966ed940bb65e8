package com.v2.clsdk.common.utils;

import java.util.Locale;

/**
 * The phone's locale as the cloud and the cameras take it, for instance "en_US".
 */
public class LocaleUtils {
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
