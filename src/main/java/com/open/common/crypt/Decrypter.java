/*
 * Wraps a native decrypter handle created per userId. initDecrypter must run first and stores the
 * handle in decHandle. Each decrypt method then checks that the handle exists, returns
 * DECRYPT_INTERNER_ERROR (99) if it does not, and otherwise calls the matching static native
 * function with it. The native code fills the caller's outData and length_out arrays, and its
 * result code is logged and returned unchanged. destroyDecrypter, also called from finalize,
 * releases the handle once and zeroes it.
 */
package com.open.common.crypt;

import android.util.Log;

public class Decrypter {
    /**
     * These are result codes compared with native return values. Each wrapper also returns
     * DECRYPT_INTERNER_ERROR itself when decHandle is 0.
     */
    public static int DECRYPT_SUCCESS = 0;
    public static int DECRYPT_DATA_INCOMPLETE = 1;
    public static int DECRYPT_KEY_ERROR = 2;
    public static int DECRYPT_DATA_NOT_ENCRYPTED = 3;
    public static int DECRYPT_NOT_SUPPORTED_ENCRYPTION = 4;
    public static int DECRYPT_BUFF_NOT_ENOUGH = 5;
    public static int DECRYPT_INTERNER_ERROR = 99;
    /**
     * A value of 0 means the handle was never created, or creation failed, or it was already
     * destroyed. Every wrapper tests for 0 before calling native code.
     */
    private long decHandle = 0;
	static public native long createDecrypter(int userId);
	static public native int destroyDecrypter(long handle);
	static public native int decryptDataWithHead(long handle, byte[] inData, int length, String account, String key, String secretKey, byte[] outData, int [] length_out);
	static public native int decryptDataWithoutHead(long handle, byte[] inData, int length, String account, String key, String secretKey, byte[] outData, int [] length_out);
	static public native int decryptDevPwd(long handle, byte[] inData, int inLength, byte[] dirKey, int dirKeyLength, String account, byte[] outData, int [] length_out);
	static public native int decryptPlayCode(long handle,String strToDecrypt,String strCode,String account,byte[] outData, int [] length_out);
	static public native int decryptDeviceInfo(long handle,String strToDecrypt,String strCode,String account,byte[] outData, int [] length_out);
    static public native int decryptIOTPlayInfo(long handle,String strToDecrypt,String strCode,String account,byte[] outData, int[] length_out);
    static public native int decryptP2PServiceInfo(long handle,String account,String key,byte[] outData,int[] length_out);
    
    /**
     * Maps the native handle to a status: a 0 handle gives -1, anything else gives 0. Without a
     * successful call, every decrypt method returns 99.
     */
    public int initDecrypter(int userId){
    	decHandle = createDecrypter(userId);
    	if (0 == decHandle){
    		return -1;
    	}
    	return 0;
    }
    
   /**
    * outData and length_out are out-parameters the native call writes into. The method returns the
    * native code and logs either success or the failing value.
    */
   public int decryptDataWithHead(byte[] inData, int length, String account, String key, String secretKey, byte[] outData, int [] length_out){
    	if (0 == decHandle){
    		Log.d("decrypter", "decryptDataWithHead handle is null");
    		return DECRYPT_INTERNER_ERROR;
    	}
    	int result = decryptDataWithHead(decHandle, inData, length, account, key, secretKey, outData, length_out);
    	if (DECRYPT_SUCCESS == result){
    		Log.d("decrypter", "decryptDataWithHead success!");
    	} else {
    		Log.d("decrypter", "decryptDataWithHead fail,  ret = "+result);
    	}
    	return result;
    }
    
    /**
     * Same flow as decryptDataWithHead, but calls the native variant that takes input without a
     * head.
     */
    public int decryptDataWithoutHead(byte[] inData, int length, String account, String key, String secretKey, byte[] outData, int [] length_out){
    	if (0 == decHandle){
    		Log.d("decrypter", "decryptDataWithoutHead handle is null");
    		return DECRYPT_INTERNER_ERROR;
    	}
    	int result = decryptDataWithoutHead(decHandle, inData, length, account, key, secretKey, outData, length_out);
    	if (DECRYPT_SUCCESS == result){
    		Log.d("decrypter", "decryptDataWithoutHead success!");
    	} else {
    		Log.d("decrypter", "decryptDataWithoutHead fail， ret = "+result);
    	}
    	return result;
    }
    
