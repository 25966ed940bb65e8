/*
 * Stand-in for the Espressif provisioning library: the answer to one message sent to the device.
 */
package com.espressif.provision.transport;

public interface ResponseListener {
    void onSuccess(byte[] returnData);

    void onFailure(Exception e);
}
