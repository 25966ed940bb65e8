/*
 * Stand-in for the Espressif provisioning library: how messages reach the device.
 */
package com.espressif.provision.transport;

public interface Transport {
    /** Sends data to the device's endpoint path; the listener gets the device's answer. */
    void sendConfigData(String path, byte[] data, ResponseListener listener);

    /** Stops sending; what is queued is dropped. */
    void stopTask();
}
