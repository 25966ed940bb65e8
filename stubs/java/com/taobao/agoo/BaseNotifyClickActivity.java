/*
 * Stand-in for Agoo's BaseNotifyClickActivity (a vendor service, not served by any registry): the
 * activity that a vendor-channel notification opens when tapped; it hands the tap's intent (the
 * message in extra "body") to onMessage and closes.
 */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
        finish();
    }

    public void onMessage(Intent intent) {
    }
}
