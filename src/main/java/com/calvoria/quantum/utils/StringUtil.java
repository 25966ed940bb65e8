/*
 * Formats a byte array as a hex dump for logging.
 */
package com.calvoria.quantum.utils;

public class StringUtil {
    /**
     * Prints rows of 16 hex bytes with a gap after the eighth, then the index of the row's last
     * byte (0000000F for the first row). An ASCII column follows, where bytes outside 32..126,
     * including every negative byte, show as '.'; a short last row is padded with spaces.
     */
    public static String dumpHexStr(byte[] d) {
        StringBuffer s = new StringBuffer(64);
        s.append(String.format("Data Length=%d\n", d.length));

        int len = (int)Math.ceil((double)d.length / 16) * 16; // 按照16字节对齐
        for (int i=0; i<len; ++i) {
            s.append(i>=d.length? "   " : String.format("%02X ", d[i]));
            if ((i%8) == 7) {
                s.append(" ");
            }
            if ((i%16) == 15) {
                s.append(String.format("%08X  ", i));

                for (int idx = i-15; idx<=i; ++idx) {
                    byte ch = idx>=d.length? (byte) ' ' : d[idx];
                    if (ch < 32 || ch > 126) {
                        ch = '.';
                    }
                    s.append((char) ch);
                }
                s.append("\n");
            }
        }

        return s.toString();
    }
}
