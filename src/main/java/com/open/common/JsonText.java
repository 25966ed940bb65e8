package com.open.common;

/**
 * Text for a JSON string that the SDK's settings classes write by hand between quotes.
 */
public class JsonText {

    /** value with '"', '\' and control characters escaped; null gives the text "null". */
    public static String escape(String value) {
        String v = String.valueOf(value);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
