/*
 * On a click, reports the hosting activity's authorization as failed with the reason "cancel"
 * through AuthorizeManager, which is handed the activity to act on.
 */
package sdk.internal.core.authorize;

import android.app.Activity;
import android.view.View;

import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager;

/**
 * The login page's cancel: closes it and fails the authorization.
 */
public class CancelClickListener implements View.OnClickListener {
    private final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AuthorizeManager.getInstance().onAuthorizeFailed(activity, "cancel");
    }
}
