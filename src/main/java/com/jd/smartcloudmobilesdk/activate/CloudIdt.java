/*
 * Serializable holder for one device random signature string, which can be exported as JSON.
 */
package com.jd.smartcloudmobilesdk.activate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudIdt implements Serializable {
    public String device_random_sig; //设备随机数签名数据

    public String getDevice_random_sig() {
        return device_random_sig;
    }

    public void setDevice_random_sig(String device_random_sig) {
        this.device_random_sig = device_random_sig;
    }

    /**
     * Stores the value under the key cloud_sig rather than the field name; a JSONException is only
     * printed, and the object is returned without that entry.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cloud_sig",this.device_random_sig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "CloudIdt{" +
                "device_random_sig='" + device_random_sig + '\'' +
                '}';
    }
}
