/*
 * Stand-in for the Umeng push SDK's message (a vendor service, not served by any registry): the
 * fields the app reads, taken from the message's JSON ({"display_type", "body": {"after_open",
 * "text", "ticker", "title"}, "extra": {...}}).
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String display_type;
    public String after_open;
    public String text;
    public String ticker;
    public String title;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        display_type = json.optString("display_type", null);
        JSONObject body = json.getJSONObject("body");
        after_open = body.optString("after_open", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", null);
        title = body.optString("title", null);
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                extra.put(k, ex.getString(k));
            }
        }
    }
}
