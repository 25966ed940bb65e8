package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.configNet.ConfigNet;
import com.open.common.configNet.DeviceInfo;
import com.open.common.log.Logger;

/**
 * <b>OpenSDK_ConfigNet class</b><br>
 * 局域网设备配网接口类<br>
 */
public class OpenSDK_ConfigNet {

	private static final String tag = "ConfigNet";

	/**
	 * 检测设备密码<br>
	 *
	 * @param password
	 *            设备密码
	 * @return 检测状态，参数为空返回 -1<br>
	 */
	public static int checkPasswordValidity(String password) {
		// Only emptiness is checked here. Null or empty returns -1 without calling ConfigNet.
		int nRet = -1;

		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "checkParamValidity failed, input param is empty");
			return nRet;

		}
		nRet = ConfigNet.getInstance().checkDevicePassword(password);

		return nRet;
	}

	/**
	 * 检测设备密码<br>
	 *
	 * @param password
	 *            设备密码
	 * @param ip
	 *            设备IP
	 * @param port
	 *            设备Port
	 * @return 检测状态，参数为空返回 -1<br>
	 */
	public static int checkPasswordValidity(String password, String ip, int port) {
		// ip and port are forwarded unchecked; only the password must be non-empty.
		int nRet = -1;

		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "checkParamValidity failed, input param is empty");
			return nRet;

		}
		nRet = ConfigNet.getInstance().checkDevicePassword(password, ip, port);

		return nRet;
	}

	/**
	 * 设备配置WiFi<br>
	 *
	 * @param ip
	 *            设备IP
	 * @param port
	 *            端口号
	 * @param ssid
	 *            网络名标识符名称
	 * @param password
	 *            网络密码
	 * @param encryptName
	 *            WIFI加密方式
	 * @param isUserd
	 *            WIFI是否可用
	 * @return 配置结果，参数错误返回 -1<br>
	 */
	private static int configWifiByLAN(String ip, final int port,
			String ssid, String password, String encryptName, boolean isUserd) {
		// All four strings must be non-empty. port and isUserd are forwarded as given.
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(ssid)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(encryptName)) {
			Logger.d(tag, "params error");
			return -1;
		}
		return ConfigNet.getInstance().configWifiByLAN(ip, port, ssid, password,
				encryptName, isUserd);
	}

	/**
	 * 初始化设备，设置设备密码<br>
	 *
	 * @param password
	 *            设备密码
	 * @return 初始化结果，密码为空返回 -1<br>
	 */
	public static int initDevice(String password) {
		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "device password is empty");
			return -1;
		}
		return ConfigNet.getInstance().initDevice(password);
	}

	/**
	 * 初始化设备，设置设备密码<br>
	 *
	 * @param password
	 *            设备密码
	 * @param deviceId
	 *            设备ID
	 * @return 初始化结果，密码为空返回 -1<br>
	 */
	public static int initDevice(String password, String deviceId) {
		// deviceId is not validated here and may be empty.
		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "device password is empty");
			return -1;
		}
		return ConfigNet.getInstance().initDevice(password, deviceId);
	}

	/**
	 * 通过IP初始化设备<br>
	 *
	 * @param password
	 *            设备密码
	 * @return 初始化结果，密码为空返回 -1<br>
	 */
	public static int initDeviceByIp(final String password) {
		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "initDeviceByIp failed, password param is empty");
			return -1;
		}

		return ConfigNet.getInstance().initDeviceByIp(password);
	}

	/**
	 * 通过IP初始化设备<br>
	 *
	 * @param password
	 *            设备密码
	 * @param ip
	 *            　设备IP
	 * @param gateway
	 *            设备网关
	 * @return 初始化结果，密码为空返回 -1<br>
	 */
	public static int initDeviceByIp(final String password, final String ip,
			final String gateway) {
		// ip and gateway are forwarded as given; only the password is checked.
		if (TextUtils.isEmpty(password)) {
			Logger.e(tag, "initDeviceByIp failed, password param is empty");
			return -1;
		}

		return ConfigNet.getInstance().initDeviceByIp(password, ip, gateway);
	}

	/**
	 * 搜索单个设备信息<br>
	 *  
	 * @param deviceId
	 *            设备id
	 * @param searchTime 搜索时间
	 * @return 搜索结果，设备id为空返回 -1<br>
	 */
	public static int searchDevice(final String deviceId, final int searchTime) {
		// searchTime is forwarded unchecked, so zero or negative values reach ConfigNet.
		if (TextUtils.isEmpty(deviceId)) {
			Logger.d(tag, "device id is null");
			return -1;
		}
		return ConfigNet.getInstance().searchDeviceByWifi(deviceId, searchTime);
	}

	/**
	 * 搜索单个设备信息<br>
	 *  
	 * @param deviceId
	 *            设备id
	 * @param searhTime
	 * 			  搜索超时时间
	 * @param deviceInfo
	 * 			  设备信息
	 * @return 搜索结果，设备id为空返回 -1<br>
	 */
	public static int searchDevice(final String deviceId, final int searhTime, final DeviceInfo deviceInfo) {
		if (TextUtils.isEmpty(deviceId)) {
			Logger.d(tag, "device id is null");
			return -1;
		}
		return ConfigNet.getInstance().searchDeviceByWifi(deviceId, searhTime, deviceInfo);
	}

	/**
	 * 搜索设备<br>
	 *
	 *  @param searchTime 搜索超时时间
	 */
	public static void searchDevices(final int searchTime) {
		// Returns nothing and performs no parameter checks.
		ConfigNet.getInstance().searchDevicesByWifi(searchTime);
	}

	/**
	 * 设置监听器<br>
	 *
	 * @param listener 设备监听器
	 */
	public static void setListener(final OpenSDK_ConfigNetListener listener) {
		// The listener is given to the single shared ConfigNet instance, not kept by this class.
		ConfigNet.getInstance().setListener(listener);
	}

	/**
	 * 设置软ap配网<br>
	 *
	 * @param ssid
	 *            网络名标识符名称
	 * @param password
	 *            该 ssid的密码
	 * @param deviceWifiEncryptName
	 *            该 ssid的加密方式
	 * @param deviceWifiUse
	 *            该 ssid是否可用
	 * @return 配置结果，参数错误返回 -1<br>
	 */
	public static int softAPConfigWifi(final String ssid,
			final String password, final String deviceWifiEncryptName,
			final boolean deviceWifiUse) {
		if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(deviceWifiEncryptName)) {
			Logger.d(tag, "params error");
			return -1;
		}
		return ConfigNet.getInstance().softAPConfigWifi(ssid, password,
				deviceWifiEncryptName, deviceWifiUse);
	}

	/**
	 * 启动设备搜索<br>
	 */
	public static void startSearchDevices() {
		// Start and stop both act on the same shared ConfigNet instance.
		ConfigNet.getInstance().startSearchDevicesByWifi();
	}

	/**
	 * 停止设备搜索<br>
	 */
	public static void stopSearchDevices() {
		ConfigNet.getInstance().stopSearchDevicesByWifi();
	}
}
