/*
 * Handles the reply to a getDeviceByToken request. onSuccess accepts the reply only when its
 * "status" is "0" and result.bindStatus is -1, 1 or 2. In that case it sets softApConfig.b to
 * true, passes feedId, deviceId and bindStatus to softApConfig.a, and reports an "A4" event.
 * onFinish reads that same flag to choose between removeMessages(3) on softApConfig.r and
 * softApConfig.a(3, 2000L).
 */
package app.softap.config;

import com.jd.smartcloudmobilesdk.confignet.wifi.JDSoftApConfig;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.softap.ConfigReporter;

public class BindStatusCallback extends ResponseCallback {
    public final JDSoftApConfig softApConfig;

    public BindStatusCallback(JDSoftApConfig softApConfig) {
        this.softApConfig = softApConfig;
    }

    @Override
    public void onFinish() {
        // This class sets b to true only in onSuccess. While b is still false, a(3, 2000L) is
        // called instead.
        if (softApConfig.b) {
            softApConfig.r.removeMessages(3);
        } else {
            softApConfig.a(3, 2000L);
        }
    }

    @Override
    public void onFailure(String response) {
        String LOG = "getDeviceByToken onError response " + response;
    }

    @Override
    public void onSuccess(String response) {
        String LOG = "getDeviceByToken onResponse response " + response;
        // success stays false if parsing throws. It also stays false if "status" is missing,
        // because optString then returns "" and not "0".
        boolean success = false;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            success = "0".equals(jsonResponse.optString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success) {
            try {
                JSONObject result = new JSONObject(response).optJSONObject("result");
                // -2 is kept when "result" is absent, and optInt gives 0 for a missing
                // "bindStatus". Neither value passes the check below, so result is non-null inside
                // that branch.
                int bindStatus = -2;
                if (result != null) {
                    bindStatus = result.optInt("bindStatus");
                }
                if (bindStatus == -1 || bindStatus == 1 || bindStatus == 2) {
                    softApConfig.b = true;
                    String feedId = result.optString("feedId");
                    String deviceId = result.optString("deviceId");
                    softApConfig.a(feedId, deviceId, bindStatus);
                    // "1" is sent only for bindStatus 1; -1 and 2 both send "0".
                    ConfigReporter.getInstance().report("A4", bindStatus == 1 ? "1" : "0", feedId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
