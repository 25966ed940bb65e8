package internal.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;

import java.util.UUID;

import internal.sdk.core.base.CacheStore;

/**
 * Process-wide cache of the app's identity for AppManager; versionCode -1 means not loaded.
 */
public class AppInfoCache {
    public static String digest;
    public static String appName;
    public static String signature;
    public static String deviceUuid;
    public static String packageName;
    public static String versionName;
    public static int versionCode = -1;

    public static PackageInfo getPackageInfo(int flags) {
        Context context = JDSmartSDK.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A random id made once and kept in the SDK store, so it stays the same across starts.
     */
    public static String generateDeviceUuid() {
        Context context = JDSmartSDK.getInstance().getContext();
        String name = HashUtil.hash("device_uuid");
        String uuid = (String) CacheStore.get(context, name, name, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            CacheStore.put(context, name, name, uuid);
        }
        return uuid;
    }
}
