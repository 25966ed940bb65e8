/*
 * Converts between big-endian byte arrays and integers, and between byte buffers and strings. The
 * numeric helpers put the most significant byte first. As a result, eightBytesToLong reverses
 * integerToEightBytes for every long, and fourBytesToLong reverses integerToFourBytes for
 * non-negative ints. String decoding stops at a NUL byte or a length bound, and encoding falls
 * back to the platform charset.
 */
package com.v2.clsdk.utils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.UtilException;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

	private static final String TAG = "ByteUtils";

	private ByteUtils() {
	}

	public static final long fourBytesToLong(byte[] four)
			throws UtilException {
		if (four.length < 4) {
			throw new UtilException("Byte array too short!");
		}
		// Only the top byte needs the long cast, because the other shifted bytes stay below 2^24.
		// The result is therefore unsigned: FF FF FF FF gives 4294967295, not -1.
		long rv = ((long) (four[0] & 0xff)) << 24;
		rv += ((four[1] & 0xff)) << 16;
		rv += ((four[2] & 0xff)) << 8;
		rv += ((four[3] & 0xff));
		return rv;
	}

	public static final byte[] integerToFourBytes(int n)
			throws UtilException {
		if (n > Math.pow(2, 63) || n < (0 - Math.pow(2, 63))) {
			throw new UtilException("Integer value " + n
					+ " is larger than 2^63");
		}
		byte[] rv = new byte[4];
		rv[0] = (byte) ((n >>> 24) & 0xff);
		rv[1] = (byte) ((n >>> 16) & 0xff);
		rv[2] = (byte) ((n >>> 8) & 0xff);
		rv[3] = (byte) (n & 0xff);
		return rv;
	}

	public static final byte[] integerToEightBytes(long n)
			throws UtilException {
		if (n > Math.pow(2, 127) || n < (0 - Math.pow(2, 127))) {
			throw new UtilException("Integer value " + n
					+ " is larger than 2^63");
		}
		byte[] rv = new byte[8];
		rv[0] = (byte) ((n >>> 56) & 0xff);
		rv[1] = (byte) ((n >>> 48) & 0xff);
		rv[2] = (byte) ((n >>> 40) & 0xff);
		rv[3] = (byte) ((n >>> 32) & 0xff);
		rv[4] = (byte) ((n >>> 24) & 0xff);
		rv[5] = (byte) ((n >>> 16) & 0xff);
		rv[6] = (byte) ((n >>> 8) & 0xff);
		rv[7] = (byte) (n & 0xff);
		return rv;
	}

	public static final long eightBytesToLong(byte[] eight)
			throws UtilException {
		if (eight.length < 8) {
			throw new UtilException("Byte array too short!");
		}
		// The upper five bytes are widened before shifting, because an int shift by 24 or more
		// would go negative or wrap. The sign bit of byte 0 becomes the long's sign.
		long rv = ((long) (eight[0] & 0xff)) << 56;
		rv += ((long) (eight[1] & 0xff)) << 48;
		rv += ((long) (eight[2] & 0xff)) << 40;
		rv += ((long) (eight[3] & 0xff)) << 32;
		rv += ((long) (eight[4] & 0xff)) << 24;
		rv += ((eight[5] & 0xff)) << 16;
		rv += ((eight[6] & 0xff)) << 8;
		rv += ((eight[7] & 0xff));
		return rv;
	}

	public static String byteArrayToString(byte[] bfptInfo, int startIdx,
			int maxLen) {
		return byteArrayToString(bfptInfo, startIdx, maxLen, "UTF-8");
	}

	// Decodes the bytes from offset up to the first NUL byte or the length limit
	public static String byteArrayToString(byte[] b, int offset, int len, String encode) {
		int size = 0;
		int i = 0;
		String reStr = null;
		int start = offset;
		// A negative offset is clamped to 0 for the scan start, but the raw offset still feeds the
		// end bound below.
		if (start < 0) {
			start = 0;
		}

		try {
			if (len < 0) {
				size = b.length;
			} else {
				// For example, a 10-byte array with offset 2 and len 5 scans indices 2 to 6.
				int tSize = len + offset;
				if (tSize < b.length) {
					size = tSize;
				} else {
					size = b.length;
				}
			}
			for (i = start; i < size; i++) {
				if (b[i] == '\0') {
					break;
				}
			}

			// i stays 0 only when the scan starts at 0 and finds a NUL at once or has nothing to
			// scan. That case returns null, whereas a NUL found at a later start gives an empty
			// string.
			if (i > 0) {
				reStr = new String(b, start, i - start, encode);
			}
		} catch (Exception e) {
			CLLog.info(TAG, e, "ByteUtils byteArrayToString error");
		}
		return reStr;
	}

	public static byte[] getBytes(String data, String charset) {
		if (data == null) {
			throw new IllegalArgumentException("data may not be null");
		}

		if (charset == null || charset.length() == 0) {
			throw new IllegalArgumentException("charset may not be null or empty");
		}

		byte[] rv = null;

		try {
			rv = data.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform default encoding instead of
			// failing.
			rv = data.getBytes();
		}

		return rv;
	}
}
