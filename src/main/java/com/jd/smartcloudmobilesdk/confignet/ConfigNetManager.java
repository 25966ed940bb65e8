/*
 * Groups the device-networking entry points. Static helpers post product, bind-status and unbind
 * requests through NetManager and parse scanned QR codes into key/value maps. Instance methods
 * start and stop Wi-Fi and BLE configuration. Every Wi-Fi mode goes through one lazily created
 * WiFiConfigManager, with each start passing a different mode code and each stop calling the same
 * cancel. BLE scanning and configuration share one lazily created BleConfigManager: startBleConfig
 * first looks the product up on the server and continues in ProductInfoCallback, while
 * stopBleConfig reaches into that manager's connection manager to halt scanning, pending messages,
 * the link and queued data.
 */
package com.jd.smartcloudmobilesdk.confignet;

import sdk.internal.core.api.ApiEndpoints;
import sdk.internal.core.confignet.ble.manager.BleConfigManager;
import sdk.internal.core.confignet.ble.manager.BleConnectionManager;
import sdk.internal.core.confignet.ble.manager.ProductInfoCallback;
import sdk.internal.core.confignet.ble.protocol.BleConfigProtocol;
import sdk.internal.core.confignet.ble.protocol.NetLinkBleConfig;
import app.softap.config.SecretStrippingCallback;
import app.softap.config.WiFiConfigManager;
import sdk.internal.core.util.BytesEncoder;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.confignet.ble.base.BleConfigCallback;
import com.jd.smartcloudmobilesdk.confignet.ble.base.BleDevice;
import com.jd.smartcloudmobilesdk.confignet.ble.base.BleScanCallback;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ConfigNetManager {

    public static void getProductDesc(String productUuid, ResponseCallback callback) {
        // Sends the product UUID with a fixed version value of "2.0".
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", productUuid);
        params.put("version", "2.0");

        String requestUrl = ApiEndpoints.URL_PRODUCT_DESC;
        // This request sends its params through toJsonBody, while the other requests pass
        // the map to post directly.
        NetManager.post(requestUrl, NetManager.toJsonBody(params), callback);
    }

    public static void getProductByProductUuid(String productUuid, ResponseCallback callback) {
        // The caller's callback is replaced by a SecretStrippingCallback wrapper, so responses
        // reach the caller through it; startBleConfig posts the same lookup without this wrapper.
        callback = new SecretStrippingCallback(callback);

        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", productUuid);
        // Both branches yield "", so qr_string is always sent empty.
        params.put("qr_string", TextUtils.isEmpty("") ? "" : "");

        String requestUrl = ApiEndpoints.URL_PRODUCT_BY_UUID;
        NetManager.post(requestUrl, params, callback);
    }

    public static void getBindStatus(JSONArray feedIds, ResponseCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // feed_id carries the whole JSONArray, so several devices are queried in one request;
        // product_uuid is always sent empty.
        params.put("feed_id", feedIds);
        params.put("product_uuid", TextUtils.isEmpty("") ? "" : "");

        String requestUrl = ApiEndpoints.URL_BIND_STATUS;
        NetManager.post(requestUrl, params, callback);
    }

    public static void unbindDevice(String feedId, int force, ResponseCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("feed_id", feedId);
        // force is forwarded as given; this method gives its values no meaning.
        params.put("force", force);

        String requestUrl = ApiEndpoints.URL_UNBIND_DEVICE;
        NetManager.post(requestUrl, params, callback);
    }

    /**
     * Returns an empty map for null, empty or unrecognised input. An exception while decoding is
     * caught and printed, and the map comes back with whatever entries were added before the
     * exception.
     */
    public static Map<String, String> parseQRCode(String qrCodeContent) {

        Map<String, String> qrCodeMap = new HashMap<>();

        if (!TextUtils.isEmpty(qrCodeContent)) {
            try {
                // Fixed layout of a decoded payload: a two-character prefix such as "a=", then a
                // six-character product UUID, and in the f= form a 32-character token after it.
                int prefixLength = 2;
                int productUuidLength = 6;
                int tokenLength = 32;
                String keyStoreData = null;
                String keyDeviceType = "feed_id";
                String keyProductUuid = "product_uuid";
                // Direct form b=TOKEN--DATA: "b=abc--xyz" loses its prefix to become "abc--xyz"
                // and splits into token "abc" and feed_id "xyz"; without "--" the split has one
                // element and the map stays empty.
                if (qrCodeContent.startsWith("b=")) {
                    String[] contents = qrCodeContent.substring(prefixLength).split("--");
                    if (contents.length < 2) {
                        return qrCodeMap;
                    }
                    qrCodeMap.put("token", contents[0]);
                    keyStoreData = contents[1];
                } else if (qrCodeContent.contains("device-portal.example/download?")) {
                    // Splitting on a literal '?' puts the query in arrays[1]; anything after a
                    // second '?' lands in later elements and is ignored.
                    String[] arrays = qrCodeContent.split("[?]");
                    if (arrays.length < 2) {
                        return qrCodeMap;
                    }
                    if (arrays[1] == null) {
                        return qrCodeMap;
                    }
                    // Every query form strips its two-character prefix, URL-decodes the rest as
                    // UTF-8 and passes it through BytesEncoder.decode before slicing. a= and c=
                    // are handled alike: the first six characters become product_uuid and the
                    // remainder is stored under device_type.
                    if (arrays[1].startsWith("a=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "device_type";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        keyStoreData = source.substring(productUuidLength);
                        String keyStroeProductUuid = source.substring(0, productUuidLength);
                        qrCodeMap.put(keyProductUuid, keyStroeProductUuid);
                    } else if (arrays[1].startsWith("b=")) {
                        // b=, d=, t=, x= and the final else yield only a product UUID. Because
                        // keyDeviceType is also "product_uuid", the closing put stores the first
                        // six characters under that one key.
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = keyStoreProductUuid;
                    } else if (arrays[1].startsWith("c=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "device_type";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        keyStoreData = source.substring(productUuidLength);
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        qrCodeMap.put(keyProductUuid, keyStoreProductUuid);
                    } else if (arrays[1].startsWith("d=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = keyStoreProductUuid;
                    } else if (arrays[1].startsWith("f=")) {
                        // Any text after "$$$" is dropped first. For a 44-character source,
                        // characters 0–5 become product_uuid, 6–37 the token and 38–43 device_id.
                        // A source of 6 to 37 characters throws at the token slice after
                        // product_uuid was stored, leaving the map with only that entry.
                        keyProductUuid = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        if (source.contains("$$$")) {
                            String[] messages = source.split("\\$\\$\\$");
                            source = messages[0];
                        }
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        qrCodeMap.put(keyProductUuid, keyStoreProductUuid);
                        String token = source.substring(productUuidLength, tokenLength + productUuidLength);
                        qrCodeMap.put("token", token);
                        keyDeviceType = "device_id";
                        keyStoreData = source.substring(tokenLength + productUuidLength);
                    } else if (arrays[1].startsWith("g=")) {
                        keyProductUuid = "product_uuid";
                        // g= keeps the characters after the UUID under device_mac; y= below uses
                        // the same layout but stores them under device_id.
                        keyDeviceType = "device_mac";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = source.substring(productUuidLength);
                        qrCodeMap.put(keyProductUuid, keyStoreProductUuid);
                    } else if (arrays[1].startsWith("t=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = keyStoreProductUuid;
                    } else if (arrays[1].startsWith("x=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = keyStoreProductUuid;
                    } else if (arrays[1].startsWith("y=")) {
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "device_id";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        qrCodeMap.put(keyProductUuid, keyStoreProductUuid);
                        keyStoreData = source.substring(productUuidLength);
                    } else if (arrays[1].startsWith("z=")) {
                        // z= carries no product UUID: "123,abc" gives feed_id "123" and url "abc".
                        // With no comma, indexOf returns -1, substring(0, -1) throws, and the map
                        // comes back empty.
                        keyDeviceType = "url";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        int index = source.indexOf(",");
                        String feedId = source.substring(0, index);
                        qrCodeMap.put("feed_id", feedId);
                        keyStoreData = source.substring(index + 1);
                    } else {
                        // Any other prefix is still treated as two characters, stripped, and
                        // handled like b=.
                        keyProductUuid = "product_uuid";
                        keyDeviceType = "product_uuid";
                        String source = arrays[1].substring(prefixLength);
                        source = URLDecoder.decode(source, "UTF-8");
                        source = new String(BytesEncoder.decode(source));
                        String keyStoreProductUuid = source.substring(0, productUuidLength);
                        keyStoreData = keyStoreProductUuid;
                    }
                } else {
                    // Input that matches neither the direct b= form nor the download link yields
                    // an empty map.
                    return qrCodeMap;
                }

                // This single write is shared by every branch; the key chosen in the branch
                // decides where the payload lands.
                qrCodeMap.put(keyDeviceType, keyStoreData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return qrCodeMap;
    }

    public void startWiFiScan(String ssid, WiFiConfigCallback wifiConfigCallback) {
        // Unlike the other start methods, this one makes no null check: the ssid is wrapped in a
        // new WiFiConfigItem and passed with mode code "1903".
        if (wifiConfigManager == null) {
            wifiConfigManager = new WiFiConfigManager();
        }
        wifiConfigManager.fetchProductAndConfig("1903", new WiFiConfigItem(ssid), wifiConfigCallback);
    }

    /**
     * Every Wi-Fi stop method calls the same cancelCurrentConfig on the shared manager, so they
     * are interchangeable.
     */
    public void stopWiFiScan() {
        if (wifiConfigManager != null) {
            wifiConfigManager.cancelCurrentConfig();
        }
    }

    public void startOneStepConfig(WiFiConfigItem wifiConfigItem, WiFiConfigCallback wifiConfigCallback) {
        // A null item fails with NullPointerException before any manager is created; the three
        // mode starts differ only in the code string they pass.
        if (wifiConfigItem == null) {
            throw new NullPointerException("wifiConfigItem == null");
        }
        if (wifiConfigManager == null) {
            wifiConfigManager = new WiFiConfigManager();
        }
        wifiConfigManager.fetchProductAndConfig("11XX", wifiConfigItem, wifiConfigCallback);
    }

    public void startSmartConfig(WiFiConfigItem wifiConfigItem, WiFiConfigCallback wifiConfigCallback) {
        if (wifiConfigItem == null) {
            throw new NullPointerException("wifiConfigItem == null");
        }
        if (wifiConfigManager == null) {
            wifiConfigManager = new WiFiConfigManager();
        }
        wifiConfigManager.fetchProductAndConfig("1113", wifiConfigItem, wifiConfigCallback);
    }

    public void startSoftApConfig(WiFiConfigItem wifiConfigItem, WiFiConfigCallback wifiConfigCallback) {
        if (wifiConfigItem == null) {
            throw new NullPointerException("wifiConfigItem == null");
        }
        if (wifiConfigManager == null) {
            wifiConfigManager = new WiFiConfigManager();
        }
        wifiConfigManager.fetchProductAndConfig("1114", wifiConfigItem, wifiConfigCallback);
    }

    public void stopOneStepConfig() {
        if (wifiConfigManager != null) {
            wifiConfigManager.cancelCurrentConfig();
        }
    }

    public void stopSmartConfig() {
        if (wifiConfigManager != null) {
            wifiConfigManager.cancelCurrentConfig();
        }
    }

    public void stopSoftApConfig() {
        if (wifiConfigManager != null) {
            wifiConfigManager.cancelCurrentConfig();
        }
    }

    /**
     * Each manager is created on first use and never cleared by the stop methods, so later starts
     * on this instance reuse the same manager.
     */
    public WiFiConfigManager wifiConfigManager;
    public BleConfigManager bleConfigManager;

    public void startBleScan(BleScanCallback bleScanCallback) {
        if (bleConfigManager == null) {
            bleConfigManager = new BleConfigManager();
        }
        bleConfigManager.startScan(bleScanCallback);
    }

    public void stopBleScan() {
        if (bleConfigManager != null) {
            // Only stopScan is called here; stopBleConfig below does the fuller teardown.
            BleConnectionManager connectionManager = bleConfigManager.connectionManager;
            if (connectionManager != null) {
                connectionManager.stopScan();
            }
        }
    }

    public void startBleConfig(String ssid, String pwd, BleDevice bleDevice, BleConfigCallback callback) {
        // bleDevice must be non-null because its product UUID keys the lookup.
        if (bleDevice == null) {
            throw new NullPointerException("bleDevice == null");
        }
        if (bleConfigManager == null) {
            bleConfigManager = new BleConfigManager();
        }
        BleConfigManager manager = bleConfigManager;
        // The product is looked up first; the callback continues the BLE config
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", bleDevice.getProductUuid());
        params.put("qr_string", "");
        // ProductInfoCallback holds the manager, the caller's callback, the device, ssid and pwd,
        // which is everything the later BLE step receives from this method.
        NetManager.post(ApiEndpoints.URL_PRODUCT_BY_UUID, params, new ProductInfoCallback(manager, callback, bleDevice, ssid, pwd));
    }

    public void stopBleConfig() {
        if (bleConfigManager != null) {
            BleConnectionManager connectionManager = bleConfigManager.connectionManager;
            if (connectionManager != null) {
                // Teardown order: stop scanning, then drop every pending handler message and
                // callback (the null token matches all). Next, reset the protocol state to 0 and
                // disconnect, clear any queued data, and finally null both callbacks so the
                // connection manager holds no caller callback afterwards.
                connectionManager.stopScan();
                connectionManager.handler.removeCallbacksAndMessages(null);
                BleConfigProtocol bleConfig = connectionManager.bleConfig;
                if (bleConfig != null) {
                    // The cast assumes bleConfig is a NetLinkBleConfig; any other
                    // BleConfigProtocol would throw ClassCastException here.
                    NetLinkBleConfig netLinkBleConfig = (NetLinkBleConfig) bleConfig;
                    netLinkBleConfig.state = 0;
                    connectionManager.disconnect(connectionManager.device);
                }
                // The queue is cleared only when it exists and getQueueSize reports at least one
                // entry.
                if (connectionManager.dataQueue != null && connectionManager.getQueueSize() > 0) {
                    connectionManager.dataQueue.clear();
                }
                connectionManager.configCallback = null;
                connectionManager.scanCallback = null;
            }
        }
    }

}
