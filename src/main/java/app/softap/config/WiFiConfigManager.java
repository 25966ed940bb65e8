/*
 * Chooses and runs a Wi-Fi provisioning strategy for a product. fetchProductAndConfig posts the
 * product uuid to the product endpoint and builds a WiFiConfigParam from the returned ProductModel
 * plus the caller's network credentials and MAC, then hands it to startConfig. startConfig stops
 * the running config, picks a BaseWiFiConfig subclass by product type code, gives it the
 * parameters and callback, and starts it. Only one config is held at a time, in currentConfig.
 */
package app.softap.config;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.confignet.WiFiConfigItem;
import com.jd.smartcloudmobilesdk.confignet.wifi.JDSoftApConfig;
import com.jd.smartcloudmobilesdk.confignet.wifi.ProductModel;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigParam;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;

public class WiFiConfigManager {

    /**
     * The config started last, or null when the product type matched no strategy.
     */
    public BaseWiFiConfig currentConfig;

    public WiFiConfigManager() {
    }

    /**
     * Fetches the product definition from the backend and kicks off the config.
     */
    public final void fetchProductAndConfig(final String productType, final WiFiConfigItem wiFiConfigItem,
                                            final WiFiConfigCallback callback) {
        String productUuid = wiFiConfigItem.productUuid;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onFailure(String responseString) {
                String msg = "getProductByPuid onFailure response = " + responseString;
                if (null != callback) {
                    // Lookup failures reach the WiFiConfigCallback directly, not through a
                    // BaseWiFiConfig handler.
                    callback.onConfigFailed(responseString);
                }
            }

            @Override
            public void onSuccess(String responseString) {
                String msg = "getProductByPuid onSuccess response = " + responseString;

                // A response that is not a success is reported as a config failure carrying the
                // raw body.
                if (!CommonUtil.isSuccess(responseString)) {
                    if (null != callback) {
                        callback.onConfigFailed(responseString);
                    }
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String result = jsonObject.optString("result");
                    Gson gson = new Gson();
                    ProductModel productModel = gson.fromJson(result, ProductModel.class);

                    // Product details from the response seed the parameters; the caller's SSID,
                    // password, product uuid and MAC are then set on top.
                    WiFiConfigParam configParam = new WiFiConfigParam(productModel);
                    configParam.setWifiSSID(wiFiConfigItem.wifiSSID);
                    configParam.setWifiPwd(wiFiConfigItem.wifiPwd);
                    configParam.setProductUuid(wiFiConfigItem.productUuid);
                    configParam.setDeviceMac(wiFiConfigItem.deviceMac);
                    // WiFiConfigManager.this is passed because startConfig is static and takes the
                    // manager explicitly.
                    startConfig(WiFiConfigManager.this, productType, configParam, callback);
                } catch (JSONException e) {
                    // A parse error is only printed; the callback gets no failure, and no config
                    // starts.
                    e.printStackTrace();
                }
            }
        };

        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        stringObjectHashMap.put("puid", productUuid);
        // The lookup uses puid alone, and qr_string is always sent empty.
        stringObjectHashMap.put("qr_string", "");
        NetManager.post(ApiEndpoints.productUrl, stringObjectHashMap, responseCallback);
    }

    /**
     * 配网
     *
     * @param manager
     * @param productType
     * @param configParam
     * @param callback
     */
    public static void startConfig(WiFiConfigManager manager, String productType, WiFiConfigParam configParam,
                                   final WiFiConfigCallback callback) {
        // 取消之前的配网，开始当前的配网
        manager.cancelCurrentConfig();

        // Exact codes are matched first, so "1903" picks AlternateWiFiConfig. A switch on a null
        // String throws NullPointerException, so productType must be non-null.
        switch (productType) {
            case "1114":
                manager.currentConfig = new JDSoftApConfig();
                break;
            case "1903":
                manager.currentConfig = new AlternateWiFiConfig();
                break;
            case "1113":
                manager.currentConfig = new SmartConfigTask();
                break;
            case "11XX":
                manager.currentConfig = new LegacyWiFiConfig();
                break;
            default:
                // Any other code starting with "11", such as "1120", gets LegacyWiFiConfig just as
                // "11XX" does. A code such as "2001" leaves no config, so nothing starts and the
                // callback hears nothing.
                if (productType.startsWith("11")) {
                    manager.currentConfig = new LegacyWiFiConfig();
                } else {
                    manager.currentConfig = null;
                }
                break;
        }

        BaseWiFiConfig currentConfig = manager.currentConfig;
        if (null != currentConfig) {
            // Parameters and callback are assigned before startWiFiConfig, so getProductUuid and
            // the notify methods can see them once it runs.
            currentConfig.configParam = configParam;

            if (null != configParam) {
                configParam.toString();
            }

            currentConfig.callback = callback;

            currentConfig.startWiFiConfig();
        }
    }

    /**
     * 取消当前配网
     */
    public final void cancelCurrentConfig() {
        // The stopped config stays in currentConfig until startConfig replaces it.
        if (null != currentConfig) {
            currentConfig.stopWiFiConfig();
        }
    }

}
