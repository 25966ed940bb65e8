/*
 * Fetches advertising and activity data and reports each result asynchronously through its
 * callback. getStartPage builds its own body from token, e-mail, bundle id, the extra object and
 * product key, and sends it unsigned to the ads server. The other three requests start from
 * getCommonParams, add their fields, sign the JSON text and post it. getDeviceAdsV1 and getAds go
 * to the ads server, and getActive goes to the operate server.
 */
package com.v2.clhttpclient.api.impl.operation;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.protocol.operation.IAds;
import com.v3.httpclient.http.CLResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends BaseRequestWrapper implements IAds {
	private final String URL_USER_ADVERT = "/ms/v1/ads/page/start";
	private final String URL_DEIVCE_ADVERT_V1 = "/app/v1/ads/adv/common";
	private final String URL_DEIVCE_ADVERT_V2 = "/app/v2/ads/adv/common";
	private final String URL_GET_ACTIVE = "/operate/login/getActive";
	
	public Ads(IDns dns,BaseConfiguration cfg)
	{
		this.mDns = dns;
		this.mConfig = cfg;
	}
	
	public <T extends GetBootStrapAdvertResult> void getStartPage(String userEmail, String bundleId, JSONObject extra,
			CLCallback<T> callback) {
		// Built directly, so this body carries no client_id, no timestamp and no signature.
		JSONObject json = new JSONObject();
		try {
			json.put("token",  this.mConfig.getValue("token"));
			json.put("useremail", userEmail);
			json.put("bundle_id", bundleId);
			// extra is nested as a JSON object; with org.json a null extra leaves the key out.
			json.put("extra", extra);
            json.put("productKey", mConfig.getValue("product_key"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

        requestAsync(mDns.getAdsServer(), URL_USER_ADVERT, json.toString(), callback);
	}
	
	public <T extends CLResponse> void getDeviceAdsV1(String deviceId, String function,
			CLCallback<T> callback) {
		JSONObject json = getCommonParams(this.mConfig);
		try {
			json.put("device_id", deviceId);
			json.put("function", function);

			// The signature covers client_id, timestamp, token, device_id and function; this call
			// stores it under "sig", while getAds and getActive use "sign".
			String sign = this.signature(json.toString());
            json.put("sig", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        requestAsync(mDns.getAdsServer(), URL_DEIVCE_ADVERT_V1, json.toString(), callback);
	}

	public <T extends CLResponse> void getAds(String deviceId, String function,
			CLCallback<T> callback) {
		JSONObject json = getCommonParams(this.mConfig);

        try {
            json.put("device_id", deviceId);
            json.put("function", function);

            String sign = this.signature(json.toString());
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same body as getDeviceAdsV1, sent to the v2 path with the signature under "sign".
        requestAsync(mDns.getAdsServer(), URL_DEIVCE_ADVERT_V2, json.toString(), callback);
	}

	public <T extends GetActiveResultInfo> void getActive(String type, String bundleId,
			long id, CLCallback<T> callback) {
		JSONObject json = getCommonParams(this.mConfig);
		
		try {
			json.put("type",type);
			json.put("bundle_id",bundleId);
			// id is written as a JSON number, not a string.
			json.put("id",id);
			
			String sign = this.signature(json.toString());
            json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        requestAsync(mDns.getOperateServer(), URL_GET_ACTIVE, json.toString(), callback);
	}

	@Override
	public JSONObject getCommonParams(BaseConfiguration config) {
		JSONObject json = new JSONObject();
		try {
			if (config != null) {
				json.put("client_id", config.getValue("product_key"));
				// The timestamp is the current time in milliseconds, written as a string, so two
				// calls made at different times give different signed text and signatures.
				json.put("timestamp", String.valueOf(System.currentTimeMillis()));
                json.put("token",  config.getValue("token"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    @Override
    public boolean setConfig(String key,String value)
    {
        return super.setConfigParams(key,value);
    }
}
