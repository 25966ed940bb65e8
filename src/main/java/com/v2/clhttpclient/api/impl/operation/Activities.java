/*
 * Requests activity lists from the purchase server. getH5ActivityList adds the product key as
 * accessKey, signs the body with MD5 and posts it with requestAsync. getDeviceActivityList adds a
 * device id and hands the body, unsigned, to performWithEncryptText. Both start from
 * getCommonParams, where a non-empty token set through setOperationParams overrides the configured
 * one.
 */
package com.v2.clhttpclient.api.impl.operation;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.GetActivityListResult;
import com.v2.clhttpclient.api.model.GetH5ActivityListResult;
import com.v2.clhttpclient.api.protocol.operation.IActivities;

import org.json.JSONException;
import org.json.JSONObject;

public class Activities extends BaseRequestWrapper implements IActivities {

    private static final String URL_H5_ACTIVITY_LIST    = "/lecam/sigV2/andmu/h5ActivityList";
    private static final String URL_DEVICE_ACTIVITY_LIST    = "/lecam/service/device/activityList";

    public Activities(IDns dns,BaseConfiguration cfg)
    {
        this.mDns = dns;
        this.mConfig = cfg;
    }

	public <T extends GetH5ActivityListResult> void getH5ActivityList(CLCallback<T> callback) {
		JSONObject json = getCommonParams(this.mConfig);

        try {
            // mConfig must be non-null here, since it is dereferenced directly.
            json.put("accessKey", mConfig.getValue("product_key"));
            // The MD5 signature covers token and accessKey and is stored under "signature".
            json.put("signature", this.signatureWithMD5(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getPurchaseServer(), URL_H5_ACTIVITY_LIST, json.toString(), callback);
	}

	public <T extends GetActivityListResult> void getDeviceActivityList(String deviceId,
			CLCallback<T> callback) {
		JSONObject json = getCommonParams(this.mConfig);

        try {
            json.put("deviceid", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No signature is added; the body goes through performWithEncryptText instead of
        // requestAsync.
        performWithEncryptText(mDns.getPurchaseServer(), URL_DEVICE_ACTIVITY_LIST, json.toString(),callback);
	}
	
	/**
	 * Always returns true; getCommonParams reads back only the "token" key of this holder.
	 */
	public boolean setOperationParams(String key,String value)
	{
		synchronized (this)
		{

			if (mOperationConfig == null) {
				mOperationConfig = new BaseConfiguration();
				mOperationConfig.setString(key,value);
			}
			else
			{
				mOperationConfig.setString(key,value);
			}
		}
		return true;		
	}

	@Override
	public JSONObject getCommonParams(BaseConfiguration config) {
		JSONObject json = new JSONObject();
		try {
			if (config != null) {

				// The argument is only tested for null; the token itself is read from
				// this.mConfig.
				json.put("token",  this.mConfig.getValue("token"));
				
				if (this.mOperationConfig != null) {
					String tmp = (String)mOperationConfig.getValue("token");
					if (!TextUtils.isEmpty(tmp))
					{
						json.put("token",tmp);
					}
				}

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
