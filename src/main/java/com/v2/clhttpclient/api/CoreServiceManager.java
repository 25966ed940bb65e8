/*
 * A lazily created single instance that wraps one CoreServiceBaseAPI. It forwards version, log
 * level, signing and DES encryption calls to it, passing the key and input through unchanged.
 */
package com.v2.clhttpclient.api;

import android.util.Log;

import com.v2.core.CoreServiceBaseAPI;

public class CoreServiceManager {
	private CoreServiceBaseAPI mCoreService;
	private static volatile CoreServiceManager mInstance;

	public static CoreServiceManager getInstance() {
		if (mInstance == null) {
			synchronized (CoreServiceManager.class) {
				if (mInstance == null) {
					mInstance = new CoreServiceManager();
				}
			}
		}
		return mInstance;
	}
	private CoreServiceManager() {
		mCoreService = new CoreServiceBaseAPI();
	}

	public String getVersion() {
		return mCoreService.GetSdkVersion();
	}

	public void setLogLevel(int logLevel) {
		// Android priorities ERROR and ASSERT map to core level 0; every lower priority, such as
		// DEBUG, maps to 7.
		if (logLevel >= Log.ERROR) {
			mCoreService.SetLogLevel(0);
		} else {
			mCoreService.SetLogLevel(7);
		}
	}

	public String signatureWithMD5(String key, String signatureParam) {
		return mCoreService.SignatureWithMD5(key, signatureParam);
	}

	public String signatureWithMD5V1(String key, String signatureParam) {
		return mCoreService.SignatureWithMD5V1(key, signatureParam);
	}

	public String signatureWithRSA(String key, String signatureParam) {
		return mCoreService.SignatureWithRSA(key, signatureParam);
	}

	public String encryptWithDES(String key, String context) {
		return mCoreService.EncryptWithDES(key, context);
	}
}
