/*
 * Turns a property response into a string for a WVJBResponseCallback by way of a
 * DeviceDataFormatter. Network failures are reported as a fixed JSON error with status and
 * errorCode -100. A success that carries a result is parsed into a Result and formatted; a success
 * without one is passed on as the parsed JSON.
 */
package app.device.control;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyResponseCallback extends ResponseCallback {

    public final WVJBResponseCallback callback;
    public final DeviceDataFormatter formatter;
    /**
     * When true, the Result goes through formatter.format twice, first on the Result and then on
     * what that call returns. When false, formatString is used instead.
     */
    public final boolean convertResult;

    public PropertyResponseCallback(DeviceDataFormatter formatter, boolean convertResult,
                                    WVJBResponseCallback callback) {
        this.formatter = formatter;
        this.convertResult = convertResult;
        this.callback = callback;
    }

    @Override
    public void onFailure(String responseString) {
        String msg = "POST onFailure responseString = " + responseString;
        if (null != callback) {
            try {
                // The payload is a constant, so every failure sends the same JSON.
                callback.callback(new JSONObject("{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String responseString) {
        String msg = "getPropertyFromFeedId onSuccess responseString = " + responseString;
        // Stays empty when the body is not valid JSON, and that empty string is still delivered to
        // the callback.
        String answer = "";
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            Gson gson = new Gson();
            String result = jsonObject.optString("result");
            if (!TextUtils.isEmpty(result)) {
                Result resultObject = gson.fromJson(result, Result.class);
                if (convertResult) {
                    answer = formatter.format(formatter.format(resultObject));
                } else {
                    answer = formatter.formatString(resultObject);
                }
            } else {
                // Without a result field, the whole body is forwarded as re-serialized by
                // JSONObject.
                answer = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != callback) {
            callback.callback(answer);
        }
    }
}
