package internal.sdk.core.util;

import java.security.MessageDigest;

/**
 * The SDK's one hash for storage keys and app identity: MD5 as 32 lower-case hex digits.
 */
public class HashUtil {

    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
