/*
 * Wraps the device network SDK to list the Wi-Fi networks a device can see and to store a chosen
 * network's SSID and key on the device, reporting results to an Android Handler. An empty password
 * selects a login-free path that addresses the device by IP on port 37777. A non-empty password
 * logs in as admin. That login path then uses the production definition to choose the v2 or v3
 * scan, or reads, edits, repacks and writes back the WLan config. Each entry point does its
 * blocking SDK work on a new thread and normally posts one message. Scans send HMC_SUCCESS with a
 * List of WlanInfo, or HMC_EXCEPTION; connects send HMC_SUCCESS with a Boolean.
 */
package com.lorreno.opensdk.searchwifi;

import android.os.Handler;
import android.text.TextUtils;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_IN_SET_DEV_WIFI;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_SET_DEV_WIFI;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_NETINTERFACE_INFO;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.lorreno.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK搜索WIFI，连接WIFI的方法封装
 */
public class LCOpenSDK_SearchWiFi {
	/** WiFi搜索失败 */
	public static final int HMC_EXCEPTION = 2;
	/** WiFi搜索成功 ：搜索到WiFi进行回调*/
	public static final int HMC_SUCCESS = 1;
	/** 登录设备失败 */
	public static final int HMC_BATCH_MIDDLE_RESULT = 3;
	
	private static final int HMC_NONE = 0;

	/**
	 * 获取wifi列表
	 * 兼容v2和v3版本
	 * @param ip        设备IP，小于v2版本的设备此字段可传null
	 * @param psw       登录密码，注意：（1）小于v2版本的设备此字段传null；（2）v2和v3版本的设备此字段传admin账户的登录密码
	 * @param handler   用于搜索状态的回调
	 */
	public static void getSoftApWifiList(final String ip,final String psw, final Handler handler){
		// TextUtils.isEmpty is true for both null and "", so either value takes the login-free
		// scan.
		if(TextUtils.isEmpty(psw)){//兼容小于v2的设备
			getDevWifiList(ip, handler);
		}else {//兼容smartconfig v2和v3版本设备
			scanWifiByVersion(ip,psw, handler);
		}
	}

	/**
	 * 配网
	 * 兼容v2和v3版本
	 * @param ip            设备IP，小于v2版本的设备此字段可传null
	 * @param psw           登录密码，注意：（1）小于v2版本的设备此字段传null；（2）v2和v3版本的设备此字段传admin账户的登录密码
	 * @param wifiInfo      选中的Wifi
	 * @param wifiKey       选中的wifi的密码
	 * @param handler       连接结果的回调
	 */
	public static void connectWifi(final String ip,final String psw,final WlanInfo wifiInfo, final String wifiKey, final Handler handler){
		// As in the scan, a null or empty password selects the login-free connect.
		if(TextUtils.isEmpty(psw)) {//兼容小于v2的设备
			connectSoftApWifi(ip,wifiInfo,wifiKey,handler);
		}else {//兼容v2和v3版本设备
			connectWifiOnDevice(ip,psw,wifiInfo,wifiKey,handler);
		}
	}

