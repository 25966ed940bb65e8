package com.zenvanor.functions.appsettings;

import com.calvoria.mslict.PermissionPageManagement;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;

/**
 * The app's settings page in the system settings.
 */
public class AppSettings {
    /** Opens the app's settings page and answers callSn; info is what the caller hands with it. */
    public static void openSettingPage(int callSn, String info) {
        boolean opened = false;
        try {
            PermissionPageManagement.goToSetting(mslict.getMslIctInstance());
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZenvaNor.ReturnCallerSuccess(callSn, opened);
    }
}
