/*
 * Wraps another ResponseCallback, forwarding start, finish and failure unchanged and editing only
 * the bodies of successful responses.
 */
package app.softap.config;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes {@code result.secret_key} from a successful response before it is
 * forwarded to the wrapped callback.
 */
public final class SecretStrippingCallback extends ResponseCallback {

    public final ResponseCallback delegate;

    public SecretStrippingCallback(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(String responseString) {
        if (null != delegate) {
            delegate.onFailure(responseString);
        }
    }

    @Override
    public void onFinish() {
        if (null != delegate) {
            delegate.onFinish();
        }
    }

    @Override
    public void onStart() {
        if (null != delegate) {
            delegate.onStart();
        }
    }

    @Override
    public void onSuccess(String responseString) {
        // A body that CommonUtil does not treat as a success still goes untouched to the
        // delegate's onSuccess.
        if (CommonUtil.isSuccess(responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONObject jresult = jsonObject.optJSONObject("result");
                if (jresult != null) {
                    jresult.remove("secret_key");
                }
                // When result is missing or is not an object, putting null removes the "result"
                // key from the forwarded body.
                jsonObject.put("result", jresult);
                if (null != delegate) {
                    delegate.onSuccess(jsonObject.toString());
                }
            } catch (JSONException e) {
                // On a parse error the delegate receives no call at all.
                e.printStackTrace();
            }

        } else if (null != delegate) {
            delegate.onSuccess(responseString);
        }
    }
}
