package com.open.opensdk;

/**
 * Two login entry points on one SDK handle: the asynchronous call returns an int, the synchronous
 * call a String.
 */
public interface OpenSDK_NetsdkLogin {

	/**
	 * 异步登录接口
	 * @param netSdkHandle：sdk的handle
	 * @param logInfo：传过来的loginInfo结构体数据
	 */
    int netSDKLoginAsyn(int netSdkHandle, String logInfo);

	/**
	 * 同步登录接口
	 * @param netSdkHandle：sdk的handle
	 * @param logInfo：传过来的loginInfo结构体数据
	 */
	String netSDKLoginSyn(int netSdkHandle, String logInfo);
}
