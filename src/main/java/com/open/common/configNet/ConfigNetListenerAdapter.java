/*
 * A single callback taking a DeviceInfo, registered through ConfigNet.setListener.
 */
package com.open.common.configNet;

public interface ConfigNetListenerAdapter {
    void onSearchDevice(DeviceInfo devInfo);
}
