/*
 * Stand-in for the camera cloud SDK's login page (com.videogo, not served): a sign-in page of an
 * outside service, here a plain empty screen that the user leaves with back.
 */
package com.videogo.main;

import android.app.Activity;

public class EzvizWebViewActivity extends Activity {
}
