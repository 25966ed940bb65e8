/*
 * Builds payment page URLs for a camera: the cloud token, the device ID and the SDK product key go
 * into a JSON object, which is DES-encrypted and appended as the json_object query value to the
 * pay server address taken from CLDNS.
 */
package com.v2.clsdk.esd;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.CLSDK;
import com.v2.clsdk.common.utils.DESEncryptUtil;
import com.v2.clsdk.dns.CLDNS;

import org.json.JSONObject;

public class PurchaseAddressBuilder {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private PurchaseAddressBuilder() {
    }

    public static String getIPCPurchaseUrl(String deviceID){
        String sUrl = null;
        // Returns null unless both the cloud token and deviceID are non-empty; it is also null if
        // building or encrypting the payload throws, since the exception is only printed.
        if (!TextUtils.isEmpty(CloudManager.getInstance().getToken()) && !TextUtils.isEmpty(deviceID)) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("token",CloudManager.getInstance().getToken());
                jsonObject.putOpt("deviceid",deviceID);
                jsonObject.putOpt("productKey", CLSDK.getProductKey());
                jsonObject.putOpt("plat","1");
                jsonObject.putOpt("payType","1");
                sUrl = String.format(CLDNS.getPayServer()+"/appPay?json_object=%s", DESEncryptUtil.encrypt(jsonObject.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sUrl;
    }

    /**
     * Same scheme against the paypalPayment path, with a langcode field that defaults to "en" when
     * langCode is null or empty, and without the payType field.
     */
    public static String getIPCInternationalPurchaseUrl(String deviceID, String langCode){
        String sUrl = null;
        if (!TextUtils.isEmpty(CloudManager.getInstance().getToken()) && !TextUtils.isEmpty(deviceID)) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("token",CloudManager.getInstance().getToken());
                jsonObject.putOpt("deviceid",deviceID);
                jsonObject.putOpt("productKey", CLSDK.getProductKey());
                if (!TextUtils.isEmpty(langCode)) {
                    jsonObject.putOpt("langcode",langCode);
                } else {
                    jsonObject.putOpt("langcode","en");
                }
                jsonObject.putOpt("plat","1");
                sUrl = String.format(CLDNS.getPayServer()+"/paypalPayment?json_object=%s", DESEncryptUtil.encrypt(jsonObject.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sUrl;
    }
}
