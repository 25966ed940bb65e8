/*
 * Encodes an SSID and password into a list of numeric frame values and renders them as a text
 * command. The constructor computes three blocks and stores them in static fields, which
 * buildCommand then reads. buildCommand therefore reflects the most recently constructed encoder,
 * and one must exist before it is called. Each value carries a tag in its high bits: 0x00 to 0x70
 * for key and length nibbles, 0x80 for chunk headers and 0x100 for data bytes, so the fields can
 * be told apart.
 */
package app.wifi.config.codec;

import java.io.UnsupportedEncodingException;

public class FrameEncoder {
    /**
     * Shared by all instances and overwritten by each constructor call.
     */
    public static short[] keyBlock;
    public static short[] lengthBlock;
    public static short[] checksumBlock;
    /**
     * Password bytes followed by one check byte; encodeStringBytes sets it, and it is then encoded
     * into checksumBlock.
     */
    public static byte[] checksumBytes;
    public static int HEADER_FLAG = 0x80;
    public static int DATA_FLAG = 0x100;

    public String buildCommand(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes();
        byte[] passwordBytes = password.getBytes();
        // Fixed capacity of 2000 values. The 120 preamble values, 28 key values and 12 length
        // values leave room for a checksumBlock of at most 613 values repeated three times.
        int[] frame = new int[2000];
        int cnt = 0;
        short[] SequCodeAll = keyBlock;
        short[] PwdLenCodeAll  = lengthBlock;
        short[] PwdChkCodeAll = checksumBlock;
        byte[] StartSequ = new byte[]{1, 2, 3, 4};
        // Preamble of 1, 2, 3, 4 repeated thirty times, 120 values in all, followed by the key
        // block seven times and the length and data blocks three times each.
        for (int i = 0; i < 30; ++i) {
            for (int j = 0; j < 4; ++j) {
                frame[cnt++] = StartSequ[j];
            }
        }
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < SequCodeAll.length; ++j) {
                frame[cnt++] = SequCodeAll[j];
            }
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < PwdLenCodeAll.length; ++j) {
                frame[cnt++] = PwdLenCodeAll[j];
            }
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < PwdChkCodeAll.length; ++j) {
                frame[cnt++] = PwdChkCodeAll[j];
            }
        }
        // A header line of timing, port and count settings comes first, then one line per frame
        // value, for example "ffffffff:8001,a,1".
        String retval = "T1=5,T2=5,T3=5,LocalPort=27101,Count=3\r\n";
        for (int i = 0; i < cnt; ++i) {
            retval += "ffffffff:8001,a," + frame[i] + "\r\n";
        }
        return retval;
    }

    public FrameEncoder(String ssid, String password) {
        // encodeStringBytes must run first. It fills checksumBytes, which the last block encodes,
        // and its return value (password length plus one) is what encodeKey receives as
        // passwordLength.
        int sDataLen = encodeStringBytes(password);
        keyBlock = encodeKey(ssid, sDataLen);
        lengthBlock = encodeLength(password.length());
        checksumBlock = encodeBytes(checksumBytes);
    }

    public final int encodeStringBytes(String str) {
        // The one extra slot holds the check byte.
        checksumBytes = new byte[str.length() + 1];
        try {
            System.arraycopy(str.getBytes("UTF8"), 0, checksumBytes, 0, str.length());
            //最后一位跟踪到checksum
            byte[] bytes = str.getBytes();
            byte weightedSum = 0;
            // Each byte is weighted by its position and summed in a byte, which wraps. For "abc"
            // the sum is 0*97 + 1*98 + 2*99 = 296, which wraps to 40, and 40 & 0x7F = 40; the
            // method then returns 4.
            for (int i = 0; i < str.length(); i++) {
                weightedSum += bytes[i] * i;
            }
            checksumBytes[str.length()] = (byte) (weightedSum & 0x7F);
            return checksumBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the UTF8 encoding is unavailable.
        return 0;
    }

    /**
     * Builds one chunk: two header values (a checksum over the index plus the slice, then the
     * index), followed by one 0x100-tagged value per data byte, chunklen + 2 values in all. Data
     * values are read starting at index*4, so offset must equal index*4, as encodeBytes passes it.
     */
    public final short[] encodeChunk(byte index, byte[] dataBytes, int offset, int chunklen) {
        byte[] chunk = new byte[chunklen + 1];
        short[] retval = new short[chunklen + 2];
        chunk[0] = index;
        System.arraycopy(dataBytes, offset, chunk, 1, chunklen);
        byte checksum = Checksum.compute(chunk, chunk.length);
        // Header values keep their low 7 bits and are tagged 0x80; for example, index 2 becomes
        // 0x82.
        retval[0] = (short) (HEADER_FLAG | (checksum & 0x7F));
        retval[1] = (short) (HEADER_FLAG | (index & 0x7F));
        for (int i = 0; i < chunklen; i++) {
            retval[i + 2] = (short) (DATA_FLAG | (dataBytes[index * 4 + i] & 0xFF));
        }
        return retval;
    }

    public final short[] encodeLength(int length) {
        byte[] convertedLength = new byte[]{(byte) length};
        byte checksum = Checksum.compute(convertedLength, convertedLength.length);
        // The length byte's high and low nibbles are tagged 0x40 and 0x50, and its checksum's
        // nibbles 0x60 and 0x70. For example, length 3 gives 0x40 and 0x53 as the first two
        // values.
        return new short[]{(short) (0x40 | ((length & 0xF0) >> 4)), (short) (0x50 | (length & 0x0F)), (short) (0x60 | (checksum >> 4 & 0x0F)), (short) (0x70 | (checksum & 0x0F))};
    }

    public final short[] encodeKey(String key, int passwordLength) {

        // Compute checksum value
        int dataLength = key.getBytes().length;
        byte[] data = new byte[dataLength];
        byte checksum = 0;
        try {
            System.arraycopy(key.getBytes("UTF8"), 0, data, 0, key.getBytes().length);
            // This checksum supplies the at3 and at4 nibbles, tagged 0x20 and 0x30; it stays 0 if
            // UTF8 is unavailable.
            checksum = Checksum.compute(data, data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Encode the different pieces
        if (passwordLength < 16) {
            // Only lengths below 16 get 128 added, which sets the top bit of the high nibble. For
            // example, 4 becomes 132, giving at1 = 8 and at2 = 0x14, while 20 stays 20, giving at1
            // = 1 and at2 = 0x14.
            passwordLength += 128;
        }
        short at1 = (short) ((passwordLength >> 4) & 0xF);
        short at2 = (short) (0x10 | (passwordLength & 0xF));
        short at3 = (short) (0x20 | ((checksum & 0xF0) >> 4));
        short at4 = (short) (0x30 | (checksum & 0xF));
        return new short[]{at1, at2, at3, at4};
    }

    public final short[] encodeBytes(byte[] data) {
        // Each full group of 4 bytes yields 6 values, and a trailing group of r bytes yields r +
        // 2. For example, 9 bytes give 2*6 + 3 = 15 values, and 8 bytes give 12.
        int fullCount = data.length / 4;
        int residueSize = data.length % 4 == 0 ? 0 : data.length % 4 + 2;
        short[] retval = new short[fullCount * 6 + residueSize];
        int i = 0;
        for (i = 0; i < fullCount; i++) {
            short[] chunk = encodeChunk((byte) i, data, i * 4, 4);
            System.arraycopy(chunk, 0, retval, i * 6, chunk.length);
        }
        // A residue chunk exists only when the length is not a multiple of 4, and it takes the
        // next index.
        if ((i * 4) != data.length) {
            short[] residue = encodeChunk((byte) i, data, i * 4, data.length % 4);
            System.arraycopy(residue, 0, retval, i * 6, residue.length);
        }
        return retval;
    }
}
