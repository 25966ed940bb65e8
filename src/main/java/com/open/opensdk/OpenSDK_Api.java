/*
 * Static entry point to the open API. It keeps process-wide host, port, protocol and decrypter
 * state, and passes requests, host settings and certificate settings on to OpenSDK_Api_Impl and
 * ClientEnvironment. configureWithHost records the developer platform host and picks one of two
 * fixed gateway hosts for the Impl layer, which getOpenApiHost then reports. controlMovePtz
 * decrypts the caller's play info, parses it into a DevicePlayInfo and sends a PTZ command chosen
 * by source type. Heartbeat and HMAC calls each build a short-lived BusinessManager and destroy it
 * before returning.
 */
package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.business.BusinessManager;
import com.open.common.crypt.Decrypter;
import com.open.opensdk.api.OpenSDK_Api_Impl;
import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.client.ClientEnvironment;
import com.open.opensdk.api.client.ProxyServerParameter;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.media.GetStreamUrlTask;
import com.open.opensdk.params.PTZParams;

/**
 * <b>OpenSDK_Api class</b><br>
 *
 * open api 接口类<br>
 */
public class OpenSDK_Api {

	/**
	 * 开发平台地址<br>
	 */
	private static String developerPlatformHost = "portal.example";

	/**
	 * open api 端口<br>
	 */
	private static int mPort = 443;

	/**
	 * 1：https 0：http
	 */
	private static int mProtoType = 1;

	/**
	 * open api 地址
	 */
	private static String openApiHost;

	/**
	 * 用户 token
	 */
	private static String mToken = "";

	/**
	 * 播放 token 密钥
	 */
	private static String mPlayTokenKey = "";

	/**
	 * 解密类
	 */
	private static Decrypter msDecrypter = null;

	/**
	 * 检测网络，并返回检测结果<br>
	 *
	 * @return -1：初始化失败；其他：检测结果<br>
	 */
	public static int checkHeartBeat() {
		// Stays -1 when REST API initialisation fails; otherwise it is replaced by the heartbeat
		// result.
		int iRet = -1;

		BusinessManager businessManager = new BusinessManager();
		businessManager.createBusiness("");

		// The manager must be created before initRestApi is called. On failure it is only
		// destroyed, with no uninitRestApi call.
		if (!businessManager.initRestApi(OpenSDK_RestApiParameter.getConfig())) {
			businessManager.destroyObject();
			return iRet;
		}

		iRet = businessManager.checkHeartBeat();

		// Teardown mirrors setup in reverse: uninitRestApi runs before destroyObject.
		businessManager.uninitRestApi();

		businessManager.destroyObject();

		return iRet;
	}

	/**
	 * 配置 openapi 服务器请求地址
	 *
	 * @param developerPlatformHost
	 *            开发平台地址
	 * @param port
	 * 				   端口
	 * @param isHttps
	 *            使用 https
	 */
	public static void configureWithHost(final String developerPlatformHost,
			final int port, final boolean isHttps) {
		OpenSDK_Api.developerPlatformHost = developerPlatformHost;
		OpenSDK_Api.mPort = port;
		if (isHttps) {
			mProtoType = 1;
		} else {
			mProtoType = 0;
		}
		// Only an exact match on the default platform host picks the first gateway; any other
		// value, including one that differs only in case, picks the second. The Impl host is set
		// from a fixed string and 1 whatever the port and isHttps arguments are; those two only
		// affect getPort and getProtoType. A null host throws here, after port and protocol are
		// already stored.
		if (developerPlatformHost.equals("portal.example")) {
			OpenSDK_Api_Impl.setHost("gateway-a.example:443", 1);
			OpenSDK_Api.openApiHost = "gateway-a.example";
		} else {
			OpenSDK_Api_Impl.setHost("gateway-b.example:443", 1);
			OpenSDK_Api.openApiHost = "gateway-b.example";
		}
	}

