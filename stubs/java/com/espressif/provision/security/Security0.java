/*
 * Stand-in for the Espressif provisioning library: security scheme 0, which sends the messages as
 * they are (no encryption).
 */
package com.espressif.provision.security;

public class Security0 implements Security {
    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return data;
    }
}
