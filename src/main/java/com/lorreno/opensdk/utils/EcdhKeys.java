/*
 * Supplies the key agreement of the Bluetooth set-up session. generate makes a fresh P-256 pair
 * held in a map under two fixed keys, and its public key goes into BleBytes.publicKeyRequest. The
 * peer's point becomes a key through publicKey(x, y), and sharedSecret combines the own private
 * key with that key into the secret that BleCipher hashes for its AES key.
 */
package com.lorreno.opensdk.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyAgreement;

/**
 * EC P-256 keys and the shared secret (ECDH) of the set-up session.
 */
public class EcdhKeys {
    private static final String PUBLIC = "publicKey";
    private static final String PRIVATE = "privateKey";

    public static Map<String, Object> generate() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = gen.generateKeyPair();
        Map<String, Object> map = new HashMap<>();
        map.put(PUBLIC, pair.getPublic());
        map.put(PRIVATE, pair.getPrivate());
        return map;
    }

    public static ECPublicKey publicKey(Map<String, Object> keys) {
        return (ECPublicKey) keys.get(PUBLIC);
    }

    public static ECPrivateKey privateKey(Map<String, Object> keys) {
        return (ECPrivateKey) keys.get(PRIVATE);
    }

    /** The P-256 public key of the point (x, y). */
    public static ECPublicKey publicKey(BigInteger x, BigInteger y) throws Exception {
        // A throwaway pair is generated only to borrow its secp256r1 curve parameters for the
        // spec, so each call costs one key generation.
        ECPublicKey any = publicKey(generate());
        return (ECPublicKey) KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(new ECPoint(x, y), any.getParams()));
    }

    public static byte[] sharedSecret(ECPrivateKey own, ECPublicKey peer) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(own);
        ka.doPhase(peer, true);
        // For ECDH this is the shared point's X coordinate, 32 bytes on P-256.
        return ka.generateSecret();
    }
}
