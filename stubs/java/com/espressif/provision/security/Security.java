/*
 * Stand-in for the Espressif provisioning library (com.espressif.provision, not served by a registry):
 * the security layer a Session encrypts its messages with. Only what LBMHomeKitMod and the stand-in's
 * own classes call.
 */
package com.espressif.provision.security;

public interface Security {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
