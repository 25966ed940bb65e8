/*
 * Handles the server's reply to a batch activation request and reports which scanned sub-devices
 * belong to the current gateway. On status "0" it parses success_list with Gson into ActiveSucceed
 * entries. It keeps each scanned device whose parent MAC matches the gateway's MAC and that either
 * has no feed id yet or has a feed id found in that list, then posts the kept devices to the
 * owner's main handler. Any other status posts an error built from the reply's error object, or
 * failing that from the status and the raw text. Both paths post only when the manager holds both
 * a handler and a callback.
 */
package app.gateway.bind;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.gateway.ActiveSucceed;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the inputs the request was sent with, so the reply can be matched back to the scan list
 * and the gateway.
 */
public class BatchActiveCallback extends ResponseCallback {
    public final BindManager manager;
    public final List scanDevices;
    public final GatewayDevice gatewayDevice;

    public BatchActiveCallback(BindManager owner, List list, GatewayDevice gatewayDevice) {
        this.manager = owner;
        this.scanDevices = list;
        this.gatewayDevice = gatewayDevice;
    }

    @Override
    public void onSuccess(String response) {
        String tag = this.manager.tag;
        String message = "getBatchActive onSuccess response = " + response;
        try {
            JSONObject rspObject = new JSONObject(response);
            // The status is compared as text; anything but "0", including a missing field
            // (optString gives ""), goes to the error branch.
            if ("0".equals(rspObject.optString("status"))) {
                String result = rspObject.optJSONObject("result").optString("success_list");
                Type listType = new TypeToken<List<ActiveSucceed>>() {
                }.getType();
                List<ActiveSucceed> succeedList = (List) new Gson().fromJson(result, listType);
                ArrayList<GatewayScanDevice> resultList = new ArrayList<>();
                for (GatewayScanDevice scanDevice : (List<GatewayScanDevice>) this.scanDevices) {
                    // Devices with an empty feed id are kept without consulting the success list,
                    // provided their parent is this gateway.
                    if (TextUtils.isEmpty(scanDevice.getFeedid()) && scanDevice.getParentmac().equals(this.gatewayDevice.getScanDevice().getMac())) {
                        resultList.add(scanDevice);
                        continue;
                    }
                    // Example: the scan list holds feed ids A and B under this gateway and the
                    // success list holds only A; A is added here and B is left out.
                    if (succeedList != null && !succeedList.isEmpty()) {
                        for (ActiveSucceed activeSucceed : succeedList) {
                            if (!TextUtils.isEmpty(activeSucceed.getFeed_id()) && activeSucceed.getFeed_id().equals(scanDevice.getFeedid()) && scanDevice.getParentmac().equals(this.gatewayDevice.getScanDevice().getMac())) {
                                resultList.add(scanDevice);
                            }
                        }
                    }
                }
                // Nothing is posted when no device matched, so in that case the caller gets
                // neither a success nor an error.
                if (!resultList.isEmpty()) {
                    BindManager owner = this.manager;
                    Handler handler = owner.mainHandler;
                    if (handler != null && owner.callback != null) {
                        handler.post(new BatchActiveSuccessRunnable(owner, resultList));
                    }
                }
            } else {
                String errObj = rspObject.optString("error");
                // optString yields the text "null" for a JSON null error field. A failed status
                // without a usable error object reports the status and the raw response instead.
                if (!TextUtils.isEmpty(errObj) && !errObj.equals("null")) {
                    JSONObject errJsonObj = new JSONObject(errObj);
                    final int errCode = errJsonObj.optInt("errorCode");
                    final String errInfo = errJsonObj.optString("errorInfo");
                    BindManager owner = this.manager;
                    Handler handler = owner.mainHandler;
                    if (handler != null && owner.callback != null) {
                        handler.post(new BatchActiveErrorRunnable(owner, errCode, errInfo));
                    }
                } else {
                    BindManager owner = this.manager;
                    Handler handler = owner.mainHandler;
                    if (handler != null && owner.callback != null) {
                        handler.post(new BatchActiveErrorRunnable(owner, rspObject.optInt("status"), response));
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures, such as a reply that is not JSON, are only printed and no error
            // reaches the callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String response) {
        String tag = this.manager.tag;
        String message = "getBatchActive onFailure response = " + response;
    }
}