    /**
     * Logs only on success; a failing code is returned without a log line.
     */
    public int decryptDevPwd(byte[] inData, int inLength, byte[] dirKey, int dirKeyLength, String account, byte[] outData, int [] length_out){
    	if (0 == decHandle){
    		Log.d("decrypter", "decryptDevPwd handle is null");
    		return DECRYPT_INTERNER_ERROR;
    	}
    	int result = decryptDevPwd(decHandle, inData, inLength, dirKey, dirKeyLength, account, outData, length_out);
    	if (DECRYPT_SUCCESS == result){
    		Log.d("decrypter", "decryptDevPwd success!");
    	} 
    	return result;
    }

    /**
     * The method returns the native code unchanged, for example 2 (DECRYPT_KEY_ERROR) if the
     * native side rejects the key.
     */
    public int decryptPlayCode(String strToDecrypt,String strCode,String account,byte[] outData, int [] length_out){
        if (0 == decHandle){
            Log.d("decrypter", "decryptPlayCode handle is null");
            return DECRYPT_INTERNER_ERROR;
        }
        int result = decryptPlayCode(decHandle, strToDecrypt, strCode, account, outData, length_out);
        if (DECRYPT_SUCCESS == result){
            Log.d("decrypter", "decryptPlayCode success!");
        } else {
            Log.d("decrypter", "decryptPlayCode fail， ret = "+result);
        }
        return result;
    }

     /**
      * Follows the same check, call and log pattern, but the log lines use the decryptPlayCode
      * text.
      */
     public int decryptDeviceInfo(String strToDecrypt,String strCode,String account,byte[] outData, int [] length_out){
        if (0 == decHandle){
            Log.d("decrypter", "decryptPlayCode handle is null");
            return DECRYPT_INTERNER_ERROR;
        }
        int result = decryptDeviceInfo(decHandle, strToDecrypt, strCode, account, outData, length_out);
        if (DECRYPT_SUCCESS == result){
            Log.d("decrypter", "decryptPlayCode success!");
        } else {
            Log.d("decrypter", "decryptPlayCode fail， ret = "+result);
        }
        return result;
    }

    /**
     * The method passes strToDecrypt, strCode and account through to native code in the same
     * order.
     */
    public int decryptIOTPlayInfo(String strToDecrypt,String strCode,String account,byte[] outData, int [] length_out){
        if (0 == decHandle){
            Log.d("decrypter", "decryptIOTPlayInfo handle is null");
            return DECRYPT_INTERNER_ERROR;
        }
        int result = decryptIOTPlayInfo(decHandle, strToDecrypt, strCode, account, outData, length_out);
        if (DECRYPT_SUCCESS == result){
            Log.d("decrypter", "decryptIOTPlayInfo success!");
        } else {
            Log.d("decrypter", "decryptIOTPlayInfo fail， ret = "+result);
        }
        return result;
    }

    /**
     * strToDecrypt is passed as the native account argument and strCode as the native key
     * argument.
     */
    public int decryptP2PServiceInfo(String strToDecrypt,String strCode,byte[] outData, int [] length_out){
        if (0 == decHandle){
            Log.d("decrypter", "decryptP2PServiceInfo handle is null");
            return DECRYPT_INTERNER_ERROR;
        }
        int result = decryptP2PServiceInfo(decHandle, strToDecrypt, strCode, outData, length_out);
        if (DECRYPT_SUCCESS == result){
            Log.d("decrypter", "decryptP2PServiceInfo success!");
        } else {
            Log.d("decrypter", "decryptP2PServiceInfo fail， ret = "+result);
        }
        return result;
    }

    /**
     * Zeroing the handle after release means later calls skip the native destroy, including the
     * one from finalize. Later decrypt calls then return 99 instead of using a released handle.
     */
    public void destroyDecrypter(){
    	if (0 != decHandle){
    		Log.d("decrypter", "destroyDecrypter!");
    		destroyDecrypter(decHandle);
    		decHandle = 0;
    	}
    }
    
    /**
     * Releases the native handle if the object is collected without an explicit destroyDecrypter
     * call.
     */
    protected void finalize() {
    	destroyDecrypter();
    }
}
