/*
 * Runs one scan command in the background and, back on the main thread, looks for the scanned
 * record whose feed id equals the gateway's. Each record gets its raw JSON text and the app random
 * value attached before the comparison. A match is stored on the gateway and passed to
 * ManualBinder.bindScannedDevice with the bind parameters. If the gateway still has no scan record
 * when parsing ends, a 201 error is posted.
 */
package app.gateway.bind;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultTask extends AsyncTask<String, Void, String> {
    public final ManualBinder binder;
    public final String appRand;
    public final GatewayDevice gatewayDevice;
    public final Map bindParams;

    public ScanResultTask(ManualBinder binder, String appRand, GatewayDevice gatewayDevice, Map map) {
        this.binder = binder;
        this.appRand = appRand;
        this.gatewayDevice = gatewayDevice;
        this.bindParams = map;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            String tag = this.binder.tag;
            String message = "startScan executeString = " + params[0];
            // Any throwable from the command becomes null, which onPostExecute treats as no
            // result.
            return JDSmartConfig.getInstance().cmdExec(params[0]);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(String result) {
        List<GatewayScanDevice> scanDevices;
        String tag = this.binder.tag;
        String message = "startScan result = " + result;
        try {
            try {
                if (result == null) {
                    // This return still passes through the finally block, so a null result posts
                    // the 201 error unless a scan record was set earlier.
                    return;
                }
                JSONObject resultJsonObj = new JSONObject(result);
                if ("0".equals(resultJsonObj.optString("code"))) {
                    String deviceStr = resultJsonObj.optString("device");
                    Gson gson = new Gson();
                    Type listType = new ScanDeviceListType(this).getType();
                    scanDevices = (List) gson.fromJson(deviceStr, listType);
                    if (scanDevices != null && scanDevices.size() > 0) {
                        // The same text is parsed again as a JSONArray so that entry i keeps its
                        // original JSON next to the Gson object at index i.
                        JSONArray devJsonArr = new JSONArray(deviceStr);
                        for (int i = 0; i < scanDevices.size(); i++) {
                            scanDevices.get(i).setOriginal(devJsonArr.optString(i));
                            GatewayDeviceIdt deviceIdt = scanDevices.get(i).getD_idt();
                            if (deviceIdt != null) {
                                deviceIdt.setApp_rand(this.appRand);
                            }
                            // The gateway's feed id is the receiver, so a record with a null feed
                            // id simply fails the match; every matching record triggers its own
                            // bind call.
                            if (this.gatewayDevice.getFeed_id().equals(scanDevices.get(i).getFeedid())) {
                                this.gatewayDevice.setScanDevice(scanDevices.get(i));
                                ManualBinder.bindScannedDevice(this.binder, this.gatewayDevice, this.bindParams);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            // Also runs after a JSONException or a non-zero code, so those cases report the 201
            // error too.
            if (this.gatewayDevice.getScanDevice() == null) {
                ManualBinder.postBindError(this.binder, null, new GatewayBindError("201", "未发现设备"));
            }
        }
    }
}
