/*
 * Defines peer command codes and two binary payloads built on IDataMethod. UserCmd holds the
 * numeric command codes, and GetImageRequest writes one of them as its first word. PTZCtrlMessage
 * is variable-length: a 4-byte command type, a 4-byte text length, then the UTF-8 text. The length
 * is recomputed from the text every time it is encoded. GetImageRequest is a fixed 12-byte record
 * of command, size and channel.
 */
package com.v3.clsdk.p2p;

import com.v2.clsdk.utils.ByteUtils;
import com.v2.clsdk.common.utils.UtilException;

import java.io.UnsupportedEncodingException;

public class PeerMessage {
	private PeerMessage(){}

    /**
     * Command codes placed in payloads; GetImageRequest uses CMD_GetStreamImage as its default.
     */
    public static class UserCmd{
        public static final int CMD_SetDeviceConfiguration = 0x701;
        public static final int CMD_PushStubStatus = 0x715;
        public static final int CMD_PushIPCameraTime = 0x71b;
        public static final int CMD_P2PLiveCtrl = 0xd200;
        public static final int CMD_P2PLiveCtrlAck = 0xd201;
        public static final int CMD_GetStreamImage = 0xd100;
        public static final int CMD_GetStreamImage_Rec = 0xd101;
        public static final int CMD_CameraUploadStatus = 0x7e5;
        
    }
    
	public static class PTZCtrlMessage implements IDataMethod{
        public int cmdLen;
        public int cmdType;
        public String message;

        /**
         * The empty constructor serves parse; calling getBytes before message is set throws
         * NullPointerException.
         */
        public PTZCtrlMessage(){}

        public PTZCtrlMessage(int cmdType,String message){
            this.cmdType = cmdType;
            this.message = message;
        }

        @Override
        public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
            // Overwrites any earlier cmdLen with the UTF-8 length of message. For example, "abc"
            // gives 3 and an 11-byte buffer.
            cmdLen = message.getBytes("UTF-8").length;
            byte[] tempBuf = new byte[cmdLen+8];
            System.arraycopy(ByteUtils.integerToFourBytes(this.cmdType), 0, tempBuf, 0, 4);
            System.arraycopy(ByteUtils.integerToFourBytes(this.cmdLen), 0, tempBuf, 4, 4);
            System.arraycopy(message.getBytes("UTF-8"), 0, tempBuf, 8, message.getBytes("UTF-8").length);
            return tempBuf;
        }

        @Override
        public void parse(byte[] data) throws MessageException, UtilException, UnsupportedEncodingException {
            // A 5-byte scratch buffer reused for both words; only its first 4 bytes are filled
            // each time.
            byte[] tempBuf = new byte[5];
            System.arraycopy(data, 0, tempBuf, 0, 4);
            this.cmdType = (int)ByteUtils.fourBytesToLong(tempBuf);
            System.arraycopy(data, 4, tempBuf, 0, 4);
            this.cmdLen = (int)ByteUtils.fourBytesToLong(tempBuf);
            // The text starts at offset 8, after the type and length words, and the parsed cmdLen
            // is passed to the string conversion.
            this.message = ByteUtils.byteArrayToString(data, 8, cmdLen - 1);
        }
    }
    
	
	public static class GetImageRequest implements IDataMethod{
        public static final int fixedsize = 12;
        /**
         * The fields have no setters, so every instance encodes the same bytes: 0xd100 at offset
         * 0, 4 at offset 4 and -1 at offset 8.
         */
        private int size = 4;
        private int channel = -1;
        private int cmd = UserCmd.CMD_GetStreamImage;

        @Override
        public byte[] getBytes() throws UtilException, UnsupportedEncodingException {
            byte[] tempBuf = new byte[fixedsize];
            System.arraycopy(ByteUtils.integerToFourBytes(this.cmd), 0, tempBuf, 0, 4);
            System.arraycopy(ByteUtils.integerToFourBytes(this.size), 0, tempBuf, 4, 4);
            System.arraycopy(ByteUtils.integerToFourBytes(this.channel), 0, tempBuf, 8, 4);
            return tempBuf;
        }

        @Override
        public void parse(byte[] data) throws MessageException, UtilException, UnsupportedEncodingException {
        }
    }
	
}