	/**
	 * 控制转动PTZ
	 *
	 * @param params 参照PTZParams
	 *
	 * @return 返回错误码，参数错误返回 -1
	 *
	 */
	public static int controlMovePtz(PTZParams params) {

		// A null params throws before this check. A null operation only throws later, inside the
		// source type 1 branch.
		if (TextUtils.isEmpty(params.getPlayInfo())
				|| TextUtils.isEmpty(params.getDeviceId())) {
			return -1;
		}

		// The decrypted text replaces the encrypted play info inside params, so this call changes
		// the caller's object.
		params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));

		GetStreamUrlTask task = new GetStreamUrlTask();
		DevicePlayInfo devicePlayInfo = new DevicePlayInfo();
		// The parse result is not checked; the switch acts on whatever source type devicePlayInfo
		// then holds.
		OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo());

		// Stays 0 for source types other than 1 and 3, so those return 0 without sending any
		// command.
		int nRet = 0;
		switch (devicePlayInfo.getSourceType()) {
		case 1:
			double vertSpeed = 0.0;
			double horiSpeed = 0.0;
			double zoomSpeed = 0.0;

			double speed;
			// A speed of exactly 0.0 falls back to the default of 0.5.
			if (params.getSpeed() != 0.0) {
				speed = params.getSpeed();
			} else {
				speed = 0.5;
			}

			// Operation codes map to signed axis speeds: 0/1 vertical +/-, 2/3 horizontal -/+, 4-7
			// diagonals, 8/9 zoom +/-, and 10 all zero. For example, "5" with speed 0.3 gives vert
			// -0.3 and hori -0.3. Unknown codes leave all three speeds at 0.0.
			if (params.getOperation().equals("0")) {
				vertSpeed = speed;
			}
			if (params.getOperation().equals("1")) {
				vertSpeed = -speed;
			}
			if (params.getOperation().equals("2")) {
				horiSpeed = -speed;
			}
			if (params.getOperation().equals("3")) {
				horiSpeed = speed;
			}
			if (params.getOperation().equals("4")) {
				vertSpeed = speed;
				horiSpeed = -speed;
			}
			if (params.getOperation().equals("5")) {
				vertSpeed = -speed;
				horiSpeed = -speed;
			}
			if (params.getOperation().equals("6")) {
				vertSpeed = speed;
				horiSpeed = speed;
			}
			if (params.getOperation().equals("7")) {
				vertSpeed = -speed;
				horiSpeed = speed;
			}
			if (params.getOperation().equals("8")) {
				zoomSpeed = speed;
			}
			if (params.getOperation().equals("9")) {
				zoomSpeed = -speed;
			}
			if (params.getOperation().equals("10")) {
				vertSpeed = 0.0;
				horiSpeed = 0.0;
				zoomSpeed = 0.0;
			}
			nRet = task.controlPaaSMovePTZ(devicePlayInfo.getToken(),
					devicePlayInfo.getDeviceId(), params.getChannelId(),
					params.getDuration(), horiSpeed, vertSpeed, zoomSpeed,
					devicePlayInfo.getStreamInfo());
			break;
		case 3:
			// Source type 3 passes the raw operation string through instead of computing speeds,
			// so params speed is not used.
			nRet = task.controlLCMovePTZ(devicePlayInfo.getToken(),
					devicePlayInfo.getDeviceId(), params.getChannelId(),
					params.getOperation(), params.getDuration(),
					devicePlayInfo.getStreamInfo());
			break;
		default:
			break;
		}
		return nRet;

	}

	/**
	 * Creates a shared Decrypter with rule 1 on first use, then reuses it on later calls. The
	 * device id fills both id arguments of decryptIOTPlayInfo.
	 */
	private static String decryptPlayInfo(String deviceId,String encryptedInfo){

		if (msDecrypter == null) {
			msDecrypter = new Decrypter();
			msDecrypter.initDecrypter(1);
		}
		// The output buffer is sized to the encrypted string's length. The result is cut to the
		// length the decrypter writes into nDecryptedLength[0], so a zero length gives an empty
		// string.
		byte[] decryptedInfo = new byte[encryptedInfo.length()];
		int[] nDecryptedLength = new int[] { 0 };
		msDecrypter.decryptIOTPlayInfo(encryptedInfo, deviceId,
				deviceId, decryptedInfo, nDecryptedLength);
		return new String(decryptedInfo, 0, nDecryptedLength[0]);
	}

	/**
	 * 获取开发平台地址<br>
	 */
	public static String getDeveloperPlatformHost() {
		return developerPlatformHost;
	}

	/**
	 * 获取 openapi 地址<br>
	 */
	public static String getOpenApiHost() {
		// Null until configureWithHost has run.
		return openApiHost;
	}

	/**
	 * 获取 openapi 端口
	 */
	public static int getPort() {
		// 443 unless configureWithHost has set another port.
		return mPort;
	}

	/**
	 * 获取协议类型
	 *
	 * @return 1：https 0：http
	 */
	public static int getProtoType() {
		return mProtoType;
	}

	/**
	 * 密钥加密，返回Base64处理后的字符串
	 *
	 * @param input
	 *            需要加密的内容
	 * @param key
	 *            密钥
	 * @param output
	 *            输出的加密后的内容
	 * @param outputSize
	 *            输出内容的实际大小
	 * @return 始终返回0
	 */
	public static int hmacSha256Base64Encrypt(byte[] input, byte[] key,
			byte[] output, int[] outputSize) {
		// Each call builds and tears down its own BusinessManager. The method returns 0 whatever
		// the outcome; the result length comes back in outputSize[0].
		BusinessManager businessManager = new BusinessManager();
		businessManager.createBusiness("");
		businessManager.hmacSha256Base64Encrypt(input, key, output, outputSize);
		businessManager.destroyObject();
		return 0;
	}

	/**
	 * open api 请求
	 *
	 * @param request
	 *            请求数据包，必须是 BaseRequest 或其扩展的类
	 * @param timeout
	 *            超时时间
	 * @return 返回 BaseResponse 或其子类
	 * @throws Exception
	 */
	public static <T extends BaseResponse> T request(final BaseRequest request,
			int timeout) throws Exception {

		// The unchecked cast lets callers choose the response subtype. A wrong T fails with
		// ClassCastException at the caller's assignment, not here.
		return (T) OpenSDK_Api_Impl.request(request, timeout);
	}

	/**
	 * open api 请求
	 *
	 * @param request
	 *            请求数据包，必须是 BaseRequest 或其扩展的类
	 * @param timeout
	 *            超时时间
	 * @param proxyServerParam
	 *            代理配置项
	 * @return 返回 BaseResponse
	 * @throws Exception
	 */
	public static BaseResponse request(final BaseRequest request, int timeout,
			ProxyServerParameter proxyServerParam) throws Exception {

		// Same as the two-argument form, but returns plain BaseResponse with no cast.
		return OpenSDK_Api_Impl.request(request, timeout, proxyServerParam);
	}

	/**
	 * 设置证书
	 *
	 * @param certType
	 *            证书类型
	 * @param caContent
	 *            CA内容
	 */
	public static void setCaInfo(int certType, String caContent) {
		ClientEnvironment.setCaInfo(certType, caContent);
	}

	/**
	 * 设置校验信息
	 *
	 * @param safeCode
	 *            校验信息
	 */
	public static void setClientSafeCode(String safeCode) {
		ClientEnvironment.setClientSafeCode(safeCode);
	}

	/**
	 * 设置 openapi 服务器请求地址
	 *
	 * @param hostname
	 *            请求地址
	 * @param port
	 *            端口号
	 */
	public static void setHost(final String hostname, final int port) {
		// Goes straight to Impl and does not update openApiHost, so getOpenApiHost keeps reporting
		// the value from configureWithHost.
		OpenSDK_Api_Impl.setHost(hostname, port);
	}

	/**
	 * 设置 openapi 服务器请求地址及备用地址
	 *
	 * @param hostname
	 *            请求地址
	 * @param otherHostname
	 *            备用地址
	 * @param port
	 *            端口号
	 */
	public static void setHostEx(final String hostname,
			final String otherHostname, final int port) {
		OpenSDK_Api_Impl.setHostEx(hostname, otherHostname, port);
	}

	/**
	 * 设置日志的系统名称和操作系统版本
	 *
	 * @param systemName
	 *            系统名称
	 * @param systemVer
	 *            版本信息
	 */
	public static void setSystem(String systemName, String systemVer) {
		ClientEnvironment.setSystem(systemName, systemVer);
	}
}
