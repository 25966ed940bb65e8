/*
 * Adapts a clhttpclient EventInfo to the SDK's EventInfo: it passes the model's numeric type as a
 * string to the base parser and delegates each getter to the model. It also builds thumbnail URLs
 * on the stored download server.
 */
package com.v2.clsdk.model;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clsdk.CLSDK;

import org.json.JSONObject;

public class TimelineEventInfo extends EventInfo {

    /**
     * Query-string template for getThumbnailNewPath, filled in this order: channel, event, client,
     * device, size, timestamp, token.
     */
    private static final String PARAMS_FORMATTER_EVENT_URL = "channel_id=%s&event_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s";
    private com.v2.clhttpclient.api.model.EventInfo eventInfo;

    public TimelineEventInfo(com.v2.clhttpclient.api.model.EventInfo event, String server) {
        // The numeric type becomes its decimal string, so 4 becomes "4" and parses to PEOPLE; the
        // channel is always Channel_720p.
        super(String.valueOf(event.getEventType()), server, Channel_720p);
        eventInfo = event;
    }

    public int getTimelineEventInfoEventType() {
        return eventInfo.getEventType();
    }

    @Override
    public String getEventId() {
        return String.valueOf(eventInfo.getEventId());
    }

    @Override
    public String getC_Key() {
        return eventInfo.getC_key();
    }

    @Override
    public String getName() {
        return eventInfo.getName();
    }

    @Override
    public String getTag() {
        return eventInfo.getTag();
    }

    @Override
    public long getStartTime() {
        return eventInfo.getStartTime();
    }

    @Override
    public long getEndTime() {
        return eventInfo.getEndTime();
    }

    @Override
    public String getPersonIds() {
        return eventInfo.getPersonIds();
    }

    public String getStatus() {
        return eventInfo.getStatus();
    }

    /**
     * A null or empty token falls back to the CloudManager token, and the URL then carries no
     * device_id; with a token, srcId is appended as device_id.
     */
    public String getThumbnailPath(String srcId, String token) {
        String path;
        if (TextUtils.isEmpty(token)) {
            path = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s", downloadServer, CLSDK.getProductKey(),
                    CloudManager.getInstance().getToken(), eventInfo.getEventId());
        } else {
            path = String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s&device_id=%s", downloadServer, CLSDK.getProductKey(),
                    token, eventInfo.getEventId(), srcId);
        }
        return path;
    }

    /**
     * Puts the same values into a JSON object and into the query string, signs the JSON text with
     * the product secret, and appends the result as sign. The millisecond timestamp is read once
     * so both copies match. Any exception from put is caught and ignored, and signing goes ahead.
     */
    public String getThumbnailNewPath(String srcId, String token) {
        JSONObject json = new JSONObject();
        long timestamp = System.currentTimeMillis();
        try {
            json.put("token", TextUtils.isEmpty(token) ? CloudManager.getInstance().getToken() : token);
            json.put("client_id", CLSDK.getProductKey());
            json.put("channel_id", Channel_720p);
            json.put("device_id", srcId);
            json.put("timestamp", String.valueOf(timestamp));
            json.put("event_id", eventInfo.getEventId());
            json.put("size", "640x360");
        } catch (Exception e) {
        }
        String params = String.format(PARAMS_FORMATTER_EVENT_URL, Channel_720p,
                eventInfo.getEventId(), CLSDK.getProductKey(), srcId, "640x360", String.valueOf(timestamp),
                TextUtils.isEmpty(token) ? CloudManager.getInstance().getToken() : token);
        String sign = signature(json.toString());
        return downloadServer + "/v1" + "/event/thumbnail?" + params + "&sign=" + sign;
    }

    private String signature(String signatureJson) {
        return CoreServiceManager.getInstance().signatureWithMD5V1(CLSDK.getProductSecret(), signatureJson);
    }

    /**
     * Always reports zero thumbnails.
     */
    @Override
    public int getThumbnailCount() {
        return 0;
    }
}
