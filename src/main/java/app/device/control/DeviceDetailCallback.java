/*
 * Handles the response to the detail request that DeviceController.loadDeviceDetail posts,
 * forwarding start, finish and failure to an optional listener. On success, the result object is
 * parsed into the owner's deviceResult. Its access key is then saved, the full result is cached
 * under detailCachePath, the listener is told, and the owner's trimmed snapshot is rebuilt.
 */
package app.device.control;

import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheStore;

public class DeviceDetailCallback extends ResponseCallback {

    public final DeviceControlManager.OnDeviceDataLoadListener listener;
    public final DeviceController owner;

    public DeviceDetailCallback(DeviceController owner, DeviceControlManager.OnDeviceDataLoadListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onFailure(String responseString) {
        if (null != listener) {
            listener.onFailure(responseString);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (null != listener) {
            listener.onFinish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != listener) {
            listener.onStart();
        }
    }

    @Override
    public void onSuccess(String responseString) {
        // A body that CommonUtil does not count as a success is reported through the listener's
        // onFailure.
        if (CommonUtil.isSuccess(responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String resultString = jsonObject.optString("result");
                owner.deviceResult = owner.gson.fromJson(resultString, Result.class);
                // An empty result string parses to null, and in that case nothing is cached or
                // reported.
                if (null != owner.deviceResult) {
                    // saveAccessKey receives the raw result text, which still carries
                    // device.access_key.
                    owner.saveAccessKey(resultString);
                    String cacheResultString = owner.gson.toJson(owner.deviceResult);
                    CacheStore.save(cacheResultString, owner.detailCachePath);
                    if (null != listener) {
                        listener.onDetailLoad(owner.deviceResult);
                    }
                    // cacheResult runs after the listener, so the gateway's streams still hold the
                    // previous value while onDetailLoad runs.
                    owner.cacheResult(owner.deviceResult);
                }
            } catch (JSONException e) {
                // A malformed body is only printed, and the listener then gets neither
                // onDetailLoad nor onFailure.
                e.printStackTrace();
            }
        } else if (null != listener) {
            listener.onFailure(responseString);
        }
    }
}
