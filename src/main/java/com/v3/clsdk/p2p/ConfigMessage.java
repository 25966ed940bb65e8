/*
 * Holds two fixed-size binary payloads for pushed device data, a 4-byte status and an 8-byte
 * timestamp. Each implements IDataMethod. getBytes converts the field with ByteUtils into a new
 * buffer of fixSize bytes, and parse copies the first fixSize bytes of the input back into the
 * field.
 */
package com.v3.clsdk.p2p;

import com.v2.clsdk.utils.ByteUtils;
import com.v2.clsdk.common.utils.UtilException;

import java.io.UnsupportedEncodingException;

public class ConfigMessage {
	/**
	 * Not instantiable; it only groups the nested payload classes.
	 */
	private ConfigMessage(){}
	
	public static class PushStubStatus implements IDataMethod{
		public static final int fixSize=4;
		private int status;
		
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		@Override
		public byte[] getBytes() throws UtilException,
				UnsupportedEncodingException {
			byte[] tempBuf = new byte[fixSize];
			System.arraycopy(ByteUtils.integerToFourBytes(this.status), 0, tempBuf, 0, 4);
			return tempBuf;
		}
		@Override
		public void parse(byte[] buf) throws MessageException,
				UtilException, UnsupportedEncodingException {
			byte[] tempBuf = new byte[fixSize];
			// Only the first 4 bytes are read and the rest is ignored; an input shorter than
			// fixSize makes arraycopy throw.
			System.arraycopy(buf, 0, tempBuf, 0, fixSize);
			// The narrowing cast keeps the low 32 bits of the long that ByteUtils returns.
			this.status = (int)ByteUtils.fourBytesToLong(tempBuf);
		}
		
	}
	
	
	public static class PushCameraTime implements IDataMethod{
		public static final int fixSize=8;
		private long timestamp;
		
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		@Override
		public byte[] getBytes() throws UtilException,
				UnsupportedEncodingException {
			byte[] tempBuf = new byte[fixSize];
			System.arraycopy(ByteUtils.integerToEightBytes(this.timestamp), 0, tempBuf, 0, 8);
			return tempBuf;
		}
		@Override
		public void parse(byte[] buf) throws MessageException,
				UtilException, UnsupportedEncodingException {
			byte[] tempBuf = new byte[fixSize];
			// As in PushStubStatus, exactly 8 leading bytes are required and any extra bytes are
			// ignored.
			System.arraycopy(buf, 0, tempBuf, 0, fixSize);
			this.timestamp = ByteUtils.eightBytesToLong(tempBuf);
		}
	}
	
}
