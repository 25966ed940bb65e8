/*
 * Stores each new Huawei push token in the static MslIctApplication.HuaWeiToken field, replacing
 * any earlier value; both onNewToken overloads do this, and the bundle variant only adds the
 * bundle to the log.
 */
package com.calvoria.mslict.receiver;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.calvoria.mslict.MslIctApplication;

public class SharedLSHuaWeiMessageService extends HmsMessageService {

    static String TAG = "SharedLSHuaWeiMessageService";

    @Override
    public void onNewToken(String token) {
        // 输出Token到日志
        Log.e(TAG, "LSHuaWeiMessageService.onNewToken(), deviceToken=" + token);
        MslIctApplication.HuaWeiToken = token;
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.e(TAG, "LSHuaWeiMessageService.onNewToken(), deviceToken=" + token + ",var2=" + bundle);
        MslIctApplication.HuaWeiToken = token;
    }
}
