/*
 * Wraps a native encrypter handle created per userId, in the same pattern as Decrypter.
 * initEncrypter stores the handle, and each operation returns an error without touching native
 * code when the handle is 0. Otherwise each operation calls the static native function with the
 * handle, logs success and returns the native result. The native side writes its output into the
 * caller's outData and length_out arrays. destroyEncrypter, also reached through finalize,
 * releases the handle once and zeroes it.
 */
package com.open.common.crypt;

import android.util.Log;

public class Encrypter {

    /**
     * These are result codes compared with native return values. ENCRYPT_INTERNER_ERROR (99) is
     * also returned directly by the int wrappers when there is no handle.
     */
    public static int ENCRYPT_SUCCESS = 0;
    public static int ENCRYPT_DATA_INCOMPLETE = 1;
    public static int ENCRYPT_ALREADY_ENCRYPTED = 2;
    public static int ENCRYPT_BUFF_NOT_ENOUGH = 3;
    public static int ENCRYPT_INTERNER_ERROR = 99;
    /**
     * A value of 0 means there is no usable native handle; every wrapper checks it first.
     */
    private long encHandle = 0;
    static public native long createEncrypter(int userId);
    static public native int destroyEncrypter(long handle);
    static public native int encryptData(long handle, byte[] inData, int length, String account, int OnlineStatus, int status, byte[] outData, int [] length_out);
    static public native int encryptDeviceInfo(long handle,  byte[] inData, int length, String key,String account, byte[] outData, int [] length_out);
    static public native int encryptDevPwd(long handle, byte[] inData, int inLength, byte[] dirKey, int dirKeyLength, String account, byte[] outData, int [] length_out);
    static public native boolean computeSecretKey(long handle, String account, byte[] outData, int [] length_out);
    static public native int  verifyCrypt(long handle, String info, String account, byte[] outData, int [] length_out);
    /**
     * The method returns -1 if the native side gives back a 0 handle and 0 otherwise. Call it
     * before any encrypt method.
     */
    public int initEncrypter(int userId){
        encHandle = createEncrypter(userId);
        if (0 == encHandle){
            return  -1;
        }
        return  0;
    }

    /**
     * Unlike the other wrappers, this one reports a missing handle as false rather than a code. On
     * success it logs length_out[0] as the output length, so length_out needs at least one
     * element.
     */
    public boolean computeSecretKey(String account, byte[] outData, int [] length_out){
        if (0 == encHandle){
            Log.d("encrypter", "encryptData handle is null");
            return false;
        }
        boolean result = computeSecretKey(encHandle, account, outData, length_out);
        if (result){
            Log.d("encrypter", "computeSecretKey success!, outlen : "+length_out[0]);
        }
        return result;
    }


    /**
     * OnlineStatus and status go to native code unchanged. Only success is logged, and failures
     * return the native code silently.
     */
    public int encryptData(byte[] inData, int length, String account, int OnlineStatus, int status, byte[] outData, int [] length_out){
        if (0 == encHandle){
            Log.d("encrypter", "encryptData handle is null");
            return ENCRYPT_INTERNER_ERROR;
        }
        int result= encryptData(encHandle, inData, length, account, OnlineStatus, status, outData, length_out);
        if (ENCRYPT_SUCCESS == result){
            Log.d("encrypter", "encryptData success!");
        }
        return result;

    }
    /**
     * The parameters arrive as account then secretKey, but the native call takes key before
     * account, so they are swapped here.
     */
    public int encryptDeviceInfo(byte[] inData, int length, String account, String secretKey, byte[] outData, int [] length_out){
        if (0 == encHandle){
            Log.d("encrypter", "encryptData handle is null");
            return ENCRYPT_INTERNER_ERROR;
        }
        int result = encryptDeviceInfo(encHandle, inData, length, secretKey, account, outData, length_out);
        if (ENCRYPT_SUCCESS == result){
            Log.d("encrypter", "encryptData success!");
        }
        return result;
    }
    /**
     * The method returns the native code unchanged, for example 3 (ENCRYPT_BUFF_NOT_ENOUGH) if the
     * native side reports outData is too small.
     */
    public int encryptDevPwd(byte[] inData, int inLength, byte[] dirKey, int dirKeyLength, String account, byte[] outData, int [] length_out){
        if (0 == encHandle){
            Log.d("encrypter", "encryptDevPwd handle is null");
            return ENCRYPT_INTERNER_ERROR;
        }
        int result = encryptDevPwd(encHandle, inData, inLength, dirKey, dirKeyLength, account, outData, length_out);
        if (ENCRYPT_SUCCESS == result){
            Log.d("encrypter", "encryptDevPwd success!");
        }
        return result;
    }

    /**
     * info and account are passed through to native code, with outData and length_out as its
     * outputs.
     */
    public int verifyCrypt(String info, String account, byte[] outData, int [] length_out){
        if (0 == encHandle){
            Log.d("encrypter", "encryptData handle is null");
            return ENCRYPT_INTERNER_ERROR;
        }
        int result = verifyCrypt(encHandle, info, account, outData, length_out);
        if (ENCRYPT_SUCCESS == result){
            Log.d("encrypter", "verifyCrypt success!");
        }
        return result;
    }
    /**
     * Zeroing the handle makes a second call, or the one from finalize, a no-op. Later encrypt
     * calls then return 99.
     */
    public void destroyEncrypter(){
        if (0 != encHandle){
            Log.d("encrypter", "destroyEncrypter!");
            destroyEncrypter(encHandle);
            encHandle = 0;
        }
    }

    /**
     * Releases the native handle if the object is collected without an explicit destroyEncrypter
     * call.
     */
    protected void finalize() {
        destroyEncrypter();
    }
}
