/*
 * Stand-in for the IoT cloud SDK's JSON helper (com.aliyun.alink.linksdk.tmp.utils, not served by
 * any registry), over Gson.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson sGson = new Gson();

    public static String toJson(Object o) {
        return sGson.toJson(o);
    }
}
