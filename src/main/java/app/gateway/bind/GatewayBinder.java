/*
 * Builds the server requests and local commands that add sub-devices behind a gateway, and reports
 * outcomes to a GatewayBindCallback on the main thread. uploadDevices posts the gateway and newly
 * scanned devices to the activation endpoint. sendDeviceCommand and sendActivateCommand build JSON
 * command strings and run them in tasks, and uploadSubDevices posts the activated feed ids to the
 * bind endpoint. Errors become GatewayBindError objects through errorFromCode or toBindError and
 * are delivered by notifyError. bindCallback and mainHandler are shared by these paths, and
 * notifications are dropped while either is null.
 */
package app.gateway.bind;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.gateway.ActiveFailed;
import com.jd.smartcloudmobilesdk.gateway.ActiveSucceed;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gateway.net.ApiEndpoints;
import app.gateway.storage.CacheStore;
import app.gateway.util.BytesEncoder;
import app.gateway.util.HashUtil;

public class GatewayBinder {
    /**
     * Receives results and errors; while it is null, notifyDeviceFound and notifyError post
     * nothing.
     */
    public GatewayBindCallback bindCallback;
    /**
     * Bound to the main looper, so posted callback work runs on the UI thread whichever thread
     * asked for it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing when the gateway is null or the list is null or empty, and the callback then
     * never fires.
     */
    public void uploadDevices(GatewayDevice gatewayDevice, List<GatewayScanDevice> newDevices, ResponseCallback callback) {
        if (gatewayDevice != null && newDevices != null && !newDevices.isEmpty()) {
            try {
                JSONObject mainDevice = new JSONObject();
                mainDevice.put("product_uuid", gatewayDevice.getProduct_uuid());
                mainDevice.put("feed_id", gatewayDevice.getFeed_id());
                // d_idt is added only when the gateway's scan record carries one; otherwise the
                // field is left out of the request.
                if (gatewayDevice.getScanDevice().getD_idt() != null) {
                    mainDevice.put("d_idt", gatewayDevice.getScanDevice().getD_idt().toJSONObject());
                }
                JSONArray devices = new JSONArray();
                for (GatewayScanDevice scanDevice : newDevices) {
                    JSONObject device = new JSONObject();
                    device.put("product_uuid", scanDevice.getProductuuid());
                    // The device id is the MAC with punctuation stripped
                    device.put("device_id", Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]").matcher(scanDevice.getMac()).replaceAll("").trim());
                    // Each new device is sent with feed id 0 and empty extra info.
                    device.put("feed_id", 0);
                    device.put("device_add_info", "");
                    // dev_auth_value is included only for devices that report a non-empty value.
                    if (!TextUtils.isEmpty(scanDevice.getDevAuthValue())) {
                        device.put("dev_auth_value", scanDevice.getDevAuthValue());
                    }
                    devices.put(device);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("main_device", mainDevice);
                params.put("devices", devices);
                NetManager.post(ApiEndpoints.ACTIVATE_DEVICES, params, callback);
            } catch (Exception e) {
                // A JSON build failure is printed and the request is skipped, again without
                // calling the callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a command with code 6 that describes the gateway under "device" and the new
     * sub-device under "data", adds the gateway's local key, and runs it in a DeviceCommandTask.
     */
    public void sendDeviceCommand(GatewayDevice gatewayDevice, GatewayScanDevice newDevice) {
        if (gatewayDevice != null && newDevice != null) {
            try {
                GatewayScanDevice gateway = gatewayDevice.getScanDevice();
                JSONObject device = new JSONObject();
                device.put("version", gateway.getVersion());
                device.put("mac", gateway.getMac());
                device.put("ip", gateway.getIp());
                device.put("port", gateway.getPort());
                device.put("productuuid", gateway.getProductuuid());
                device.put("lancon", gateway.getLancon());
                device.put("trantype", gateway.getTrantype());
                device.put("feedid", gateway.getFeedid());
                device.put("devkey", gateway.getDevkey());
                // dbg and opt are sent as empty objects.
                device.put("dbg", new JSONObject());
                device.put("opt", new JSONObject());
                device.put("devtype", gateway.getDevtype());
                device.put("protocol", gateway.getProtocol());
                device.put("parentmac", gateway.getParentmac());
                device.put("state", gateway.getState());
                JSONObject data = new JSONObject();
                data.put("mac", newDevice.getMac());
                data.put("protocol", gatewayDevice.getSubDevice().getProtocol());
                data.put("productuuid", newDevice.getProductuuid());
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", 6);
                // readLocalKey returns "" on failure, so the command is still sent, with an empty
                // key.
                cmd.put("localkey", readLocalKey(gatewayDevice.getFeed_id()));
                cmd.put("device", device);
                cmd.put("data", data);
                // org.json escapes "/" as "\/"; the replace restores plain slashes in the command
                // text.
                new DeviceCommandTask(this, newDevice, gatewayDevice).execute(new String[]{cmd.toString().replaceAll("\\\\/", "/")});
                // Returning here skips the error below, which is reached only when an argument is
                // null or building the command threw; the empty code there maps to the generic 202
                // error.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyError(newDevice, errorFromCode(""));
    }

    /**
     * Builds a command with code 3 carrying the first activation result's feed id, keys and server
     * addresses for the scanned device, then runs it in an ActivateCommandTask that receives the
     * whole list.
     */
    public static void sendActivateCommand(GatewayBinder gatewayBinder, GatewayDevice gatewayDevice, GatewayScanDevice gatewayScanDevice, List list) {
        // Null arguments or an empty list return silently without notifying.
        if (gatewayDevice != null && gatewayScanDevice != null && list != null && !list.isEmpty()) {
            try {
                JSONObject deviceBean = new JSONObject();
                deviceBean.put("version", gatewayScanDevice.getVersion());
                deviceBean.put("mac", gatewayScanDevice.getMac());
                deviceBean.put("ip", gatewayScanDevice.getIp());
                deviceBean.put("port", gatewayScanDevice.getPort());
                deviceBean.put("productuuid", gatewayScanDevice.getProductuuid());
                deviceBean.put("lancon", gatewayScanDevice.getLancon());
                deviceBean.put("trantype", gatewayScanDevice.getTrantype());
                // Only list.get(0) feeds the command fields; the other entries reach only the
                // task.
                deviceBean.put("feedid", ((ActiveSucceed) list.get(0)).getFeed_id());
                deviceBean.put("devkey", gatewayScanDevice.getDevkey());
                deviceBean.put("dbg", new JSONObject());
                deviceBean.put("opt", new JSONObject());
                // devtype and state are fixed values here, not copied from the scan record as
                // sendDeviceCommand does.
                deviceBean.put("devtype", 2);
                deviceBean.put("protocol", gatewayDevice.getSubDevice().getProtocol());
                deviceBean.put("parentmac", gatewayScanDevice.getParentmac());
                deviceBean.put("state", 1);
                deviceBean.put("psk", "");
                deviceBean.put("devcategory", 0);
                JSONObject data = new JSONObject();
                data.put("feedid", ((ActiveSucceed) list.get(0)).getFeed_id());
                data.put("accesskey", ((ActiveSucceed) list.get(0)).getAccess_key());
                // localkey is the hash of the access key, the same form readLocalKey produces by
                // hashing the decoded stored key.
                data.put("localkey", HashUtil.hash(((ActiveSucceed) list.get(0)).getAccess_key()));
                data.put("server", ((ActiveSucceed) list.get(0)).getServer_ip());
                data.put("joylink_server", ((ActiveSucceed) list.get(0)).getJoylink_server());
                data.put("tcpaes", ((ActiveSucceed) list.get(0)).getAes_server_ip());
                data.put("lancon", gatewayScanDevice.getLancon());
                data.put("trantype", gatewayScanDevice.getTrantype());
                data.put("mac", gatewayScanDevice.getMac());
                data.put("productuuid", gatewayScanDevice.getProductuuid());
                data.put("opt", new JSONObject());
                data.put("cloudAuthValue", ((ActiveSucceed) list.get(0)).getCloud_auth_value());
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", 3);
                cmd.put("device", deviceBean);
                cmd.put("data", data);
                cmd.put("c_idt", ((ActiveSucceed) list.get(0)).getC_idt());
                new ActivateCommandTask(gatewayBinder, gatewayScanDevice, gatewayDevice, list).execute(new String[]{cmd.toString().replaceAll("\\\\/", "/")});
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike uploadDevices, a JSON failure here is reported through notifyError with
                // the generic error.
                gatewayBinder.notifyError(gatewayScanDevice, gatewayBinder.errorFromCode(""));
            }
        }
    }

    /**
     * Posts one sub_devices entry per activation result, each paired with the same scanned
     * device's MAC and product uuid, and routes the reply to SubDeviceUploadCallback.
     */
    public static void uploadSubDevices(GatewayBinder gatewayBinder, GatewayDevice gatewayDevice, GatewayScanDevice gatewayScanDevice, List list) {
        SubDeviceUploadCallback callback = new SubDeviceUploadCallback(gatewayBinder, gatewayScanDevice);
        // An empty list is not rejected; it posts an empty sub_devices array.
        if (gatewayDevice != null && gatewayScanDevice != null && list != null) {
            try {
                JSONObject mainDevice = new JSONObject();
                mainDevice.put("feed_id", gatewayDevice.getFeed_id());
                mainDevice.put("device_id", gatewayDevice.getDevice_id());
                mainDevice.put("device_name", gatewayDevice.getDevice_name());
                mainDevice.put("product_uuid", gatewayDevice.getProduct_uuid());
                JSONArray deviceList = new JSONArray();
                for (ActiveSucceed bean : (List<ActiveSucceed>) list) {
                    JSONObject subJson = new JSONObject();
                    subJson.put("feed_id", bean.getFeed_id());
                    subJson.put("device_id", gatewayScanDevice.getMac());
                    subJson.put("device_name", "");
                    subJson.put("product_uuid", gatewayScanDevice.getProductuuid());
                    deviceList.put(subJson);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("main_device", mainDevice);
                params.put("sub_devices", deviceList);
                NetManager.post(ApiEndpoints.BIND_SUB_DEVICES, params, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a DeviceFoundNotifier to the main thread only when both the handler and the callback
     * exist.
     */
    public static void notifyDeviceFound(GatewayBinder gatewayBinder, GatewayScanDevice gatewayScanDevice) {
        if (gatewayBinder.mainHandler != null && gatewayBinder.bindCallback != null) {
            gatewayBinder.mainHandler.post(new DeviceFoundNotifier(gatewayBinder, gatewayScanDevice));
        }
    }

    /**
     * Maps a numeric code string to a bind error: codes 1 to 4 give errors 101 to 104, and an
     * empty string or any other number gives 202. Example: "3" yields 103.
     */
    public final GatewayBindError errorFromCode(String code) {
        GatewayBindError result;
        if (TextUtils.isEmpty(code)) {
            return new GatewayBindError("202", "添加失败");
        }
        GatewayBindError error = new GatewayBindError();
        // Only the empty case is guarded; a non-numeric code throws NumberFormatException to the
        // caller.
        int c = Integer.parseInt(code);
        if (c == 1) {
            error.setError_code("101");
            error.setError_info("此设备已添加");
            result = error;
        } else if (c == 2) {
            error.setError_code("102");
            error.setError_info("网络异常，请稍后重试");
            result = error;
        } else if (c == 3) {
            error.setError_code("103");
            error.setError_info("您的报警盒子已达到最大添加数，不能再添加新设备");
            result = error;
        } else if (c == 4) {
            error.setError_code("104");
            error.setError_info("设备无响应，请重试");
            result = error;
        } else {
            error.setError_code("202");
            error.setError_info("添加失败");
            result = error;
        }
        return result;
    }

    /**
     * Delivery is asynchronous, so onError runs later on the main thread and not before this
     * method returns.
     */
    public final void notifyError(final GatewayScanDevice gatewayScanDevice, final GatewayBindError error) {
        if (this.mainHandler != null && this.bindCallback != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, not when it is posted, so it sees
                    // any change made in between.
                    GatewayBindCallback bindCallback = GatewayBinder.this.bindCallback;
                    GatewayScanDevice scanDevice = gatewayScanDevice;
                    GatewayBindError bindError = error;
                    bindCallback.onError(scanDevice, bindError);
                }
            });
        }
    }

    /**
     * Reads the stored access key for the feed id from CacheStore, using hashed entry and store
     * names, then decodes it with BytesEncoder and hashes the result; any exception yields "".
     */
    public final String readLocalKey(String feedId) {
        String localKey = "";
        try {
            String string = CacheStore.read(JDSmartSDK.getInstance().getContext(), HashUtil.hash(feedId + "access_key"), HashUtil.hash("access_key"), "");
            return HashUtil.hash(new String(BytesEncoder.decode(string)));
        } catch (Exception e) {
            e.printStackTrace();
            return localKey;
        }
    }

    /**
     * Copies a failed activation's code, message, feed id and product name into a bind error; a
     * null input gives the generic 202 error.
     */
    public static GatewayBindError toBindError(GatewayBinder gatewayBinder, ActiveFailed failed) {
        if (failed == null) {
            return new GatewayBindError("202", "添加失败");
        }
        GatewayBindError error = new GatewayBindError();
        error.setError_code(failed.getError_code());
        error.setError_info(failed.getError_msg());
        error.setFeed_id(failed.getFeed_id());
        error.setProduct_name(failed.getProduct_name());
        return error;
    }
}