	/**
	 * Runs login, version check, scan and logout in order on one background thread, so the handle
	 * stays valid for the whole scan.
	 */
	private static void scanWifiByVersion(final String ip,final String psw,final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				final long mInitLoginHandle = login(ip, psw);
				// A zero handle means login failed; only HMC_BATCH_MIDDLE_RESULT is posted and
				// there is no handle to log out.
				if(mInitLoginHandle == 0){
					handler.obtainMessage(HMC_BATCH_MIDDLE_RESULT).sendToTarget();
					return;
				}
				SDK_PRODUCTION_DEFNITION out = new SDK_PRODUCTION_DEFNITION();
				boolean result = INetSDK.QueryProductionDefinition(mInitLoginHandle, out, 5000);
				Logger.d("LCOpenSDK_SearchWiFi","result : "+ result);
				// Only a successful query reporting emWlanScanAndConfig == 2 selects v3; a failed
				// query falls back to v2.
				boolean isV3 = result && out.emWlanScanAndConfig == 2;
				Logger.d("LCOpenSDK_SearchWiFi","isV3 : "+ isV3);
				if(isV3) {
					scanWifiV3(mInitLoginHandle,handler);
				}else {
					scanWifiV2(mInitLoginHandle,handler);
				}
				// By now the scan has already posted its message, so logout happens after the
				// handler is notified.
				if (mInitLoginHandle != 0) {
					INetSDK.Logout(mInitLoginHandle);
				}
			}
		}.start();
	}

	/**
	 * Copies the raw bytes of ip, the user name admin and psw into the struct's byte arrays, so
	 * each must fit its array or System.arraycopy throws; ip and psw must be non-null. Callers
	 * treat a returned handle of 0 as failure.
	 */
	private static long login(final String ip,final String psw) {
		NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY stuInParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
		System.arraycopy(ip.getBytes(), 0, stuInParam.szIP, 0, ip.getBytes().length);
		stuInParam.nPort = 37777;
		System.arraycopy("admin".getBytes(), 0, stuInParam.szUserName, 0, "admin".getBytes().length);
		System.arraycopy(psw.getBytes(), 0, stuInParam.szPassword, 0, psw.getBytes().length);
		stuInParam.emSpecCap = 0;
		NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY stuOutParam = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
		long m_loginHandle = INetSDK.LoginWithHighLevelSecurity(stuInParam, stuOutParam);
		return m_loginHandle;
	}

	/**
	 * Reads the device's own scan list: GetDevConfig fills the struct passed inside the
	 * one-element Object array.
	 */
	private static void scanWifiV2(long mInitLoginHandle,Handler handler) {
		SDKDEV_WLAN_DEVICE_LIST_EX secondScanResults = new SDKDEV_WLAN_DEVICE_LIST_EX();
		Object[] outConfig = new Object[1];
		outConfig[0] = secondScanResults;
		// 88：获取设备扫描到的WiFi列表
		boolean result = INetSDK.GetDevConfig(mInitLoginHandle, 88, 0, outConfig, new Integer(-1), 20000);
		Logger.d("LCOpenSDK_SearchWiFi","secondScan GetDevConfig : " + result);
		if (result) {
			// count comes from the struct's byte field, so the loop reads at most that many
			// entries of lstWlanDev.
			byte count = secondScanResults.bWlanDevCount;
			List<WlanInfo> listData = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				// Table A turns the v2 auth mode and algorithm pair into the single encryption
				// code stored in WlanInfo and later sent back when connecting.
				int wlanEncry = SearchWifiStateTable.nextStateTableA(secondScanResults.lstWlanDev[i].byAuthMode,secondScanResults.lstWlanDev[i].byEncrAlgr);
				Logger.d("LCOpenSDK_SearchWiFi","byAuthMode : "+ secondScanResults.lstWlanDev[i].byAuthMode + " byEncrAlgr : "+secondScanResults.lstWlanDev[i].byEncrAlgr+" encry : "+wlanEncry);
				// trim also strips the NUL padding of the fixed-size SSID array, because it
				// removes every char at or below U+0020.
				String ssid = new String(secondScanResults.lstWlanDev[i].szSSID).trim();
				// Entries with a blank name are skipped, so the list can be shorter than count.
				if (!TextUtils.isEmpty(ssid)){
					WlanInfo wifi = new WlanInfo();
					// The v2 quality is shifted by 100, e.g. a reported -60 becomes 40.
					wifi.setWlanQuality(secondScanResults.lstWlanDev[i].nRSSIQuality + 100);
					wifi.setWlanSSID(ssid);
					wifi.setWlanEncry(wlanEncry);
					wifi.setWlanAuthMode(secondScanResults.lstWlanDev[i].byAuthMode);
					wifi.setWlanEncrAlgr(secondScanResults.lstWlanDev[i].byEncrAlgr);
					listData.add(wifi);
				}
			}
			// An empty list is still reported as HMC_SUCCESS; only a failed GetDevConfig gives
			// HMC_EXCEPTION.
			handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
		} else {
			handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
		}
	}

	/**
	 * First looks for an interface named wlan0 among the device's network interfaces, then asks
	 * for the access points visible on it.
	 */
	private static void scanWifiV3(final long mInitLoginHandle,final Handler handler) {
		// Preallocates 64 entries for the query to fill; only the first nRetNumber are read
		// afterwards.
		SDKDEV_NETINTERFACE_INFO[] netInterface = new SDKDEV_NETINTERFACE_INFO[64];
		for (int i = 0; i < netInterface.length; i++) {
			netInterface[i] = new SDKDEV_NETINTERFACE_INFO();
		}
		Integer nRetNumber = new Integer(0);
		// 69：查询设备网络接口信息
		boolean result = INetSDK.QueryDevStateEx(mInitLoginHandle, 69, netInterface, 5000, nRetNumber);
		Logger.d("LCOpenSDK_SearchWiFi", "QueryDevStateEx : " + result);
		// Stays false if the interface query fails or no name matches, and then no interface name
		// is sent.
		boolean isWlan0 = false;
		if (result) {
			for (int i = 0; i < nRetNumber.intValue(); ++i) {
				String name = new String(netInterface[i].szName).trim();
				Logger.d("LCOpenSDK_SearchWiFi", "name:" + name);
				if ("wlan0".equalsIgnoreCase(name)) {
					isWlan0 = true;
					break;
				}
			}
		}
		NET_IN_WLAN_ACCESSPOINT in = new NET_IN_WLAN_ACCESSPOINT();
		System.arraycopy("".getBytes(), 0, in.szSSID, 0, "".getBytes().length);
		// The interface name is set to wlan0 only when that interface was found; otherwise nothing
		// is copied.
		System.arraycopy((isWlan0 ? "wlan0" : "").getBytes(), 0, in.szName, 0, (isWlan0 ? "wlan0" : "").getBytes().length);
		NET_OUT_WLAN_ACCESSPOINT out = new NET_OUT_WLAN_ACCESSPOINT();
		// 25：查询WiFi接入点
		result = INetSDK.QueryDevInfo(mInitLoginHandle, 25, in, out, null, 20000);
		Logger.d("LCOpenSDK_SearchWiFi", "QueryDevInfo : " + result);
		if (result) {
			int count = out.nCount;
			List<WlanInfo> listData = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				// v3 results use table B, since their auth and algorithm fields differ from the v2
				// ones.
				int wlanEncry = SearchWifiStateTable.nextStateTableB(out.stuInfo[i].nAuthMode,out.stuInfo[i].nEncrAlgr);
				String ssidName = new String(out.stuInfo[i].szSSID).trim();
				Logger.d("LCOpenSDK_SearchWiFi", "ssidName : "+ssidName+" " + "nAuthMode : " + out.stuInfo[i].nAuthMode + " nEncrAlgr : " + out.stuInfo[i].nEncrAlgr+" encry : "+wlanEncry);
				if (!TextUtils.isEmpty(ssidName)){
					WlanInfo wifi = new WlanInfo();
					// Unlike the v2 and login-free scans, nStrength is stored without the +100
					// shift.
					wifi.setWlanQuality(out.stuInfo[i].nStrength);
					wifi.setWlanSSID(ssidName);
					wifi.setWlanEncry(wlanEncry);
					wifi.setWlanAuthMode(out.stuInfo[i].nAuthMode);
					wifi.setWlanEncrAlgr(out.stuInfo[i].nEncrAlgr);
					listData.add(wifi);
				}
			}
			handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
		} else {
			handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
		}
	}

	/**
	 * Asks the device for its Wi-Fi list directly by IP and port 37777, with no login.
	 */
	private static void getDevWifiList(final String ip,final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				NET_IN_GET_DEV_WIFI_LIST in = new NET_IN_GET_DEV_WIFI_LIST();
				NET_OUT_GET_DEV_WIFI_LIST out = new NET_OUT_GET_DEV_WIFI_LIST();
				in.nPort = 37777;
				// With a null ip the IP field is left as created.
				if (ip != null){
					System.arraycopy(ip.getBytes(), 0, in.szDevIP, 0, ip.getBytes().length);
				}
				Logger.d("LCOpenSDK_SearchWiFi","ip : "+ ip);
				boolean bRet = INetSDK.GetDevWifiListInfo(in, out, 20000);
				// A failed first attempt with a 20 s timeout is retried once with 10 s; only the
				// second result counts.
				if (!bRet) {
					bRet = INetSDK.GetDevWifiListInfo(in, out, 10000);
				}
				Logger.d("LCOpenSDK_SearchWiFi","bRet : "+ bRet);
				if (bRet) {
					int count = out.nWlanDevCount;
					List<WlanInfo> listData = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						int wlanEncry = SearchWifiStateTable.nextStateTableC(out.stuWlanDev[i].byAuthMode,out.stuWlanDev[i].byEncrAlgr);
						String ssid = new String(out.stuWlanDev[i].szSSID).trim();
						Logger.d("LCOpenSDK_SearchWiFi", "ssid :" + ssid + " " + "byAuthMode : " + out.stuWlanDev[i].byAuthMode + " byEncrAlgr : " + out.stuWlanDev[i].byEncrAlgr+" encry : "+wlanEncry);
						if(!TextUtils.isEmpty(ssid)) {
							WlanInfo wifi = new WlanInfo();
							wifi.setWlanQuality(out.stuWlanDev[i].nRSSIQuality + 100);
							wifi.setWlanSSID(ssid);
							wifi.setWlanEncry(wlanEncry);
							wifi.setWlanAuthMode(out.stuWlanDev[i].byAuthMode);
							wifi.setWlanEncrAlgr(out.stuWlanDev[i].byEncrAlgr);
							listData.add(wifi);
						}
					}
					Logger.d("LCOpenSDK_SearchWiFi","listData : "+listData.size());
					handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
				} else {
					// Logs the masked SDK error code; the handler still gets just HMC_EXCEPTION.
					getLastErrorCode();
					handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Login-free connect: sends the device IP, SSID, encryption code and key in one SetDevWifiInfo
	 * call.
	 */
	private static void connectSoftApWifi(final String ip,final WlanInfo wifi, final String apPsw, final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				NET_IN_SET_DEV_WIFI in = new NET_IN_SET_DEV_WIFI();
				NET_OUT_SET_DEV_WIFI out = new NET_OUT_SET_DEV_WIFI();
				if (ip != null){
					System.arraycopy(ip.getBytes(), 0, in.szDevIP, 0, ip.getBytes().length);
				}
				in.nPort = 37777;
				String ssid = wifi.getWlanSSID();
				System.arraycopy(ssid.getBytes(), 0, in.szSSID, 0, ssid.getBytes().length);
				in.nEncryption = wifi.getWlanEncry();
				Logger.d("LCOpenSDK_SearchWiFi","connectWifi4Sc nEncryption : "+ in.nEncryption);
				// Codes 4 through 12 inclusive put the key in szWPAKeys; any other code, e.g. 0,
				// puts it in the first slot szKeys[0].
				if(in.nEncryption >= 4 && in.nEncryption <= 12){
					System.arraycopy(apPsw.getBytes(), 0, in.szWPAKeys, 0, apPsw.getBytes().length);
				}else{
					System.arraycopy(apPsw.getBytes(), 0, in.szKeys[0], 0, apPsw.getBytes().length);
				}
				in.nConnectedFlag = 1;
				boolean bRet = INetSDK.SetDevWifiInfo(in, out, 20000);
				Logger.d("LCOpenSDK_SearchWiFi", "connectWifi4Sc SetDevWifiInfo : " + bRet);
				// Both outcomes use HMC_SUCCESS; the Boolean in obj tells whether the device
				// accepted the settings.
				if (bRet) {
					handler.obtainMessage(HMC_SUCCESS, true).sendToTarget();
				} else {
					getLastErrorCode();
					handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Logs in, reads the current WLan config, overwrites entry 0 with the chosen network, and
	 * packs and writes the config back.
	 */
	private static void connectWifiOnDevice(final String ip,final String psw,final WlanInfo wifi, final String apPsw, final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				CFG_NETAPP_WLAN cfgWlan = new CFG_NETAPP_WLAN();

				long mInitLoginHandle = login(ip,psw);
				// The finally block logs out on every exit, including the early returns after a
				// failed pack or write.
				try {

				// The read buffer size 1048576 equals the 2048*512 chars used later for packing.
				boolean result = getNewDevConfig(mInitLoginHandle, -1, "WLan", 1048576, cfgWlan, "");
				if(result) {
					// Fresh 36- and 32-byte arrays replace the parsed values, so no bytes of a
					// longer earlier SSID or key remain; longer inputs make arraycopy throw.
					cfgWlan.stuWlanInfo[0].szSSID = new byte[36];
					cfgWlan.stuWlanInfo[0].szKeys[0] = new byte[32];
					System.arraycopy(wifi.getWlanSSID().getBytes(), 0, cfgWlan.stuWlanInfo[0].szSSID, 0, wifi.getWlanSSID().getBytes().length);
					System.arraycopy(apPsw.getBytes(), 0, cfgWlan.stuWlanInfo[0].szKeys[0], 0, apPsw.getBytes().length);
					// The encryption code comes from the scan result's table mapping, so the
					// device gets the same code it reported.
					cfgWlan.stuWlanInfo[0].nEncryption = wifi.getWlanEncry();
					cfgWlan.stuWlanInfo[0].bEnable = true;
					cfgWlan.stuWlanInfo[0].bConnectEnable = true;
					cfgWlan.stuWlanInfo[0].nKeyID = 0;

					cfgWlan.stuWlanInfo[0].bKeyFlag = false;
					cfgWlan.stuWlanInfo[0].bLinkEnable = false;
					for (int i = 0; i < cfgWlan.stuWlanInfo.length; i++) {
						Logger.d("LCOpenSDK_SearchWiFi","szWlanName : " + new String(cfgWlan.stuWlanInfo[i].szWlanName).trim());
					}
					// Both DNS entries get fresh 40-byte arrays and are set to two fixed public
					// resolver addresses.
					cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
					cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];
					String dnsIp1 = "8.8.8.8";
					System.arraycopy(dnsIp1.getBytes(), 0, cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, dnsIp1.getBytes().length);
					String dnsIp2 = "8.8.4.4";
					System.arraycopy(dnsIp2.getBytes(), 0, cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, dnsIp2.getBytes().length);

					Integer error = new Integer(0);
					Integer restart = new Integer(0);
					char[] szOutBuffer = new char[2048*512];
					for (int i = 0; i < 2048*512; i++) {
						szOutBuffer[i] = 0;
					}
					// Serializes the edited struct into szOutBuffer; a failed pack posts false
					// without writing anything.
					boolean packDataRet = INetSDK.PacketData("WLan", cfgWlan, szOutBuffer, 2048*512);
					Logger.d("LCOpenSDK_SearchWiFi","INetSDK.PacketData : "+packDataRet);
					if(!packDataRet){
						handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
						return;
					}
					// Writes back on channel -1, the same channel the config was read from.
					result = INetSDK.SetNewDevConfig(mInitLoginHandle, "WLan", -1, szOutBuffer, 1048576L, error, restart, 10000);
					Logger.d("LCOpenSDK_SearchWiFi","INetSDK.SetNewDevConfig : "+result);
					if (!result) {
						handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
						return;
					}
					handler.obtainMessage(HMC_SUCCESS, true).sendToTarget();
				}else {
					handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
				}
				} finally {
					if (mInitLoginHandle != 0) {
						INetSDK.Logout(mInitLoginHandle);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Clears the sign bit of the SDK error, e.g. 0x80000017 becomes 0x17 (23), and logs it.
	 */
	private static int getLastErrorCode() {
		int errorCode = INetSDK.GetLastError()&0x7fffffff;
		Logger.e("LCOpenSDK_SearchWiFi" , "error:" + errorCode);
		return errorCode;
	}
	
	/**
	 * Two steps, fetch the raw config text and parse it into objOut; returns false at the first
	 * failing step, so objOut is only meaningful on true.
	 */
	private static boolean getNewDevConfig(long mInitLoginHandle, int nChannelID, String strCmd, int nSize, CFG_NETAPP_WLAN objOut, String errMsg) {
		Integer error = new Integer(0);
		char[] szOutBuffer = new char[nSize];
		boolean result = INetSDK.GetNewDevConfig(mInitLoginHandle, strCmd, nChannelID, szOutBuffer, nSize, error, 5000);
		Logger.d("LCOpenSDK_SearchWiFi","GetNewDevConfig : " + result);
		if(!result){
			return result;
		}
		result = INetSDK.ParseData(strCmd, szOutBuffer, objOut, null);
		Logger.d("LCOpenSDK_SearchWiFi","GetNewDevConfig ParseData : " + result);
		if(!result){
			return result;
		}
		return true;
	}

	/*
	  配置隐藏WiFi
	  @param ip      设备IP
	 */
	public static void connectWifi4Hidden(final String ip, final String psw, final WlanInfo wifi, final String apPsw, final Handler handler) {
		// For a hidden network the encryption code cannot come from a scan entry. v3 devices are
		// queried for access points matching the given SSID; other devices use the default.
		new Thread(){
			@Override
			public void run() {
				super.run();
				CFG_NETAPP_WLAN cfgWlan = new CFG_NETAPP_WLAN();
				long mInitLoginHandle = login(ip,psw);
				try {
				// 查询不到时使用的默认加密方式
				int wlanEncry = 12;
				SDK_PRODUCTION_DEFNITION out = new SDK_PRODUCTION_DEFNITION();
				boolean result = INetSDK.QueryProductionDefinition(mInitLoginHandle, out, 5000);
				Logger.d("LCOpenSDK_SearchWiFi","result : "+ result);
				// Same v3 test as in the scan: a failed query leaves the default encryption code.
				boolean isV3 = result && out.emWlanScanAndConfig == 2;
				Logger.d("LCOpenSDK_SearchWiFi","isV3 : "+ isV3);
				if(isV3) {
					NET_IN_WLAN_ACCESSPOINT stuInParam = new NET_IN_WLAN_ACCESSPOINT();
					System.arraycopy(wifi.getWlanSSID().getBytes(), 0, stuInParam.szSSID, 0, wifi.getWlanSSID().getBytes().length);
					NET_OUT_WLAN_ACCESSPOINT stuOutParam = new NET_OUT_WLAN_ACCESSPOINT();
					// 25：查询WiFi接入点
					result = INetSDK.QueryDevInfo(mInitLoginHandle, 25, stuInParam, stuOutParam, new Integer(0), 5000);
					if (result) {
						Logger.d("LCOpenSDK_SearchWiFi","out.stuInfo : " + stuOutParam.stuInfo);
						// Only the first matching access point is used; with none, wlanEncry keeps
						// the default.
						if(stuOutParam.stuInfo != null && stuOutParam.nCount > 0) {
							NET_WLAN_ACCESSPOINT_INFO temp = stuOutParam.stuInfo[0];
							wlanEncry = SearchWifiStateTable.nextStateTableB(temp.nAuthMode,temp.nEncrAlgr);
							Logger.d("LCOpenSDK_SearchWiFi","nAuthMode : " + temp.nAuthMode + " nEncrAlgr: " + temp.nEncrAlgr);
						}
					}
				}
				Logger.d("LCOpenSDK_SearchWiFi","wlanEncry : "+wlanEncry);
				// From here the steps match connectWifiOnDevice, except that entry 0 gets the
				// looked-up or default encryption code.
				result = getNewDevConfig(mInitLoginHandle, -1, "WLan", 1048576, cfgWlan, "");
				if(result) {
					cfgWlan.stuWlanInfo[0].szSSID = new byte[36];
					cfgWlan.stuWlanInfo[0].szKeys[0] = new byte[32];
					System.arraycopy(wifi.getWlanSSID().getBytes(), 0, cfgWlan.stuWlanInfo[0].szSSID, 0, wifi.getWlanSSID().getBytes().length);
					System.arraycopy(apPsw.getBytes(), 0, cfgWlan.stuWlanInfo[0].szKeys[0], 0, apPsw.getBytes().length);
					// This is the looked-up code, not wifi.getWlanEncry(), so any encryption value
					// on the passed WlanInfo is ignored.
					cfgWlan.stuWlanInfo[0].nEncryption = wlanEncry;
					cfgWlan.stuWlanInfo[0].bEnable = true;
					cfgWlan.stuWlanInfo[0].bConnectEnable = true;
					cfgWlan.stuWlanInfo[0].nKeyID = 0;
					cfgWlan.stuWlanInfo[0].bKeyFlag = false;
					cfgWlan.stuWlanInfo[0].bLinkEnable = false;
					for (int i = 0; i < cfgWlan.stuWlanInfo.length; i++) {
						Logger.d("LCOpenSDK_SearchWiFi","szWlanName : " + new String(cfgWlan.stuWlanInfo[i].szWlanName).trim());
					}
					cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
					cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];
					String dnsIp1 = "8.8.8.8";
					System.arraycopy(dnsIp1.getBytes(), 0, cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, dnsIp1.getBytes().length);
					String dnsIp2 = "8.8.4.4";
					System.arraycopy(dnsIp2.getBytes(), 0, cfgWlan.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, dnsIp2.getBytes().length);

					Integer error = new Integer(0);
					Integer restart = new Integer(0);
					char[] szOutBuffer = new char[2048*512];
					for (int i = 0; i < 2048*512; i++) {
						szOutBuffer[i] = 0;
					}
					// A failed pack or write posts false and returns; the finally block still logs
					// out.
					result = INetSDK.PacketData("WLan", cfgWlan, szOutBuffer, 2048*512);
					Logger.d("LCOpenSDK_SearchWiFi","connectWifi4Hidden PacketData : "+result);
					if(!result){
						handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
						return;
					}
					result = INetSDK.SetNewDevConfig(mInitLoginHandle, "WLan", -1, szOutBuffer, 1048576L, error, restart, 10000);
					Logger.d("LCOpenSDK_SearchWiFi","connectWifi4Hidden SetNewDevConfig : "+result);
					if (!result) {
						handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
						return;
					}
					handler.obtainMessage(HMC_SUCCESS, true).sendToTarget();
				}else {
					handler.obtainMessage(HMC_SUCCESS, false).sendToTarget();
				}
				} finally {
					if (mInitLoginHandle != 0) {
						INetSDK.Logout(mInitLoginHandle);
					}
				}
			}
		}.start();
	}

}
