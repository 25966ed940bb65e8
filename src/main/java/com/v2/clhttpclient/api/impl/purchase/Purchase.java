/*
 * Builds JSON request bodies for the purchase and service endpoints and sends each one as text to
 * the host returned by mDns.getPurchaseServer(). Every request method starts from getCommonParams,
 * which takes the token from the general configuration and lets a non-empty token stored through
 * setPurchaseParams replace it. Each method then adds its own fields and passes the body, a fixed
 * path and the caller's callback to the inherited performWithEncryptText. The token is read when
 * each request is built, so setPurchaseParams must run before the calls it should affect.
 */
package com.v2.clhttpclient.api.impl.purchase;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.CurrentServiceResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetPurchaseInfoListResult;
import com.v2.clhttpclient.api.model.GetServiceInfoListResult;
import com.v2.clhttpclient.api.protocol.purchase.IPurchase;
import com.v2.clsdk.common.CLLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends BaseRequestWrapper implements IPurchase {
	
	private static final String TAG = "Purchase";
	/**
	 * Each path constant is used by exactly one request method and is appended to the purchase
	 * server host.
	 */
	private static final String URL_GET_SERVICE_LIST = "/lecam/service/service/serviceList";
	private static final String URL_GET_PURCHASEINFO_LIST = "/lecam/service/serviceInfo/serviceListInfo";
	private static final String URL_PRICE_CHECK = "/lecam/service/price/priceCheck";
	private static final String URL_SERVICE_CHECK = "/lecam/service/check/serviceCheck";
	private static final String URL_APPPAY_CHECK_ANDROID = "/lecam/service/payment/appPaymentInfo";
	private static final String URL_CURRENT_SERVICE = "/lecam/service/purchase/currentService";
	private static final String URL_CHECK_TRIAL_ALLOW = "/lecam/component/purchase/trial/allow";
	
	/**
	 * This is the only way to get an instance, since the constructor is private, and callers see
	 * the result only as IPurchase.
	 */
	public static IPurchase createRequest(IDns dns, BaseConfiguration config){
		return new Purchase(dns, config);
	}
	
	/**
	 * Stores both values in inherited fields. A null config only leaves the token out of requests,
	 * but a null dns fails as soon as any request asks it for the purchase server.
	 */
	private Purchase(IDns dns, BaseConfiguration config){
		this.mDns = dns;
		this.mConfig = config;
	}
	
	@Override
	public JSONObject getCommonParams(BaseConfiguration config) {
		// Each call builds a new object, so request methods can add fields without affecting one
		// another. A null config gives an empty object with no token, and a purchase token that is
		// null or empty leaves the general token in place.
		JSONObject params = new JSONObject();
		try {
			if (config != null) {
				params.put("token", config.getValue("token"));
				// A token set through setPurchaseParams overrides the general one
				if (mPurchaseConfig != null) {
					String purchaseToken = (String) mPurchaseConfig.getValue("token");
					if(!TextUtils.isEmpty(purchaseToken)) {
						params.put("token", purchaseToken);
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			CLLog.i(TAG, "getCommonParams error", e);
		}
		
		return params;
	}

	@Override
	public <T extends GetPurchaseInfoListResult> void getPurchaseInfoList(
			String did, String useremail, CLCallback<T> callback) {
		// A JSONException here is only printed, so the request is still sent with whatever fields
		// were added before the failure.
		JSONObject params = this.getCommonParams(mConfig);
		try {
			params.put("did", did);
			params.put("useremail", useremail);
			params.put("actionflag", "user_service_purchase_info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_GET_PURCHASEINFO_LIST, params.toString(), callback);
	}

	@Override
	public <T extends GetServiceInfoListResult> void getServiceInfoList(
			int service_id, CLCallback<T> callback) {
		JSONObject params = this.getCommonParams(mConfig);
		try {
			params.put("serviceid", service_id);
			params.put("actionflag", "user_service_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_GET_SERVICE_LIST, params.toString(), callback);
	}

	@Override
	public <T extends EsdRequestResult> void checkPrice(String did,
			String useremail, double price, String couponnumber,
			String hashnumber, int serviceid, CLCallback<T> callback) {
		// JSONObject.put rejects a NaN or infinite double, so a price of NaN leaves out price,
		// coupon1 and coupon2, yet the request is still sent.
		JSONObject param = this.getCommonParams(mConfig);
		try {
			param.put("did", did);
			param.put("useremail", useremail);
			param.put("serviceid", serviceid);
			param.put("price", price);
			param.put("coupon1", couponnumber);
			param.put("coupon2", hashnumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_PRICE_CHECK, param.toString(), callback);
	}

	@Override
	public <T extends CheckTrialAllowResult> void checkTrialAllow(String[] deviceIds, CLCallback<T> callback) {
		JSONObject param = this.getCommonParams(mConfig);
		// Arrays.asList throws NullPointerException for a null array before any request goes out,
		// and an empty array is sent as an empty deviceIds list.
		List<String> boyCollection = Arrays.asList(deviceIds);
		JSONArray deviceJsonArray = new JSONArray(boyCollection);
		try {
			param.put("deviceIds", deviceJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_CHECK_TRIAL_ALLOW, param.toString(), callback);
	}

	@Override
	public <T extends EsdRequestResult> void checkService(String did,
			String useremail, int serviceid, CLCallback<T> callback) {
		JSONObject param = this.getCommonParams(mConfig);
		try {
			param.put("did", did);
			param.put("useremail", useremail);
			param.put("serviceid", serviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_SERVICE_CHECK, param.toString(), callback);
	}

	@Override
	public <T extends EsdRequestResult> void checkPayment(String did,
			String useremail, String appresult, String billingamount,
			int serviceid, String orderitem, CLCallback<T> callback) {
		JSONObject param = this.getCommonParams(mConfig);
		try {
			param.put("did", did);
			param.put("useremail", useremail);
			param.put("appresult", appresult);
			param.put("billingamount", billingamount);
			param.put("serviceid", serviceid);
			param.put("orderitem", orderitem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_APPPAY_CHECK_ANDROID, param.toString(), callback);
	}

	@Override
	public <T extends CurrentServiceResult> void getCurrentDeviceService(
			String deviceid, int serviceid, CLCallback<T> callback) {
		JSONObject param = this.getCommonParams(mConfig);
		try {
			// This endpoint takes the device under the key deviceid, not did as the other requests
			// do.
			param.put("deviceid", deviceid);
			param.put("serviceid", serviceid);
		} catch (JSONException e) {
			e.printStackTrace();
			CLLog.i(TAG, "getCurrentDeviceService error", e);
		}
		this.performWithEncryptText(mDns.getPurchaseServer(), URL_CURRENT_SERVICE, param.toString(), callback);
	}
	
	@Override
	public boolean setPurchaseParams(String key, String value) {
		// Locking on this instance stops two first calls from each creating a separate
		// mPurchaseConfig and losing one of the values.
		synchronized (this) {
			if( mPurchaseConfig == null){
				mPurchaseConfig = new BaseConfiguration();
				mPurchaseConfig.setString(key, value);
			} else {
				mPurchaseConfig.setString(key, value);
			}
			// Both branches end in the same setString, and the result is always true.
			return true;
		}
	}

	@Override
	public boolean setConfig(String key, String value) {
		// Returns whatever the inherited setConfigParams returns.
		return setConfigParams(key, value);
	}

}
