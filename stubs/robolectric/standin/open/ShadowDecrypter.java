/*
 * Stand-in for the play-info decryption of the camera SDK's libOpenSDK (not part of the project)
 * behind com.open.common.crypt.Decrypter. The vendor's scheme is not known, so this uses a plain
 * scheme of its own:
 *
 *   encrypted = Base64( ("PI1:" + key + ":" + clear text) as UTF-8, each byte XOR the UTF-8 bytes
 *               of the key, the key repeated )
 *
 * where the key is the code the caller passes (the device serial). Text that is not Base64 answers
 * DECRYPT_DATA_NOT_ENCRYPTED, a result that does not start with "PI1:" + key + ":" (a wrong key)
 * DECRYPT_KEY_ERROR, both with length 0. encrypt() makes such text for a run's or a test's input.
 */
package standin.open;

import com.open.common.crypt.Decrypter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Decrypter.class, isInAndroidSdk = false)
public class ShadowDecrypter {
    static final String MARK = "PI1:";
    static final AtomicLong handles = new AtomicLong(0x5000);

    public static String encrypt(String clear, String key) {
        return Base64.getEncoder().encodeToString(xor((MARK + key + ":" + clear).getBytes(StandardCharsets.UTF_8), key));
    }

    static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[data.length];
        for (int i = 0; i < data.length; i++) r[i] = (byte) (data[i] ^ k[i % k.length]);
        return r;
    }

    @Implementation
    public static long createDecrypter(int userId) { return handles.incrementAndGet(); }

    @Implementation
    public static int destroyDecrypter(long handle) { return 0; }

    @Implementation
    public static int decryptIOTPlayInfo(long handle, String strToDecrypt, String strCode, String account, byte[] outData, int[] lengthOut) {
        lengthOut[0] = 0;
        byte[] clear;
        try {
            clear = xor(Base64.getDecoder().decode(strToDecrypt), strCode);
        } catch (IllegalArgumentException e) {
            return Decrypter.DECRYPT_DATA_NOT_ENCRYPTED;
        }
        String text = new String(clear, StandardCharsets.UTF_8);
        String head = MARK + strCode + ":";
        if (!text.startsWith(head)) return Decrypter.DECRYPT_KEY_ERROR;
        byte[] out = text.substring(head.length()).getBytes(StandardCharsets.UTF_8);
        if (out.length > outData.length) return Decrypter.DECRYPT_BUFF_NOT_ENOUGH;
        System.arraycopy(out, 0, outData, 0, out.length);
        lengthOut[0] = out.length;
        return Decrypter.DECRYPT_SUCCESS;
    }
}
