package com.zenvanor.modules.dolynk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing helpers of the cloud camera calls.
 */
public class SignHelper {

    /**
     * AES-256-CBC with PKCS#5 padding of the UTF-8 content; key (32 characters) and iv (16) are
     * taken as their UTF-8 bytes. Answers the cipher text in Base64 without line breaks.
     */
    public static String AES256(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
