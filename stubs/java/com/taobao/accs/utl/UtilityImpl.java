/*
 * Stand-in for ACCS's UtilityImpl (a vendor service, not served by any registry): whether this
 * process is the app's main one (its name is the package's).
 */
package com.taobao.accs.utl;

import android.app.Application;
import android.content.Context;

public class UtilityImpl {
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
