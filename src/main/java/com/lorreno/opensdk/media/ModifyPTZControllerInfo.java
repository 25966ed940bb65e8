/*
 * Resolves a stream address into a host, port and protocol and hands the result to the inherited
 * controlMovePTZ together with the PTZ request. An empty address is replaced by the SDK host
 * first. run(long) does nothing, so the work happens only when actionPTZControl is called
 * directly.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.open.common.log.Logger;
import com.lorreno.opensdk.api.LCOpenSDK_Api_Impl;
import com.open.opensdk.api.client.ProxyServerParameter;

public class ModifyPTZControllerInfo extends RunnableRest {
	private static final String LOG_TAG ="LCOpenSdk_ModifyLoginStream";
	public void actionPTZControl(String streamAddrs,PTZControllerInfo info) {
		Logger.d(LOG_TAG, "actionPTZControl streamAddrs b:" + streamAddrs);
			
		// An empty or null address falls back to LCOpenSDK_Api_Impl.getHost(). The value is logged
		// before and after the fallback.
		if (TextUtils.isEmpty(streamAddrs)) {
			streamAddrs = LCOpenSDK_Api_Impl.getHost();
		}
		Logger.d(LOG_TAG, "actionPTZControl streamAddrs a:" + streamAddrs);
		// createServerParam can return null for a malformed address, and that null is passed to
		// controlMovePTZ unchanged.
		controlMovePTZ(createServerParam(streamAddrs),info);
   }
	private ProxyServerParameter createServerParam(String streamAddrs) {
		if (TextUtils.isEmpty(streamAddrs)) {
			return null;
	      	}
		String[] parts = streamAddrs.split(":");
	        ProxyServerParameter serverParam = new ProxyServerParameter();
		if (parts.length == 1) {
			serverParam.setHost(parts[0]);
			serverParam.setPort(80);
			serverParam.setProtocol("http");
			Logger.d(LOG_TAG, "createServerParam length == 1, parameter: " + serverParam.toString());
			return serverParam;
		}
		if (parts.length == 2) {
			if (parts[0].startsWith("http")) {
				if (parts[1].startsWith("//")) {
					parts[1] = parts[1].substring(2);
				}
				serverParam.setHost(parts[1]);
				serverParam.setProtocol(parts[0]);
				if (parts[0].equalsIgnoreCase("http")) {
					serverParam.setPort(80);
				} else {
					if (!parts[0].equalsIgnoreCase("https")) {
						Logger.e(LOG_TAG, "invalid proto type");
						return null;
					}
					serverParam.setPort(443);
				}
			} else {
				serverParam.setHost(parts[0]);
				// A non-numeric port makes Integer.valueOf throw NumberFormatException, and this
				// method does not catch it.
				serverParam.setPort(Integer.valueOf(parts[1]).intValue());
				String protocol = "http";
				// The test runs on the whole string. "cam:443" and "cam:8443" both become https,
				// and "cam:80" stays http.
				if (streamAddrs.endsWith("443")) {
					protocol = "https";
				}
				serverParam.setProtocol(protocol);
			}
			Logger.d(LOG_TAG, "createServerParam length == 2, parameter: " + serverParam.toString());
			return serverParam;
		} else if (parts.length == 3) {
			if (parts[1].startsWith("//")) {
				parts[1] = parts[1].substring(2);
			}
			serverParam.setHost(parts[1]);
			serverParam.setPort(Integer.valueOf(parts[2]).intValue());
			serverParam.setProtocol(parts[0]);
		} else {
			Logger.e(LOG_TAG, "the format of streamAddrs returned by pass-server is invalid");
			return null;
		}
		Logger.d(LOG_TAG, "createServerParam length == 3, parameter: " + serverParam.toString());
		return serverParam;
	}
	
	@Override
	public void run(long interval) {
		
	}
}
