package com.v2.clsdk.udp;

/**
 * A datagram sender: UDPSender (unicast) and MulticastSender.
 */
public interface SenderBase {
    /** Sends without waiting for a reply. */
    void sendDataOnly();

    /** Sends and returns the first reply, or null. */
    String sendData();

    void stop();
}
