/*
 * Gives static readers and writers over SharedPreferences, opening the named store in private mode
 * on each call; strings and longs are the only value types handled.
 */
package com.calvoria.mslict.whale;

import android.content.Context;

/**
 * The smart-home account's stores: one SharedPreferences file per store name.
 */
public class SpUtils {

    public static String get(Context context, String store, String key, String def) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, def);
    }

    public static long get(Context context, String store, String key, long def) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getLong(key, def);
    }

    /**
     * apply writes to disk in the background, so a get right after it already sees the new value
     * in memory while the file write may still be pending.
     */
    public static void put(Context context, String store, String key, String value) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void put(Context context, String store, String key, long value) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
