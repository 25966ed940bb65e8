/*
 * Base for API wrappers that send HTTP requests through CLHttpClientManager and turn the replies
 * into model objects. Every request reads the user agent and flow info from mConfig, and
 * signatures use the product secret from it, so mConfig must be set first. A reply with SDK code 0
 * and a non-empty message is parsed with Gson, and most paths wrap a top-level JSON array as
 * {"array": [...]} first. A null result means failure or an empty reply. Whether a callback is
 * given chooses between the blocking and async forms.
 */
package com.v2.clhttpclient.api;

import android.text.TextUtils;

import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.XmlUtils;
import com.v3.httpclient.CLHttpClientManager;
import com.v3.httpclient.http.CLRequest;
import com.v3.httpclient.http.CLResponse;
import com.v3.httpclient.http.InnerCallback;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestWrapper implements IBaseRequest {
	public static final String KEY_PRODUCT_KEY = "product_key";
	public static final String KEY_PRODUCT_SECRET = "product_secret";
	public static final String KEY_USER_AGENT = "user_agent";
	public static final String KEY_DEVICE_UUID = "device_uuid";
	public static final String KEY_FLOW_INFO = "flow_info";
	public static final String KEY_CERT_PATH = "cert_path";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_UNIFIED_ID = "unified_id";

	/**
	 * Stored by setRequestTimeout; starts at 60.
	 */
	public int REQUEST_TIMEOUT = 60;
	/**
	 * Domain used by the request overloads that take no domain argument.
	 */
	public String REQUEST_DOMAIN = "";
	public IDns mDns;
	public BaseConfiguration mConfig;//基础配置
	public BaseConfiguration mAccountConfig;//帐号相关的配置
	public BaseConfiguration mDeviceDataConfig;
	public BaseConfiguration mDeviceConfig;//设备SDK相关的配置
	public BaseConfiguration mSmbConfig;//smb相关的配置
	public BaseConfiguration mNotificationConfig;//通知相关的配置
	public BaseConfiguration mCommonServiceConfig;
	public BaseConfiguration mPurchaseConfig;//购买相关的配置
	public BaseConfiguration mOperationConfig;//上传日志、心跳相关的配置
	public BaseConfiguration mHemuApiConfig;
	public BaseConfiguration mSettingConfig;//设置相关
	public BaseConfiguration mFrConfig;
	public String requestId;

	private static final String TAG = "BaseRequestWrapper";
	/**
	 * Key handed to the core service for every DES encryption in this class.
	 */
	private static final String PRIVATE_KEY = "PLACEHOLDER_DES_KEY";

	public void setRequestTimeout(int timeout) {
		REQUEST_TIMEOUT = timeout;
	}

	public void setRequestDomain(String domain, final IDns dns) {
		REQUEST_DOMAIN = domain;
		this.mDns = dns;
	}

	/**
	 * Returns false and stores nothing when mConfig has not been set.
	 */
	public boolean setConfigParams(String key, String value) {
		if (mConfig != null) {
			mConfig.setString(key, value);
			return true;
		}
		return false;
	}

	public boolean setConfigParams(Map map) {
		if (mConfig != null) {
			mConfig.setString(map);
			return true;
		}
		return false;
	}

	@Override
	public String signature(String param) {
		// Uses the MD5 V1 scheme, the same call as signatureWithMD5V1.
		return CoreServiceManager.getInstance()
				.signatureWithMD5V1((String) mConfig.getValue(KEY_PRODUCT_SECRET), param);
	}

	@Override
	public String signatureWithMD5(String param) {
		return CoreServiceManager.getInstance()
				.signatureWithMD5((String) mConfig.getValue(KEY_PRODUCT_SECRET), param);
	}

	@Override
	public String signatureWithMD5V1(String param) {
		return CoreServiceManager.getInstance()
				.signatureWithMD5V1((String) mConfig.getValue(KEY_PRODUCT_SECRET), param);
	}

	@Override
	public String signatureWithRSA(String param) {
		return CoreServiceManager.getInstance()
				.signatureWithRSA((String) mConfig.getValue(KEY_PRODUCT_SECRET), param);
	}

	@Override
	public String encryptWithDES(String context) {
		return CoreServiceManager.getInstance().encryptWithDES(PRIVATE_KEY, context);
	}

	@Override
	public <T> T request(String domain, String path, String params, final Class<T> classType, final CLCallback<T> callback) {
		T object = null;
		// 异步
		if (null != callback) {
			requestAsync(domain, path, params, classType, callback);
			object = null;
		} else {// 同步
			object = requestSync(domain, path, params, classType);
		}
		return object;
	}

	@Override
	public CLResponse request(final String path, final String params) {
		return request(REQUEST_DOMAIN, path, params);
	}

	@Override
	public CLResponse request(String domain, String path, String params) {
		String mUserAgent = (String) mConfig.getValue(KEY_USER_AGENT);
		String flowInfo = (String) mConfig.getValue(KEY_FLOW_INFO);
		// The params JSON is turned into a string map by GsonUtils and sent with an empty third
		// argument, which is the slot where the XML and encrypted paths put their payload;
		// requestId is passed as well.
		HashMap<String, String> headers = GsonUtils.convertToHashMap(params);
		CLRequest clRequest = new CLRequest(domain, path, "", mUserAgent, flowInfo, headers, "", null, requestId);
		return CLHttpClientManager.getInstance().perform(clRequest);
	}

	@Override
	public void requestAsync(String path, String params, final InnerCallback callback) {
		requestAsync(REQUEST_DOMAIN, path, params, callback);
	}

	@Override
	public void requestAsync(String domain, String path, String params, final InnerCallback callback) {
		String mUserAgent = (String) mConfig.getValue(KEY_USER_AGENT);
		String flowInfo = (String) mConfig.getValue(KEY_FLOW_INFO);
		HashMap<String, String> headers = GsonUtils.convertToHashMap(params);
		CLRequest clRequest = new CLRequest(domain, path, "", mUserAgent, flowInfo, headers, "", null, requestId);
		CLHttpClientManager.getInstance().performAsync(clRequest, callback);
	}

	@Override
	public <T> T request(final String path, final String params, final Class<T> classType, final CLCallback<T> callback) {
		return request(REQUEST_DOMAIN, path, params, classType, callback);
	}

	/**
	 * Only a non-empty string that parses as a JSON array gives a result, e.g. "[1,2]" becomes
	 * {"array":[1,2]}. An object such as {"a":1} throws here and gives null, so callers then parse
	 * the raw text instead.
	 */
	private JSONObject convertToJsonObject(String data) {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONArray jsonArray = new JSONArray(data);

				jsonObject = new JSONObject();
				jsonObject.put("array", jsonArray);
			} catch (JSONException e) {
				jsonObject = null;
				CLLog.i(TAG, "NOT a array");
			}
		}
		return jsonObject;

	}

	protected <T> void requestAsync(String domain, String path, String params, final CLCallback<T> callback) {
		InnerCallback _callback = new InnerCallback() {
			@Override
			public void onResponse(CLResponse response) {
				if (null != callback && response != null) {
					// The target type is read from the callback's class, which must implement a
					// parameterized interface as its first interface. For example, an anonymous
					// new CLCallback<Foo>() gives Foo; otherwise the cast fails.
					ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
					Class<T> typeClass = (Class<T>) type.getActualTypeArguments()[0];

					T object = null;
					// A nonzero SDK code or an empty message still calls back, with null; a null
					// response calls back nothing.
					if (response.getSdkCode() == 0) {
						if (!TextUtils.isEmpty(response.getMessage())) {
							JSONObject jsonObject = convertToJsonObject(response.getMessage());
							if (null != jsonObject) {
								object = GsonUtils.gsonToModel(jsonObject.toString(), (Class<T>) typeClass);
							} else {
								object = GsonUtils.gsonToModel(response.getMessage(), (Class<T>) typeClass);
							}
						}

					}
					callback.onResponse(object);
				}
			}
		};
		// A null params is sent as an empty string.
		if (params == null) {
			requestAsync(domain, path, "", _callback);
		} else {
			requestAsync(domain, path, params.toString(), _callback);
		}
	}

	/**
	 * Reached from request when a callback is given; here the type comes from classType rather
	 * than from the callback's class.
	 */
	private <T> void requestAsync(String domain, String path, String params, final Class<T> classType, final CLCallback<T> callback) {
		InnerCallback _callback = new InnerCallback() {
			@Override
			public void onResponse(CLResponse response) {
				if (null != callback && response != null) {
					T object = null;
					// 此处不做数组包装，直接解析原始报文
					if (response.getSdkCode() == 0 && !TextUtils.isEmpty(response.getMessage())) {
						object = GsonUtils.gsonToModel(response.getMessage(), classType);
					}
					callback.onResponse(object);
				}
			}
		};
		requestAsync(domain, path, params == null ? "" : params, _callback);
	}

	private <T> T requestSync(String domain, String path, String params, Class<T> type) {
		// Blocks on perform; a null response, a nonzero SDK code or an empty message all yield
		// null.
		CLResponse clResponse = request(domain, path, params == null ? "" : params);
		T object = null;
		if (null != clResponse) {
			if (clResponse.getSdkCode() == 0) {
				if (!TextUtils.isEmpty(clResponse.getMessage())) {
					JSONObject jsonObject = convertToJsonObject(clResponse.getMessage());
					if (null != jsonObject) {
						object = GsonUtils.gsonToModel(jsonObject.toString(), (Class<T>) type);
					} else {
						object = GsonUtils.gsonToModel(clResponse.getMessage(), (Class<T>) type);
					}
				}
			}
		}
		return object;
	}

	protected <T> void performWithEncryptText(String domain, String path, String text, final Class<T> classType, final CLCallback<T> callback) {
		// Does nothing without a callback: the encrypted request has no blocking form.
		if (null != callback) {
			performWithEncryptTextAsync(domain, path, text, new InnerCallback() {
				@Override
				public void onResponse(CLResponse response) {
					// Unlike the plain async paths, a null response still reaches the callback, as
					// null.
					T object = null;
					if (null != response) {
						if (response.getSdkCode() == 0) {
							if (!TextUtils.isEmpty(response.getMessage())) {
								JSONObject jsonObject = convertToJsonObject(response.getMessage());
								if (null != jsonObject) {
									object = GsonUtils.gsonToModel(jsonObject.toString(), (Class<T>) classType);
								} else {
									object = GsonUtils.gsonToModel(response.getMessage(), (Class<T>) classType);
								}
							}
						}
					}
					callback.onResponse(object);
				}
			});
		}
	}

	protected <T> void performWithEncryptText(String domain, String path, String text, final CLCallback<T> callback) {
		if (null != callback) {
			performWithEncryptTextAsync(domain, path, text, new InnerCallback() {
				@Override
				public void onResponse(CLResponse response) {
					// Same type lookup from the callback's first generic interface as in
					// requestAsync, so the same anonymous-class requirement holds.
					ParameterizedType type = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
					Class<T> typeClass = (Class<T>) type.getActualTypeArguments()[0];

					T object = null;
					if (null != response) {
						if (response.getSdkCode() == 0) {
							if (!TextUtils.isEmpty(response.getMessage())) {
								JSONObject jsonObject = convertToJsonObject(response.getMessage());
								if (null != jsonObject) {
									object = GsonUtils.gsonToModel(jsonObject.toString(), typeClass);
								} else {
									object = GsonUtils.gsonToModel(response.getMessage(), typeClass);
								}
							}
						}
					}
					callback.onResponse(object);
				}
			});
		}
	}

	protected void performWithEncryptTextAsync(String domain, String path, String text, final InnerCallback callback) {
		String mUserAgent = (String) mConfig.getValue(KEY_USER_AGENT);
		String flowInfo = (String) mConfig.getValue(KEY_FLOW_INFO);
		// Logs the plaintext before encryption at the vv level.
		CLLog.vv(TAG, String.format("request before encrypt is: %s", text));
		// The payload is form-style: "jsonObject=" followed by the DES output of text under
		// PRIVATE_KEY.
		String encryptedText = "jsonObject=" + CoreServiceManager.getInstance().encryptWithDES(PRIVATE_KEY, text);
		// The plaintext is passed along with the encrypted payload; no requestId is sent on this
		// path.
		CLRequest clRequest = new CLRequest(domain, path, encryptedText, mUserAgent, flowInfo, text);
		CLHttpClientManager.getInstance().performAsync(clRequest, callback);
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public <T> T requestXmlSync(String domain, String path, String params, Class<T> type) {
		CLResponse clResponse = requestXmlSync(domain, path, params);
		T object = null;
		if (null != clResponse) {
			if (clResponse.getSdkCode() == 0) {
				if (!TextUtils.isEmpty(clResponse.getMessage())) {
					try {
						// Any deserialization error is printed and swallowed, leaving null.
						object = XmlUtils.getInstance().deserialize(type, clResponse.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

	private CLResponse requestXmlSync(String domain, String path, String params) {
		String mUserAgent = (String) mConfig.getValue(KEY_USER_AGENT);
		String flowInfo = (String) mConfig.getValue(KEY_FLOW_INFO);
		// params go in the payload slot unchanged, with no header map and no requestId.
		CLRequest clRequest = new CLRequest(domain, path, params, mUserAgent, flowInfo, null, "", null);
		return CLHttpClientManager.getInstance().perform(clRequest);
	}

}
