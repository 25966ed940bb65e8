/*
 * Stand-in for the key derivation of the camera SDK's libOpenSDK (not part of the project) behind
 * com.open.common.crypt.Encrypter. The vendor's scheme is not known; this one's own plain scheme:
 * the secret key of an account is the lower-case hex SHA-256 of the account's UTF-8 text.
 */
package standin.open;

import com.open.common.crypt.Encrypter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Encrypter.class, isInAndroidSdk = false)
public class ShadowEncrypter {
    static final AtomicLong handles = new AtomicLong(0x6000);

    @Implementation
    public static long createEncrypter(int userId) { return handles.incrementAndGet(); }

    @Implementation
    public static int destroyEncrypter(long handle) { return 0; }

    @Implementation
    public static boolean computeSecretKey(long handle, String account, byte[] outData, int[] lengthOut) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        byte[] key = hex.toString().getBytes(StandardCharsets.UTF_8);
        if (key.length > outData.length) return false;
        System.arraycopy(key, 0, outData, 0, key.length);
        lengthOut[0] = key.length;
        return true;
    }
}
