/*
 * Wraps a native business object addressed by a long handle. The constructor obtains the handle
 * from createObject, and each public method checks that it is nonzero before passing it to a
 * static native counterpart. A zero handle makes every call log an error and return a fallback
 * (false, -1, an empty string, null or nothing) without reaching native code. Both destroyObject
 * and a successful uninitRestApi reset the handle to 0, so any later call on the same instance
 * takes the fallback path.
 */
package com.open.common.business;

import com.open.common.log.Logger;
import com.open.opensdk.api.RestApiConfig;
import com.open.opensdk.login.ServerInfo;

public class BusinessManager {
    private final String TAG = "OpenSDK BusinessManager";

    /**
     * Zero means there is no native object, either because createObject failed or because the
     * object was already released.
     */
    private long mHandle = 0;

    public long getHandle() {
        return mHandle;
    }

    public BusinessManager() {
        Logger.d(TAG, "BusinessManager()");
        // On failure the instance is still constructed, with mHandle left at 0, so callers must
        // rely on the per-method checks or on getHandle.
        mHandle = createObject();
        if (mHandle == 0) {
            Logger.e(TAG, "createObject failed");
        }
    }

    private static native long createObject();

    public void destroyObject() {
        Logger.d(TAG, "destroyObject()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return;
        }
        // mHandle is reset to 0 here, as it is after a successful uninitRestApi.
        destroyObject(mHandle);
        mHandle = 0;
    }

    private static native void destroyObject(long handle);

    public void createBusiness(String device_id) {
        Logger.d(TAG, "createBusiness()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return;
        }
        createBusiness(device_id, mHandle);
    }

    private static native void createBusiness(String device_id, long handle);

    public boolean initRestApi(RestApiConfig config) {
        Logger.d(TAG, "initRestApi()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return false;
        }
        return initRestApi(config, mHandle);
    }

    private static native boolean initRestApi(RestApiConfig config, long handle);

    public boolean uninitRestApi() {
        Logger.d(TAG, "uninitRestApi()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return false;
        }
        Logger.d(TAG, "handle: " + mHandle);
        // The handle is cleared only when the native call reports success; on false it stays set,
        // so destroyObject or a second uninitRestApi can still reach the native object.
        if (uninitRestApi(this.mHandle)) {
            this.mHandle = 0;
            return true;
        }

        return false;
    }

    private static native boolean uninitRestApi(long handle);

    public int checkHeartBeat() {
        Logger.d(TAG, "checkHeartBeat()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return -1;
        }
        return checkHeartBeat(mHandle);
    }

    private static native int checkHeartBeat(long handle);

    public String prepare(String device_id) {
        Logger.d(TAG, "prepare()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            // Returns an empty string rather than null when there is no handle.
            return "";
        }
        return prepare(device_id, mHandle);
    }

    private static native String prepare(String device_id, long handle);

    public ServerInfo getServerConfig(int service_type, String msg_id) {
        Logger.d(TAG, "getServerConfig()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            // Returns null when there is no handle, so callers must null-check the ServerInfo.
            return null;
        }
        return getServerConfig(service_type, msg_id, mHandle);
    }

    private static native ServerInfo getServerConfig(int service_type, String msg_id, long handle);

    public int hmacSha256Base64Encrypt(byte[] key, byte[] srcMsg, byte[] message, int[] msgLen) {
        Logger.d(TAG, "checkHeartBeat()");
        if (mHandle == 0) {
            Logger.e(TAG, "handle is null");
            return -1;
        }

        hmacSha256Base64Encrypt(mHandle, key, srcMsg, message, msgLen);
        return 0;
    }

    private static native int hmacSha256Base64Encrypt(long handle, byte[] key, byte[] srcMsg, byte[] message, int[] msgLen);
}
