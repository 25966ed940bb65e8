/*
 * Handles a click on a push notification. After the base class processes the intent, the "body"
 * extra goes to NotificationMgr and the mslict activity is started.
 */
package com.aliyun.iot.push;

import android.content.Intent;

import com.calvoria.mslict.mslict;
import com.calvoria.mslict.notibar.NotificationMgr;
import com.taobao.agoo.BaseNotifyClickActivity;

public class AliPushPopupActivity extends BaseNotifyClickActivity {

    public static final String TAG = "AliPushPopupActivity";

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        NotificationMgr.getInstance().handleClickedMessage(intent.getStringExtra("body"));
        Intent rubikIntent = new Intent(AliPushPopupActivity.this, mslict.class);
        // NEW_TASK with CLEAR_TASK clears the target task, so mslict opens as its root activity.
        rubikIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(rubikIntent);
    }
}
