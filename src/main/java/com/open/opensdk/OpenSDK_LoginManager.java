/*
 * Feeds P2P server and device data into the shared Login singleton. configureP2PServers decodes a
 * server list and parses it into P2PServiceParams; the network SDK and the first server must both
 * initialise before the remaining servers are added. addDevicesWithPlayInfos decrypts each
 * device's play info, parses it with OpenSDK_Utils and sends all devices to Login as one JSON
 * array. The manager is a lazily built singleton; setListener routes login events to a caller's
 * listener through an adapter.
 */
package com.open.opensdk;

import android.text.TextUtils;
import android.util.Base64;

import com.open.common.crypt.Decrypter;
import com.open.common.log.Logger;
import com.open.opensdk.listener.LoginListenerAdapter;
import com.open.opensdk.login.Login;
import com.open.opensdk.login.LoginListener;
import com.open.opensdk.login.P2PServiceParams;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.params.P2PParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDK_LoginManager {
	public static final String TAG = "OpenSDK_LoginManager";

	/**
	 * Private and never assigned anywhere in this class, so every server is registered with this
	 * flag false.
	 */
	private boolean mIsRelay = false;
	private Login mLogin;
	/**
	 * Declared volatile so the double-checked lock in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile OpenSDK_LoginManager sInstance = null;
	/**
	 * Built on the first call to decryptPlayInfo and reused by all later calls.
	 */
	private static Decrypter msDecrypter = null;

	static {
		// Calls Loader.init once, when the class is first loaded and before any method here runs.
		Loader.init();
	}

	/**
	 * The output buffer is sized to the input's character count. The decrypter reports the plain
	 * length in outLength[0], and only that many bytes become the result, so a reported length of
	 * 0 gives an empty string. The device id is passed for both id arguments.
	 */
	private static String decryptPlayInfo(String deviceId, String playInfo) {
		if (msDecrypter == null) {
			msDecrypter = new Decrypter();
			msDecrypter.initDecrypter(1);
		}

		byte[] temp = new byte[playInfo.length()];
		int[] outLength = new int[1];
		outLength[0] = 0;
		msDecrypter.decryptIOTPlayInfo(playInfo, deviceId, deviceId, temp, outLength);
		return new String(temp, 0, outLength[0]);
	}

	/**
	 * Double-checked lazy creation; the lock is taken on Login.class, not on this class.
	 */
	public static OpenSDK_LoginManager getInstance() {
		if (sInstance == null) {
			synchronized (Login.class) {
				if (sInstance == null) {
					sInstance = new OpenSDK_LoginManager();
				}
			}
		}
		return sInstance;
	}

	private OpenSDK_LoginManager() {
		Logger.d(TAG, "new " + TAG);

		// All device and server work below is delegated to this shared Login instance.
		mLogin = Login.getInstance();
	}

	// 将要链接p2p的设备信息先融入SDK
	public boolean addDevicesWithPlayInfos(List<P2PParams> deviceParams) {
		// A null or empty list fails at once, before Login is called.
		if ((deviceParams == null) || (deviceParams.isEmpty())) {
			Logger.d(TAG, "device PlayInfos is empty");
			return false;
		}

		try {
			JSONArray Devices = new JSONArray();
			for (P2PParams device : deviceParams) {
				// 参数判断
			    if ((TextUtils.isEmpty(device.getDeviceId())) || (TextUtils.isEmpty(device.getPlayInfo()))) {
					// Entries missing an id or a play info are skipped without notice, so the
					// array sent to Login may be shorter than the input or even empty.
					continue;
				}
				
				// The decrypted text is written back into the caller's P2PParams object, so the
				// caller sees it changed.
				device.setPlayInfo(decryptPlayInfo(device.getDeviceId(), device.getPlayInfo()));
				DevicePlayInfo playInfo = new DevicePlayInfo();
				OpenSDK_Utils.parsePlayInfo(playInfo,device.getPlayInfo());
				
				JSONObject deviceJson = new JSONObject();
				deviceJson.put("Sn", playInfo.getDeviceId());
				deviceJson.put("Type", 1); //P2P设备都为1
				deviceJson.put("Port", playInfo.getP2pPort());
				deviceJson.put("User", playInfo.getLoginName());
				deviceJson.put("Pwd", playInfo.getLoginPassword());
				
				// parsePlayInfo sets source type 3 for an "lc" source and 1 otherwise. Type 3 maps
				// to P2pServerType 0 and type 1 maps to 1; any other value leaves the key out.
				if (playInfo.getSourceType() == 3) {
					deviceJson.put("P2pServerType", 0);
				}
				
				if (playInfo.getSourceType() == 1) {
					deviceJson.put("P2pServerType", 1);
				}
				
				Devices.put(deviceJson);
			}

			// Only the logged copy has its Pwd values masked; the unmasked text is what Login
			// receives.
			Logger.d(TAG, OpenSDK_Utils.removeSensitiveOfString(Devices.toString(), new String[]{"Pwd"}));
			// Login's answer becomes this method's result. Any exception from decryption, parsing
			// or JSON building ends in false.
			return mLogin.addDevices(Devices.toString());
		} catch (Exception exception) {
			Logger.e(TAG, exception.toString());
		}
		
		return false;
	}

	// 解析p2p服务信息，并初始化sdk
	public boolean configureP2PServers(String userAuthId, String p2pInfo) {

		// Works like the overload below with encryptMode 1. Empty input, or an empty decryption
		// result, fails. Otherwise the text is parsed into a server list and initP2PServer
		// registers it.
		if ((TextUtils.isEmpty(userAuthId)) || (TextUtils.isEmpty(p2pInfo))) {
			Logger.d(TAG, "configureP2PServers params is empty");
			return false;
		}

		String decrypedP2pInfo = decryptP2PServiceInfo(userAuthId,p2pInfo,1);
		if(TextUtils.isEmpty(decrypedP2pInfo))
		{
			Logger.d(TAG, "decryptP2PServiceInfo failed");
			return false;
		}
		
		ArrayList<P2PServiceParams> svrParams = new ArrayList<P2PServiceParams>();
		parseP2PServiceInfo(decrypedP2pInfo, svrParams);

		return initP2PServer(svrParams,userAuthId);
	}

	// 解析p2p服务信息，并初始化sdk
		public boolean configureP2PServers(String userAuthId, String p2pInfo,int encryptMode) {
			// Like the overload above, but the caller chooses the decoding: 1 runs the decrypter
			// and 2 only Base64-decodes.
			if ((TextUtils.isEmpty(userAuthId)) || (TextUtils.isEmpty(p2pInfo))) {
				Logger.d(TAG, "configureP2PServers params is empty");
				return false;
			}

			String decrypedP2pInfo = decryptP2PServiceInfo(userAuthId,p2pInfo,encryptMode);
			if(TextUtils.isEmpty(decrypedP2pInfo))
			{
				Logger.d(TAG, "decryptP2PServiceInfo failed");
				return false;
			}
			
			ArrayList<P2PServiceParams> svrParams = new ArrayList<P2PServiceParams>();
			parseP2PServiceInfo(decrypedP2pInfo, svrParams);

			return initP2PServer(svrParams,userAuthId);
		}
		
	public String decryptP2PServiceInfo(String key, String p2pInfo, int encryptMode) {
		String decrypedP2pInfo = "";
		// Every failure path returns the empty string, which both configureP2PServers overloads
		// treat as failure. Any mode other than 1 or 2 is only logged.
		switch (encryptMode) {
		case 1:
			Decrypter decrypter = new Decrypter();
			decrypter.initDecrypter(1);
			// A fresh decrypter keyed by key is used for this one call and destroyed right after
			// it. A plain length of 0 or less in p2pInfoLen[0] means the decryption failed.
			byte[] decryptP2pInfo = new byte[p2pInfo.length()];
			int[] p2pInfoLen = new int[1];
			p2pInfoLen[0] = 0;
			decrypter.decryptP2PServiceInfo(key, p2pInfo, decryptP2pInfo,
					p2pInfoLen);
			decrypter.destroyDecrypter();
			if (p2pInfoLen[0] <= 0) {
				Logger.d(TAG, "decrypt p2p info error");
				return decrypedP2pInfo;
			}
			decrypedP2pInfo = new String(decryptP2pInfo,0, p2pInfoLen[0]);			
			break;
		case 2:
			byte[] decodeP2pInfo = Base64.decode(p2pInfo, Base64.NO_WRAP);
			// new String without a charset decodes the bytes with the platform default charset.
			decrypedP2pInfo = new String(decodeP2pInfo);
			break;
		default:
			Logger.e(TAG,"decrypt p2p service info error, encrypt mode error");
			break;

		}
		return decrypedP2pInfo;
	}

	
	private boolean initP2PServer(ArrayList<P2PServiceParams> svrParams,String userAuthId) {

		// An empty list fails before the network SDK is touched. The list is empty when nothing
		// was parsed or when the first entry had a JSON error.
		if (svrParams.isEmpty()) {
			Logger.d(TAG, "parse p2p server info error");
			return false;
		}

		// The network SDK must initialise first. The first server then goes through
		// initP2PSeverAfterSDK, and later servers go through addP2pSvr.
		if (!mLogin.initNetSDK()) {
			Logger.d(TAG, "init netsdk failed");
			return false;
		}

		P2PServiceParams p2PServiceParams = svrParams.get(0);
		if (!mLogin.initP2PSeverAfterSDK(p2PServiceParams.getHost(),
				p2PServiceParams.getPort(), p2PServiceParams.getP2pKey(),
				p2PServiceParams.getP2pAuthId(), mIsRelay,
				p2PServiceParams.getType(),userAuthId)) {
			Logger.d(TAG, "init p2p server " + p2PServiceParams.getHost() + " failed");
			return false;
		}

		// Servers from index 1 on are added one at a time. addP2pSvr is treated as successful only
		// when it returns 0, and the first non-zero result returns false without trying the rest.
		for (int i = 1; i < svrParams.size(); ++i) {
			P2PServiceParams serverParams = svrParams.get(i);
			if (mLogin.addP2pSvr(serverParams.getHost(), serverParams.getPort(),
					serverParams.getP2pKey(), serverParams.getP2pAuthId(),
					mIsRelay, serverParams.getType(),userAuthId) != 0) {
				Logger.d(TAG, "init p2p server " + serverParams.getHost() + " failed");
				return false;
			}
		}

		return true;
	}

	private void parseP2PServiceInfo(String p2pServiceInfo,
			List<P2PServiceParams> svrParams) {
		// Expects a JSON array of objects, each with the string fields p2pKey, p2pAuthId, port,
		// type, host and userAuthId. A JSONException stops parsing but keeps the entries already
		// added: a bad third entry leaves two servers. A non-numeric port or type throws
		// NumberFormatException, which this method does not catch.
		try {
			// 将json_str转换为json对象
			JSONArray servers = new JSONArray(p2pServiceInfo);
			// 获取服务器列表
			for (int nIndex = 0; nIndex < servers.length(); nIndex++) {

				JSONObject server = servers.getJSONObject(nIndex);
				P2PServiceParams p2pService = new P2PServiceParams();
				String p2pKey = server.getString("p2pKey");
				String p2pAuthId = server.getString("p2pAuthId");
				String p2pPort = server.getString("port");
				String type = server.getString("type");
				String p2pHost = server.getString("host");
				String userAuthId = server.getString("userAuthId");
				
				// type为1时，p2pKey由p2pAuthId拼成，授权id改用userAuthId
				if(type.equals("1"))
				{
					p2pKey = "lechangeopen\\"+p2pAuthId;
					p2pAuthId = userAuthId;
				}
				
				p2pService.setHost(p2pHost);
				p2pService.setPort(Integer.parseInt(p2pPort));
				// The type is stored one lower than given, so "1" becomes 0 and "2" becomes 1.
				p2pService.setType(Integer.parseInt(type) - 1);
				p2pService.setP2pKey(p2pKey);
				p2pService.setP2pAuthId(p2pAuthId);
				
				svrParams.add(p2pService);
			}
		} catch (JSONException e) {
			Logger.d(TAG, e.toString());
		}
	}

	public boolean delDevicesWithDeviceIds(List<String> deviceIdList) {
		// A null or empty list fails without calling Login.
		if ((deviceIdList == null) || (deviceIdList.isEmpty())) {
			Logger.d(TAG, "device id list is null");
			return false;
		}

		try {
			JSONArray deviceIds = new JSONArray();

			for (String did : deviceIdList) {
				JSONObject deviceid = new JSONObject();
				// Each id becomes an object under the Sn key, the same key addDevicesWithPlayInfos
				// uses for device ids.
				deviceid.put("Sn", did);
				deviceIds.put(deviceid);
			}
			return mLogin.delDevices(deviceIds.toString());
		} catch (Exception exception) {
			Logger.e(TAG, exception.toString());
		}
		return false;
	}

	public int getP2PPortStatus(String deviceId) {
		return mLogin.getP2PPortStatus(deviceId);
	}

	public boolean reconnectAllDevice() {
		return mLogin.reConnectAll();
	}

	// 反初始化P2P服务器和SDK信息
	public void teardownP2PServers() {
		mLogin.uninit();
	}

		public void setListener(OpenSDK_LoginListener listener){
			Logger.d(TAG, "setListener");
			
			// A new adapter is created and subscribed on every call, with an empty string as the
			// second argument.
			LoginListenerAdapter adapter = new LoginListenerAdapter(listener);
			LoginListener loginListener = LoginListener.getInstance();
			loginListener.subscribe(adapter, "");
		}

}
