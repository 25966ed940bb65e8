/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (a vendor service, not served by any
 * registry). It keeps the events it is given, in order; it sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<Object[]> events = new ArrayList<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        synchronized (events) {
            events.add(new Object[]{eventId, map});
        }
    }
}
