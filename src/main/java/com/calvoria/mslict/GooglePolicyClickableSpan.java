/*
 * Clickable text span that is drawn without an underline and opens a fixed policy page through
 * mslict.openURL when tapped, whatever content it was built with.
 */
package com.calvoria.mslict;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class GooglePolicyClickableSpan extends ClickableSpan {
    private String content;
    public GooglePolicyClickableSpan( String content) {
        this.content = content;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link colour is not applied either and only the
        // underline setting changes.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        mslict.openURL("https://policies.google.com/");
    }
}
