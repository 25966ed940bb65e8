/*
 * Java handle for a native base API object. Each call passes the stored native pointer plus this
 * object to JNI. The public constructor makes the handle own its native memory. delete() frees
 * that memory once and then zeroes the pointer, and finalize calls delete as a fallback.
 */
package com.v2.core;

public class CoreServiceBaseAPI {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CoreServiceBaseAPI(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields 0 for a null wrapper, otherwise the raw native pointer.
   */
  protected static long getCPtr(CoreServiceBaseAPI obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the pointer is zeroed afterwards, so a second
   * call, or finalize after an explicit delete, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BaseAPIModuleJNI.delete_CoreServiceBaseAPI(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CoreServiceBaseAPI() {
    this(BaseAPIModuleJNI.new_CoreServiceBaseAPI(), true);
  }

  public String GetSdkVersion() {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_GetSdkVersion(swigCPtr, this);
  }

  public void SetLogLevel(int nLevel) {
    BaseAPIModuleJNI.CoreServiceBaseAPI_SetLogLevel(swigCPtr, this, nLevel);
  }

  public int GetLogLevel() {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_GetLogLevel(swigCPtr, this);
  }

  public String SignatureWithRSA(String keyPath, String data) {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_SignatureWithRSA(swigCPtr, this, keyPath, data);
  }

  public String EncryptWithDES(String key, String data) {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_EncryptWithDES(swigCPtr, this, key, data);
  }

  public String SignatureWithMD5(String key, String data) {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_SignatureWithMD5(swigCPtr, this, key, data);
  }

  public String SignatureWithMD5V1(String key, String data) {
    return BaseAPIModuleJNI.CoreServiceBaseAPI_SignatureWithMD5V1(swigCPtr, this, key, data);
  }

}
