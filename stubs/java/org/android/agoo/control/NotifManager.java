/*
 * Stand-in for Agoo's NotifManager (a vendor service, not served by any registry): keeps the
 * vendor-channel tokens reported to the push service, as "type:token".
 */
package org.android.agoo.control;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NotifManager {
    public static final List<String> reportedTokens = new ArrayList<>();

    public void init(Context context) {
    }

    public void reportThirdPushToken(String token, String type) {
        synchronized (reportedTokens) {
            reportedTokens.add(type + ":" + token);
        }
    }
}
