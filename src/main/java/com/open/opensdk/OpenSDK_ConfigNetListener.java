/*
 * Default listener whose device-search callback does nothing; override onSearchDevice to receive
 * search results.
 */
package com.open.opensdk;

import com.open.common.configNet.ConfigNetListenerAdapter;
import com.open.common.configNet.DeviceInfo;

public class OpenSDK_ConfigNetListener implements ConfigNetListenerAdapter {

	@Override
	public void onSearchDevice(DeviceInfo deviceInfo) {

	}
}
