/*
 * Wraps the gateway operations an app uses to add sub-devices. Two static helpers post a product
 * id or a gateway feed id to a server endpoint through NetManager, and the caller's callback
 * receives the reply. A static parser turns scanned QR text into a map of fields. The instance
 * methods drive binding through two helpers kept in public fields and created on first use.
 * bindManager holds the scan session, countdown and scan callback that startScan and stopScan
 * share, and it also serves the bind of a scanned device. manualBinder serves the bind built from
 * a caller-supplied info map. A new scan replaces any running one.
 */
package com.jd.smartcloudmobilesdk.gateway;

import app.gateway.bind.BindController;
import app.gateway.bind.BindManager;
import app.gateway.bind.DeviceScanListener;
import app.gateway.bind.GatewayBinder;
import internal.sdk.core.gateway.ManualBindTask;
import app.gateway.bind.ManualBinder;
import app.gateway.bind.ScanCountdown;
import app.gateway.bind.ScanSession;
import app.gateway.bind.ScanTimerTask;
import internal.sdk.core.api.ApiEndpoints;
import internal.sdk.core.util.BytesEncoder;
import internal.sdk.core.util.HashUtil;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayManager {

    /**
     * Created on the first call of the map-based addSubDevice and reused after that; each such
     * call overwrites its bindCallback.
     */
    public ManualBinder manualBinder;

    /**
     * Created on first use by startScan or by the scan-result addSubDevice; until then stopScan
     * does nothing.
     */
    public BindManager bindManager;


    /**
     * 获取说明书
     *
     * @param product_id 产品id
     */
    public static void getProductManual(String product_id, ResponseCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id is the only request parameter, sent under the key product_id.
        params.put("product_id", product_id);
        NetManager.post(ApiEndpoints.PRODUCT_MANUAL, params, callback);
    }

    /**
     * 获取网关下的所有设备列表
     *
     * @param feed_id 被代理的设备id
     */
    public static void getSubDevices(String feed_id, ResponseCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_id", feed_id);
        NetManager.post(ApiEndpoints.SUB_DEVICES, params, callback);

    }

    /**
     * 解析二维码内容
     *
     * @param qrCode 扫描的二维码内容
     */
    public static Map<String, String> parseQRCode(String qrCode) {
        // Empty input, an unknown format or too few parts give an empty map rather than null, so
        // callers test for the keys they need.
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(qrCode)) {
            return map;
        }
        try {
            String content = null;
            String qrContent = null;
            // A b= prefix carries plain text split on "--": for b=abc--123, token is abc and
            // feed_id is 123, and any parts after the second are ignored.
            if (qrCode.startsWith("b=")) {
                content = qrCode.substring(2);
                String[] array = content.split("--");
                if (array.length < 2) {
                    return map;
                }
                map.put("token", array[0]);
                map.put("feed_id", array[1]);
            } else if (qrCode.contains("qrcode.example/download?")) {
                content = qrCode;
                String[] split = content.split("[?]");
                if (split.length < 2) {
                    return map;
                }
                String str = split[1];
                if (str == null) {
                    return map;
                }
                // Each tagged branch strips the two-character tag, URL-decodes the rest as UTF-8,
                // decodes it with BytesEncoder and builds a String in the platform charset. Every
                // branch except z= takes the first 6 characters as product_uuid.
                if (str.startsWith("a=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("a=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                    map.put("device_type", qrContent.substring(6));
                } else if (split[1].startsWith("b=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("b=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                } else if (split[1].startsWith("c=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("c=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                    map.put("device_type", qrContent.substring(6));
                } else if (split[1].startsWith("d=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("d=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                } else if (split[1].startsWith("f=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("f=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    // Anything from the first $$$ on is dropped before the fixed-width split.
                    if (qrContent.contains("$$$")) {
                        qrContent = qrContent.split("\\$\\$\\$")[0];
                    }
                    // Fixed widths: characters 0 to 5 are product_uuid, 6 to 37 are a 32-character
                    // token, and the rest is device_id. A payload shorter than 38 characters
                    // throws after product_uuid is already in the map, so only that entry is
                    // returned.
                    map.put("product_uuid", qrContent.substring(0,6));
                    map.put("token", qrContent.substring(6,38));
                    map.put("device_id", qrContent.substring(38));
                } else if (split[1].startsWith("g=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("g=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                    map.put("device_mac", qrContent.substring(6));
                } else if (split[1].startsWith("t=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("t=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                } else if (split[1].startsWith("x=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("x=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                } else if (split[1].startsWith("y=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("y=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                    map.put("device_id", qrContent.substring(6));
                } else if (split[1].startsWith("z=")) {
                    qrContent = URLDecoder.decode(split[1].startsWith("z=") ? split[1].substring(2) : split[1], "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    // The payload is split at its first comma into feed_id and url. With no comma,
                    // indexOf gives -1, substring throws, and this branch adds nothing.
                    int j = qrContent.indexOf(",");
                    map.put("feed_id", qrContent.substring(0, j));
                    map.put("url", qrContent.substring(j + 1));
                } else {
                    // Unknown tags still lose their first two characters and yield only
                    // product_uuid.
                    qrContent = URLDecoder.decode(split[1].substring(2), "UTF-8");
                    byte[] bytes = BytesEncoder.decode(qrContent);
                    qrContent = new String(bytes);
                    map.put("product_uuid", qrContent.substring(0, 6));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 向网关发送消息，指定需要添加的设备
     */
    public void addSubDevice(GatewayDevice gatewayDevice, GatewayScanDevice scanDevice, GatewayBindCallback bindCallback) {
        // Uses the same bindManager as startScan, so binding a scanned device goes through the
        // helper that ran the scan.
        if (bindManager == null) {
            bindManager = new BindManager();
        }
        GatewayBinder binder = bindManager;
        if (gatewayDevice != null) {
            // The sub-device is set to protocol 1 before binding. A null gateway skips this step
            // but is still passed to bind.
            gatewayDevice.getSubDevice().setProtocol(1);
        }
        BindController controller = binder.bindController;
        // The callback is set before bind so results from this bind reach the current caller; a
        // later call replaces it.
        controller.bindCallback = bindCallback;
        controller.bind(gatewayDevice, scanDevice);
    }

    /**
     * 网关添加设备，只需要传输设备的附属信息，由网关进行设备搜索
     * 搜索超时时间为20s
     */
    public void startScan(final GatewayDevice gatewayDevice, GatewayScanCallback scanCallback) {
        if (bindManager == null) {
            bindManager = new BindManager();
        }
        BindManager manager = bindManager;
        // A null gateway returns after the manager exists but before any running scan is touched.
        if (gatewayDevice == null) {
            return;
        }
        // Any earlier scan session is stopped first so its timer and countdown do not keep running.
        if (manager.scanSession != null) {
            manager.stopScan(true);
        }
        // The countdown runs for 20000 ms with 1000 ms ticks, matching the 20 s scan limit.
        manager.countdown = new ScanCountdown(manager, 20000L, 1000L, 20000L);
        manager.countdown.start();
        manager.scanCallback = scanCallback;
        // The session is built from the gateway's product uuid with 1 as its second argument, and
        // the message below reads status and productUuid back from the session.
        ScanSession session = new ScanSession(gatewayDevice.getProduct_uuid(), 1);
        manager.scanSession = session;
        DeviceScanListener listener = new DeviceScanListener(manager, gatewayDevice);
        if (session.timer == null) {
            session.timer = new Timer();
        }
        session.stopped = false;
        // app_rand is the first 32 characters of a hash of the current time joined with a random
        // long. The timer task receives it along with the message, so each scan carries its own
        // value.
        String time = "" + System.currentTimeMillis();
        String random = "" + new SecureRandom().nextLong();
        String appRand = HashUtil.hash(time + random).substring(0, 32);
        int status = session.status;
        String productUuid = session.productUuid;
        JSONObject idt = new JSONObject();
        try {
            idt.put("app_rand", appRand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        // The message is JSON with cmd 2, the session status, the product uuid, and an idt object
        // holding app_rand.
        params.put("cmd", 2);
        params.put("status", status);
        params.put("productuuid", productUuid);
        params.put("idt", idt);
        String message = new JSONObject(params).toString();
        // resend the scan request every 3 seconds
        session.timer.schedule(new ScanTimerTask(session, message, appRand, listener), 0L, 3000L);
    }

    /**
     * 停止扫描，包含主动停止和设备主动停止的扫描
     */
    public void stopScan() {
        // Stops with true, the same argument startScan passes when it replaces a running session.
        if (bindManager != null) {
            bindManager.stopScan(true);
        }
    }


    /**
     * 网关添加设备，只需要传输设备的附属信息，由网关进行设备搜索
     */
    public void addSubDevice(final GatewayDevice gatewayDevice, Map<String, String> deviceInfoMap, GatewayBindCallback callback) {
        if (manualBinder == null) {
            manualBinder = new ManualBinder();
        }
        ManualBinder binder = manualBinder;
        // The callback is stored even when the gateway or the map is null, but in that case no
        // request is sent.
        binder.bindCallback = callback;
        if (gatewayDevice != null && deviceInfoMap != null) {
            // The app_rand and message shape match startScan, except that status is fixed at 1 and
            // nothing is scheduled. A single ManualBindTask carries the message, app_rand, gateway
            // and info map.
            String time = "" + System.currentTimeMillis();
            String random = "" + new SecureRandom().nextLong();
            String appRand = HashUtil.hash(time + random).substring(0, 32);
            String product_uuid = gatewayDevice.getProduct_uuid();
            JSONObject idt = new JSONObject();
            try {
                idt.put("app_rand", appRand);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("cmd", 2);
            params.put("status", 1);
            params.put("productuuid", product_uuid);
            params.put("idt", idt);
            String message = new JSONObject(params).toString();
            // replaceAll turns each \/ escape that JSONObject.toString may write back into a plain
            // slash before the text goes to the task.
            new ManualBindTask(binder, appRand, gatewayDevice, deviceInfoMap).execute(new String[]{message.replaceAll("\\\\/", "/")});
        }
    }



}
