package com.calvoria.mslict;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Facts about the phone's system.
 */
public class SystemInformation {
    /** The ROM vendor in lower case ("xiaomi", "huawei", ...), or null when the system does not tell. */
    public static String getSystemVender() {
        String vender = Build.MANUFACTURER;
        if (TextUtils.isEmpty(vender) || Build.UNKNOWN.equals(vender)) {
            vender = Build.BRAND;
        }
        if (TextUtils.isEmpty(vender) || Build.UNKNOWN.equals(vender)) {
            return null;
        }
        return vender.toLowerCase(Locale.ROOT);
    }
}
