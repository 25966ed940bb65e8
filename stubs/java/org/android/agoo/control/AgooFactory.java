/*
 * Stand-in for Agoo's AgooFactory (a vendor service, not served by any registry): takes the push
 * messages that came through a vendor channel, keeps them ("source:text") and prints
 * "agoo <- <source> <text>".
 */
package org.android.agoo.control;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AgooFactory {
    public static final List<String> received = new ArrayList<>();

    public void init(Context context, NotifManager notifManager, Object messageService) {
    }

    public void msgRecevie(byte[] msg, String source, Object extraInfo) {
        String text = new String(msg, StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(source + ":" + text);
        }
        System.out.println("agoo <- " + source + " " + text);
    }
}
