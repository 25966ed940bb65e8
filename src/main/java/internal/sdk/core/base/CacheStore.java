/*
 * Wraps SharedPreferences for typed reads and writes, where the type of the default or of the
 * value picks the typed getter or putter, and hands background work to TaskExecutor.
 */
package internal.sdk.core.base;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.internal.core.task.TaskExecutor;

/**
 * The SDK's key-value store (one SharedPreferences file per store name; the callers hash both
 * names) and its background runner.
 */
public class CacheStore {

    public static void execute(Runnable task) {
        TaskExecutor.execute(task);
    }

    public static Object get(Context context, String name, String key, Object def) {
        if (context == null) {
            return def;
        }
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // An absent key returns def as given, so a typed getter is never asked for a key it lacks;
        // a null context returns def the same way above.
        if (!sp.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        }
        // A null or String default, like the "" that AppInfoCache passes, reads a string.
        return sp.getString(key, (String) def);
    }

    public static void put(Context context, String name, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Other types are stored as their String.valueOf text; a null value removes the key,
            // as putString with null does.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply changes the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
