/*
 * Keeps the fields of the most recently clicked push notification in one shared map and passes
 * them on as JSON. Each handleClickedMessage overload clears the map, fills it from a UMessage, a
 * plain map or a JSON string, then calls postNotificationClickedInfo. That method publishes the
 * map through CommUtils.SetIctVariable under "Notification" only when the map holds the values
 * "notification" and "go_app". getNotificationInfo applies the same test, so after any other click
 * callers see an empty map.
 */
package com.calvoria.mslict.notibar;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.MslIctApplication;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMgr {

    /**
     * Holds the fields of the last handled click; every handleClickedMessage call clears it first,
     * so only one notification is kept at a time.
     */
    Map<String, Object> notification;
    public static final String TAG = "NotificationMgr";
    private static NotificationMgr instance;

    public static synchronized NotificationMgr getInstance() {
        if (instance == null) {
            synchronized (NotificationMgr.class) {
                instance = new NotificationMgr();
            }
        }
        return instance;
    }

    public NotificationMgr(){
        notification = new HashMap<>();
    }

    /**
     * 保存UMeng通知的点击信息
     * */
    public void handleClickedMessage(UMessage uMessage){
        // Clearing first means a null message, or one that is not a go_app notification, leaves
        // the map empty and the post below publishes nothing.
        this.notification.clear();
        if (uMessage != null){
            if (!TextUtils.isEmpty(uMessage.display_type) && uMessage.display_type.equals("notification")){
                // is notification message
                if (uMessage.after_open != null && uMessage.after_open.equals("go_app")){
                    // is notification message for go app
                    this.notification.put("display_type", "notification");
                    this.notification.put("after_open", "go_app");
                    this.notification.put("notification_clicked", true);
                    this.notification.put("text",  uMessage.text);
                    this.notification.put("ticker", uMessage.ticker);
                    this.notification.put("title", uMessage.title);
                    this.notification.put("source", "UMeng");
                    if (uMessage.extra != null && uMessage.extra.size() != 0) {
                        Map<String, Object> extra = new HashMap<>();
                        // The extra entries go into a new map stored under "raw"; an empty or null
                        // extra adds no "raw" key.
                        for (String key: uMessage.extra.keySet()) { // convert Map<String, String> to Map<String, Object>
                            extra.put(key, uMessage.extra.get(key));
                        }
                        this.notification.put("raw", extra);
                    }
                }
            }
        }
        // post info
        postNotificationClickedInfo();
    }

    /**
     * 设置某一条通知的回调信息
     * */
    public void handleClickedMessage(Map<String, Object> msg){
        this.notification.clear();
        // The caller's entries are taken as they are, and the post fires only if some value equals
        // "go_app" and some value equals "notification", under any keys.
        this.notification.putAll(msg);
        postNotificationClickedInfo();
    }

    /**
     * 设置某一条通知的回调信息（JSON字符串）
     * */
    public void handleClickedMessage(String msg){
        this.notification.clear();
        JSONObject jsonObject;
        try {
            // getJSONObject and getString throw JSONException when a key is absent, so a message
            // lacking "body", "display_type" or any of the four body fields ends in the catch
            // block with the map cleared and nothing posted.
            jsonObject = new JSONObject(msg);
            JSONObject body = jsonObject.getJSONObject("body");
            this.notification.put("notification_clicked", true);
            if (!TextUtils.isEmpty(jsonObject.getString("display_type"))){
                this.notification.put("display_type", jsonObject.getString("display_type"));
            }
            JSONObject extra = jsonObject.optJSONObject("extra");
            if (extra != null && extra.keys() != null){
                Iterator<String> keyItr = extra.keys();
                if (keyItr.hasNext()){
                    Map<String, Object> extraV = new HashMap<>();
                    while (keyItr.hasNext()){
                        String key = keyItr.next();
                        extraV.put(key, extra.getString(key));
                    }
                    this.notification.put("raw", extraV);
                }
            }
            if (body != null){
                if (!TextUtils.isEmpty(body.getString("after_open"))) {
                    this.notification.put("after_open", body.getString("after_open"));
                }
                if (!TextUtils.isEmpty(body.getString("text"))){
                    this.notification.put("text", body.getString("text"));
                }
                if (!TextUtils.isEmpty(body.getString("ticker"))){
                    this.notification.put("ticker", body.getString("ticker"));
                }
                if (!TextUtils.isEmpty(body.getString("title"))){
                    this.notification.put("title", body.getString("title"));
                }
                this.notification.put("source", "UMeng");
            }

            postNotificationClickedInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 将最新一条通知的回调数据给插件
    public void postNotificationClickedInfo(){
        // The test is on values, not keys. Example: a UMessage with display_type notification and
        // after_open go_app passes, while after_open go_url leaves the map empty and nothing is
        // set.
        if (this.notification.containsValue("go_app") && this.notification.containsValue("notification")){
            // 处于推送打开应用状态
            String jsonData = new JSONObject(getNotificationInfo()).toString();
            CommUtils.SetIctVariable("Notification", jsonData);
        }
    }

    private boolean isAnyActivityInStack(){
        ActivityManager activityManager = (ActivityManager) MslIctApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskinfo = activityManager.getRunningTasks(1);
        return (taskinfo != null && taskinfo.size() > 0);
    }

    // 返回一条通知消息的key-value数据
    public Map<String, Object> getNotificationInfo(){
        if (this.notification.containsValue("go_app") && this.notification.containsValue("notification")){
            // Returns the live map, not a copy, so the next handleClickedMessage call clears and
            // refills what the caller holds.
            return this.notification;
        }else{
            return new HashMap<>();
        }
    }
}
