package app.device.control;

import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.net.NetManager;

import org.json.JSONArray;

import app.net.ApiEndpoints;

/**
 * Sends a device page's pull or control request and answers the page; streams and cachePath are
 * the device's last known stream values and their cache, which a pull brings up to date.
 */
public class DeviceRequest {
    public JSONArray streams;
    public String cachePath;
    public final DeviceDataFormatter formatter = new DeviceDataFormatter(this);

    public void request(WVJBResponseCallback callback, String unique, String url, String json) {
        NetManager.post(url, json, new PropertyResponseCallback(formatter, ApiEndpoints.pullUrl.equals(url), callback));
    }
}
