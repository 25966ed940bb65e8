/*
 * Handles a push message whose "body" extra is JSON. Any "sound" value is taken out of the nested
 * body object before the rest goes to Umeng's handler to be shown as a notification. That sound is
 * then played separately through CommUtils.playRingtoneSound.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengNotificationService extends UmengMessageService {
	@Override
	public void onMessage(Context context, Intent intent) {
        try {
			String message = intent.getStringExtra("body");
            System.out.println(message);
			JSONObject bodyJson = new JSONObject(message);
			JSONObject body = bodyJson.optJSONObject("body");
			String musicUri = null;
			if (body != null) {
				// Gives null when there is no "sound" key, and then nothing is removed or played.
				musicUri = body.optString("sound", null);
				if (musicUri != null) {
					// Putting null with org.json removes the key entirely.
					body.put("sound", null);
				}
			}
            UMessage msg = new UMessage(bodyJson);
            UmengMessageHandler handler = new UmengMessageHandler();
            handler.dealWithNotificationMessage(context, msg);
			if (musicUri != null) {
				CommUtils.playRingtoneSound(musicUri);
			}
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
