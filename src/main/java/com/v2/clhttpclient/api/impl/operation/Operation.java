/*
 * Declares the IOperation entry point, but its request methods are empty. createRequest returns a
 * proxy built by CLInvocationHandler that forwards calls to an Ads and an Activities instance, so
 * no Operation object is constructed here.
 */
package com.v2.clhttpclient.api.impl.operation;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetActivityListResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetH5ActivityListResult;
import com.v2.clhttpclient.api.protocol.operation.IOperation;
import com.v3.httpclient.http.CLResponse;

import org.json.JSONObject;

public class Operation extends BaseRequestWrapper implements IOperation {

	/**
	 * Each call builds a new Ads and Activities pair and replaces the static instances that
	 * CLInvocationHandler.setConfig uses.
	 */
	public static IOperation createRequest(IDns dns,BaseConfiguration cfg)
	{
		return CLInvocationHandler.createInstance(Operation.class, dns, cfg);
	}
	
	private Operation(IDns dns,BaseConfiguration cfg)
	{
		this.mDns = dns;
		this.mConfig = cfg;
	}

    public boolean setConfig(String key,String value)
    {

        // Pushes the key to both the current Ads and the current Activities through the handler's
        // static method.
        return CLInvocationHandler.setConfig(key, value);
    }


	/**
	 * Empty; on the proxy from createRequest this signature is served by Ads.
	 */
	@Override
	public <T extends GetBootStrapAdvertResult> void getStartPage(String userEmail, String bundleId, JSONObject extra,
			CLCallback<T> callback) {
		
	}

	@Override
	public <T extends GetH5ActivityListResult> void getH5ActivityList(CLCallback<T> callback) {
		
	}

	@Override
	public <T extends GetActivityListResult> void getDeviceActivityList(String deviceId, CLCallback<T> callback) {
		
	}

	@Override
	public <T extends CLResponse> void getDeviceAdsV1(String deviceId, String function, CLCallback<T> callback) {
		
	}

	@Override
	public <T extends CLResponse> void getAds(String deviceId, String function, CLCallback<T> callback) {
		
	}

	@Override
	public <T extends GetActiveResultInfo> void getActive(String type, String bundleId, long id, CLCallback<T> callback) {
		
	}

	@Override
	public JSONObject getCommonParams(BaseConfiguration config) {
		// Returns null; calls through the proxy reach the implementations instead.
		return null;
	}

	@Override
	public boolean setOperationParams(String key, String value) {
		// Returns false without storing anything; through the proxy the call reaches
		// Activities.setOperationParams.
		return false;
	}
}
