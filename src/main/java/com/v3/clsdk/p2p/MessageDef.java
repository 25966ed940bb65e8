package com.v3.clsdk.p2p;

import com.v2.clsdk.utils.ByteUtils;
import com.v2.clsdk.common.utils.LocaleUtils;
import com.v2.clsdk.common.utils.UtilException;

import java.io.UnsupportedEncodingException;

/**
 * Fixed-layout binary records for the p2p link, all implementing IDataMethod. MessageHeader packs
 * size, type and flags as three 4-byte words. StringMessage fills one 256-byte slot with UTF-8
 * text. AccountMessage packs username, password and locale into 532 bytes. HolePunchMessage writes
 * a single 4-byte command. Encoding copies each field into a zero-filled buffer at a fixed offset,
 * so short values are zero-padded, and parsing copies the same ranges back out. ByteUtils does the
 * number and text conversions.
 */
public class MessageDef {
	private MessageDef(){}
	/**
	 * Width of one text slot in bytes. It is also the password offset inside AccountMessage.
	 */
	public static final int MAX_CONFIGURATION_VALUE_LEN = 256;

	public static class MessageHeader implements IDataMethod{
        public static final int fixSize = 12;

        private int size ;
        private int type ;
        private int flags;

        public MessageHeader(int _size, int _type, int _flags) {
            size = _size;
            type = _type;
            flags = _flags;
        }

        @Override
        public byte[] getBytes() throws UnsupportedEncodingException, UtilException {
        	// Layout: size at offset 0, type at 4 and flags at 8, each 4 bytes, for 12 in total.
        	byte[] tempBuf = new byte[fixSize];
        	System.arraycopy(ByteUtils.integerToFourBytes(size), 0, tempBuf, 0, 4);
        	System.arraycopy(ByteUtils.integerToFourBytes(type), 0, tempBuf, 4, 4);
        	System.arraycopy(ByteUtils.integerToFourBytes(flags), 0, tempBuf, 8, 4);
			return tempBuf;
        }

        @Override
        public void parse(byte[] buf) throws MessageException, UnsupportedEncodingException, UtilException{
        	// One scratch buffer is reused for all three words; each copy overwrites its first 4
        	// bytes before conversion.
        	byte[] tempBuf = new byte[5];
        	System.arraycopy(buf, 0, tempBuf, 0, 4);
        	this.size = (int)ByteUtils.fourBytesToLong(tempBuf);
        	System.arraycopy(buf, 4, tempBuf, 0, 4);
        	this.type = (int)ByteUtils.fourBytesToLong(tempBuf);
        	System.arraycopy(buf, 8, tempBuf, 0, 4);
        	this.flags = (int)ByteUtils.fourBytesToLong(tempBuf);
        }
	}
	 
	public static class StringMessage implements IDataMethod{
		public static final int fixSize = 256;

        private String value;
        

        public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public StringMessage(String value) {
            this.value = value;
        }

        @Override
        public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
        	// Text whose UTF-8 form exceeds 256 bytes makes arraycopy throw; shorter text leaves
        	// trailing zeros. A null value throws NullPointerException.
        	byte[] tempBuf = new byte[MAX_CONFIGURATION_VALUE_LEN] ;
        	System.arraycopy(value.getBytes("UTF-8"), 0, tempBuf, 0, value.getBytes("UTF-8").length);
        	return tempBuf;
        }

        @Override
        public void parse(byte[] buf) throws MessageException, UtilException, UnsupportedEncodingException {
        	// Only 256 bytes are copied into 257, so the buffer always ends in a zero byte even
        	// when the slot is full.
        	byte[] tempBuf = new byte[MAX_CONFIGURATION_VALUE_LEN+1];
        	System.arraycopy(buf, 0, tempBuf, 0, MAX_CONFIGURATION_VALUE_LEN);
        	this.value = ByteUtils.byteArrayToString(tempBuf, 0, -1);
        }
    }
	
	
	public static class AccountMessage implements IDataMethod{
        /**
         * 532 = 256 bytes of username + 256 of password + 20 of locale.
         */
        public static final int fixSize = 532;
        private String username;
        private String password;
        private String locale;

        public AccountMessage(String name, String password) {
            this.username = name;
            this.password = password;
            // The locale is taken from LocaleUtils when the object is built, not when it is
            // encoded.
            this.locale = LocaleUtils.getLocale();
        }

        @Override
        public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
        	// Username starts at 0, password at 256 and locale at 512, each zero-padded inside the
        	// same buffer.
        	byte[] tempBuf = new byte[fixSize];
        	System.arraycopy(username.getBytes("UTF-8"), 0, tempBuf, 0, username.getBytes("UTF-8").length);
        	System.arraycopy(password.getBytes("UTF-8"), 0, tempBuf, MAX_CONFIGURATION_VALUE_LEN, password.getBytes("UTF-8").length);
        	System.arraycopy(locale.getBytes("UTF-8"), 0, tempBuf, 512, locale.getBytes("UTF-8").length);
        	return tempBuf;
        }

        @Override
        public void parse(byte[] data) throws MessageException, UtilException, UnsupportedEncodingException {
        	byte[] tempBuf = new byte[MAX_CONFIGURATION_VALUE_LEN + 1];
        	// Each field is read from its own offset into the shared scratch buffer: username and
        	// password take 256 bytes each, and locale takes 20.
        	System.arraycopy(data, 0, tempBuf, 0, MAX_CONFIGURATION_VALUE_LEN);
        	this.username = ByteUtils.byteArrayToString(tempBuf, 0, -1);
        	System.arraycopy(data, MAX_CONFIGURATION_VALUE_LEN, tempBuf, 0, MAX_CONFIGURATION_VALUE_LEN);
        	this.password = ByteUtils.byteArrayToString(tempBuf, 0, -1);
        	System.arraycopy(data, 512, tempBuf, 0, 20);
        	this.locale = ByteUtils.byteArrayToString(tempBuf, 0, -1);
        }
    }
	
	public static class HolePunchMessage implements IDataMethod{
        public static final int fixSize = 4;
        /**
         * Public and mutable; getBytes writes whatever value it holds as the whole 4-byte payload.
         */
        public int cmd = 0x701;

        @Override
        public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
        	byte[] tempBuf = new byte[fixSize];
        	System.arraycopy(ByteUtils.integerToFourBytes(this.cmd), 0, tempBuf, 0, 4);
        	return tempBuf;
        }

        @Override
        public void parse(byte[] data) throws MessageException, UtilException, UnsupportedEncodingException {
        }
    }
	
	
}
