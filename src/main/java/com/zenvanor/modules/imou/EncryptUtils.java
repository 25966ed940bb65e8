package com.zenvanor.modules.imou;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a camera's device password for the cloud: AES-256-CBC with PKCS#5 padding, the key the
 * SHA-256 of the device key, the IV the first 16 bytes of the MD5 of the device id; the answer is
 * the Base64 of the cipher text (no line breaks), or null when a value is missing or the cipher
 * fails.
 */
public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    public static String encryptPassword(String pwd, String key, String deviceId) {
        if (pwd == null || key == null || deviceId == null) return null;
        try {
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] iv = MessageDigest.getInstance("MD5").digest(deviceId.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryptPassword failed", e);
            return null;
        }
    }
}
