/*
 * Runs on a timer thread, executing a scan command each time it fires and forwarding found devices
 * to a GatewayScanCallback through the session's handler. Results are dropped when the session is
 * marked stopped or its timer has been cleared, so the owner can stop the scan while a command is
 * still running. Each record gets its raw JSON and the app random value. When the session filters
 * by product, only devices with the session's product uuid are passed on.
 */
package app.gateway.bind;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanTimerTask extends TimerTask {
    public final ScanSession session;
    public final String executeString;
    public final String appRand;
    public final GatewayScanCallback scanCallback;

    public ScanTimerTask(ScanSession scanSession, String executeString, String appRand, GatewayScanCallback gatewayScanCallback) {
        this.session = scanSession;
        this.executeString = executeString;
        this.appRand = appRand;
        this.scanCallback = gatewayScanCallback;
    }

    @Override
    public void run() {
        try {
            String str = "startScan executeString = " + this.executeString;
            // Blocking call made on the timer's thread, not the main thread.
            String result = JDSmartConfig.getInstance().cmdExec(this.executeString);
            // Checked after the command returns because a stop can happen while it runs.
            if (!this.session.stopped) {
                if (this.session.timer != null) {
                    String message = "startScan result = " + result;
                    JSONObject resultJsonObj = new JSONObject(result);
                    if ("0".equals(resultJsonObj.optString("code"))) {
                        // getString throws when "device" is missing, unlike the optString used
                        // elsewhere; the exception is caught below and this run ends quietly.
                        String deviceStr = resultJsonObj.getString("device");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<GatewayScanDevice>>() {
                        }.getType();
                        List<GatewayScanDevice> scanDevices = (List) gson.fromJson(deviceStr, listType);
                        if (scanDevices != null && scanDevices.size() > 0) {
                            JSONArray devObj = new JSONArray(deviceStr);
                            for (int i = 0; i < scanDevices.size(); i++) {
                                scanDevices.get(i).setOriginal(devObj.optString(i));
                                GatewayDeviceIdt deviceIdt = scanDevices.get(i).getD_idt();
                                if (deviceIdt != null) {
                                    deviceIdt.setApp_rand(this.appRand);
                                }
                            }
                            List<GatewayScanDevice> results = scanDevices;
                            // Filtering applies only when it is enabled and a product uuid is set;
                            // otherwise every parsed device passes.
                            if (this.session.filterByProduct && !TextUtils.isEmpty(this.session.productUuid)) {
                                List<GatewayScanDevice> list = new ArrayList<>();
                                for (GatewayScanDevice gatewayScanDevice : scanDevices) {
                                    if (this.session.productUuid.equals(gatewayScanDevice.getProductuuid())) {
                                        list.add(gatewayScanDevice);
                                    }
                                }
                                results = list;
                            }
                            // An empty list after filtering posts nothing, so the callback only
                            // ever sees non-empty results.
                            if (results.size() > 0) {
                                final List<GatewayScanDevice> scanResults = results;
                                this.session.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback is checked on the main thread because the
                                        // task may have been created without one.
                                        GatewayScanCallback gatewayScanCallback = ScanTimerTask.this.scanCallback;
                                        if (gatewayScanCallback != null) {
                                            gatewayScanCallback.onScanResult(scanResults);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors or a null result end only this run; the exception stays inside run and
            // does not reach the timer thread.
            e.printStackTrace();
        }
    }
}
