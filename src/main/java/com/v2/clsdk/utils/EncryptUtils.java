/*
 * Encrypts and decrypts strings with a 16-byte key derived from a fixed master string. Also
 * migrates SharedPreferences entries from a legacy key derivation to the current one, and provides
 * hex and MAC byte helpers. encrypt and decrypt pass null through and otherwise use the secure-key
 * methods, which derive the key again on every call. Migration lists the app's preference files,
 * then rewrites each entry: it decrypts the key and value with the legacy key and re-encrypts both
 * with encrypt.
 */
package com.v2.clsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.v2.clsdk.common.CLLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

public class EncryptUtils {
    private static final String TAG = "EncryptUtils";
    private static final String MasterString = "CLSDKMasterString";
    private static final int KEY_SIZE = 16;

    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        return encryptWithSecureKey(plainText);
    }

    public static String decrypt(String cipher) {
        if (cipher == null) {
            return null;
        }
        return decryptWithSecureKey(cipher);
    }

    public static String decryptWithSecureKey(String cipher) {
        SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveKeySecurely(MasterString, KEY_SIZE);

        return cipher == null ? null
                : new String(InsecureSHA1PRNGKeyDerivator.decryptData(cipher, key, true));
    }

    public static String encryptWithSecureKey(String plainText) {
        SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveKeySecurely(MasterString, KEY_SIZE);

        // The output is Base64 without line breaks; decryptWithSecureKey hands this string back to
        // decryptData unchanged.
        return plainText == null ? null
                : Base64.encodeToString(InsecureSHA1PRNGKeyDerivator.encryptData(plainText, key, true),
                Base64.NO_WRAP);
    }

    /**
     * Decrypts data stored with the legacy insecure key derivation.
     **/
    public static String decryptWithInsecureKey(String cipher) {
        if (cipher == null) {
            return null;
        }
        SecretKey derivedKey = InsecureSHA1PRNGKeyDerivator.deriveKeyInsecurely(MasterString, KEY_SIZE);
        // Uses the legacy-derived key and passes false where the secure path passes true.
        byte[] data = InsecureSHA1PRNGKeyDerivator.decryptData(cipher, derivedKey, false);
        return new String(data);
    }

    /**
     * 初始化SharedPreferences文件，把用insecure算法加密存储的key和value转换成使用secure算法加密存储
     * @param context
     */
    public static void initSharedPreferencesWithSecureKey(Context context) {
        try {
            List<String> spList = getSharedPreferencesNames(context.getPackageName());

            if (spList != null) {
                for (String sharedPreferencesName : spList) {
                    SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Each entry is removed and re-added under its re-encrypted key, and apply()
                    // runs once per entry.
                    for (String key : sp.getAll().keySet()) {
                        // An entry that throws, such as a non-string value in getString or a
                        // failed decryption, is logged and skipped, and the loop continues.
                        try {
                            String decryptKey = decryptWithInsecureKey(key);
                            String decyptKeyValue = decryptWithInsecureKey(sp.getString(key, ""));
                            editor.remove(key).putString(encrypt(decryptKey), encrypt(decyptKeyValue)).apply();
                        } catch (Exception e) {
                            CLLog.d(TAG, "skip converting entry in " + sharedPreferencesName);
                        }
                    }
                }
            }

        } catch (IOException e) {
            CLLog.d(TAG, "initSharedPreferencesWithSecureKey failed");
            e.printStackTrace();
        }
    }

    public static List<String> getSharedPreferencesNames(String packageName)
            throws IOException {
        List<String> spList = new ArrayList<String>();
        File file = null;
        String prefsFilesDir = "/data/" + "data/" + packageName
                + "/shared_prefs";
        String suffix = ".xml";
        try {
            file = new File(prefsFilesDir);
            if (!file.exists() || !file.isDirectory()) {
                CLLog.d(TAG, "the shared_prefs is empty, don't need initing SharedPreferences");
                // Returns null rather than an empty list when the directory is absent; the caller
                // checks for null.
                return null;
            }

            for (File f : file.listFiles()) {
                // Drops the last four characters of every file name, so settings.xml becomes
                // settings.
                spList.add(f.getName().substring(0, f.getName().length() - suffix.length()));

            }
        } catch (Exception e) {
            // Any failure while listing is printed, and the names collected so far are returned.
            e.printStackTrace();
        }

        return spList;
    }

    private static final String HEX = "0123456789ABCDEF";

    public static String toHex(String txt) {
        // toHex and fromHex convert through the platform default charset.
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // An odd trailing character is ignored. "0aFf" gives {0x0A, (byte) 0xFF}, and a non-hex
        // pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift drops sign extension, so the byte -1 prints as "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] getMacBytes(String mac) {
        byte[] bytes = null;
        int index = 0;

        if (mac == null || mac.length() < 12) {
            return bytes;
        }

        // The pattern must match the whole string, so only exactly 12 hex digits pass; the length
        // check above returns null for shorter input.
        if (!Pattern.matches("[a-f0-9A-F]{12}", mac)) {
            return null;
        }

        bytes = new byte[6];

        // Each digit pair becomes one byte, so "0A1B2C3D4E5F" yields {0x0A, 0x1B, 0x2C, 0x3D,
        // 0x4E, 0x5F}.
        for (int i = 0; i < mac.length(); i += 2) {
            int hexInt = Integer.valueOf(mac.substring(i, i + 2), 16);
            bytes[index++] = (byte) hexInt;
        }

        return bytes;
    }
}
