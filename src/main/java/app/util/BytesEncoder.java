package app.util;

import android.util.Base64;

/**
 * How the SDK stores keys: Base64 without line breaks.
 */
public class BytesEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
