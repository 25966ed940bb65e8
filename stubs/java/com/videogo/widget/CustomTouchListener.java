/*
 * Stand-in for the camera cloud SDK's touch listener of the live view (com.videogo, not served):
 * its callers only declare a field of this type.
 */
package com.videogo.widget;

import android.view.View;

public abstract class CustomTouchListener implements View.OnTouchListener {
}
