/*
 * Runs one-time SDK setup when the class loads: it initialises the client environment, records
 * version strings and logs the SDK version banner.
 */
package com.open.opensdk;

import android.util.Log;

import com.open.opensdk.api.client.ClientEnvironment;

public class Loader {

	static {
		ClientEnvironment.init();
		ClientEnvironment.setLCVersion("1.5", "V3.5", "1.5");
		Log.i("OpenSDKInfo", "=============================================");
		Log.i("OpenSDKInfo", "SDK Version : " + "V3.3.0");
		Log.i("OpenSDKInfo", "=============================================");
	}
	
	static public void init() {
		// calling this only triggers the static initializer above
	}
}
