package app.cache;

import android.content.Context;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

/**
 * The device caches: a text file per (hashed) key under the SDK's cache folder; small values go to
 * the SDK's one key-value store.
 */
public class CacheStore {

    public static void save(String content, String key) {
        try {
            CommonUtil.saveStringToFile(content, file(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String load(String key) {
        try {
            return CommonUtil.loadStringFromFile(file(key));
        } catch (Exception e) {
            return "";
        }
    }

    public static void putString(Context context, String name, String key, String value) {
        internal.sdk.core.base.CacheStore.put(context, name, key, value);
    }

    private static String file(String key) {
        return CommonUtil.getAppCacheDir(JDSmartSDK.getInstance().getContext()) + "/" + key;
    }
}
