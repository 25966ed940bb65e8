package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.crypt.Decrypter;
import com.open.common.crypt.Encrypter;
import com.open.common.log.Logger;
import com.open.opensdk.media.DevicePlayInfo;

/**
 * <b>OpenSDK_Crypter class</b><br>
 * 加解密接口类
 */
public class OpenSDK_Crypter {

	private static final String tag = "OpenSDK_Crypter";

	/**
	 * Decrypt result codes. -1 is also what the wrappers below return for null arguments.
	 */
	public static int DECRYPT_SUCCESS = 0;

	public static int DECRYPT_DATA_INCOMPLETE = 1;

	public static int DECRYPT_KEY_ERROR = 2;

	public static int DECRYPT_DATA_NOT_ENCRYPTED = 3;

	public static int DECRYPT_NOT_SUPPORTED_ENCRYPTION = 4;

	public static int DECRYPT_BUFF_NOT_ENOUGH = 5;

	public static int DECRYPT_INTERNER_ERROR = 99;

	public static int DECRYPT_PARAM_ERROR = -1;

	/**
	 * Encrypt codes reuse the decrypt numbers with different meanings. For example, 2 means
	 * already encrypted here but key error for decryption.
	 */
	public static int ENCRYPT_SUCCESS = 0;

	public static int ENCRYPT_DATA_INCOMPLETE = 1;

	public static int ENCRYPT_ALREADY_ENCRYPTED = 2;

	public static int ENCRYPT_BUFF_NOT_ENOUGH = 3;

	public static int ENCRYPT_INTERNER_ERROR = 99;

	/**
	 * 获取密钥时的算法规则<br>
	 */
	public class CryptRule {

		/**
		 * Values accepted by setCryptRule.
		 */
		public static final int RULE_EASY4IP = 0;

		public static final int RULE_LORRENO = 1;

		public static final int RULE_DAHUAPASS = 2;
	}

	/**
	 * Read only when the encrypter or decrypter is first created. Calling setCryptRule afterwards
	 * does not change instances already built.
	 */
	private static int m_cryptRule = CryptRule.RULE_LORRENO;
	private static Encrypter m_encrypter = null;
	private static Decrypter m_decrypter = null;

	/**
	 * 根据随机码生成密钥
	 *
	 * @param token
	 *            随机码
	 * @param key
	 *            密钥内容
	 * @param keyLength
	 *            密钥长度，有效密钥长度
	 *
	 * @return true: 成功,false:失败.<br>
	 */
	public static boolean computeSecretKey(String token, byte[] key,
			int[] keyLength) {

		Logger.d(tag, "computeSecretKey.");

		// Only a null token is rejected; an empty one is passed through. key and keyLength are not
		// checked.
		if (token == null) {
			Logger.e(tag, "computeSecretKey param is invalid!");
			return false;
		}

		// Created on first use and shared by every static method. The rule in force at that moment
		// is fixed into it.
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}

		return m_encrypter.computeSecretKey(token, key, keyLength);
	}

	/**
	 * 解密带头部的数据
	 *
	 * @param inData
	 *            待解密数据
	 * @param inLength
	 *            数据大小
	 * @param key
	 *            密钥
	 * @param deviceId
	 *            设备id
	 * @param devicePassword
	 *            设备密码，为空时从 playInfo 中解析
	 * @param outData
	 *            解密后数据
	 * @param outLength
	 *            内存大小
	 * @param playInfo
	 *            加密的播放信息
	 * @return -1：参数错误或获取设备密码失败；其他：解密结果<br>
	 */
	public static int decryptDataWithHead(byte[] inData, int inLength,
			String key, String deviceId, String devicePassword,
			byte[] outData, int[] outLength, String playInfo) {

		Logger.d(tag, "decryptDataWithHead.");

		if (inData == null || key == null) {
			Logger.e(tag, "decryptDataWithHead param is invalid!");
			return -1;
		}

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}

		// A missing password is recovered from the play info only when play info is present. If
		// both are empty, the empty password goes to the decrypter as is.
		if (TextUtils.isEmpty(devicePassword) && !TextUtils.isEmpty(playInfo)) {
			devicePassword = getIoTDevicePassword(playInfo, deviceId);
			// Failing to recover the password returns -1, the same value as a null argument.
			if (TextUtils.isEmpty(devicePassword)) {
				Logger.d(tag, "get device password error");
				return -1;
			}
		}

		return m_decrypter.decryptDataWithHead(inData, inLength, key,
				deviceId, devicePassword, outData, outLength);
	}

	/**
	 * 解密不带头部的数据
	 *
	 * @param inData
	 *            待解密数据
	 * @param inLength
	 *            数据长度
	 * @param key
	 *            密钥
	 * @param deviceId
	 *            设备id
	 * @param devicePassword
	 *            设备密码，为空时从 playInfo 中解析
	 * @param outData
	 *            解密后数据
	 * @param outLength
	 *            数据有效长度
	 * @param playInfo
	 *            加密的播放信息
	 * @return -1：参数错误或获取设备密码失败；其他：解密结果
	 */
	public static int decryptDataWithoutHead(byte[] inData, int inLength,
			String key, String deviceId, String devicePassword, byte[] outData,
			int[] outLength, String playInfo) {

		Logger.d(tag, "decryptDataWithoutHead.");

		if (inData == null || key == null) {
			Logger.e(tag, "decryptDataWithoutHead param is invalid!");
			return -1;
		}

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}

		if (TextUtils.isEmpty(devicePassword) && !TextUtils.isEmpty(playInfo)) {
			devicePassword = getIoTDevicePassword(playInfo, deviceId);
			if (TextUtils.isEmpty(devicePassword)) {
				Logger.d(tag, "get device password error");
				return -1;
			}
		}

		return m_decrypter.decryptDataWithoutHead(inData, inLength, key,
				deviceId, devicePassword, outData, outLength);
	}

	/**
	 * 使用密钥对设备密码进行解密
	 *
	 * @param inData
	 *            设备密码
	 * @param inLength
	 *            输入长度
	 * @param szKey
	 *            密钥内容
	 * @param nKeyLength
	 *            有效密钥长度
	 * @param deviceId
	 *            设备id
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：解密结果<br>
	 */
	public static int decryptDevPwd(byte[] inData, int inLength, byte[] szKey,
			int nKeyLength, String deviceId, byte[] outData, int[] outLength) {

		Logger.d(tag, "decryptDevPwd.");

		// deviceId is required here, but outData and outLength are not checked.
		if (inData == null || szKey == null || deviceId == null) {
			Logger.e(tag, "decryptDevPwd param is invalid!");
			return -1;
		}

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}

		return m_decrypter.decryptDevPwd(inData, inLength, szKey, nKeyLength,
				deviceId, outData, outLength);
	}

	/**
	 * 对二维码数据进行解密
	 *
	 * @param inData
	 *            加密的二维码数据
	 * @param deviceId
	 *            设备id
	 * @param szKey
	 *            密钥内容
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：解密结果<br>
	 */
	public static int decryptDeviceInfo(String inData, String deviceId,
			String szKey, byte[] outData, int[] outLength) {

		Logger.d(tag, "decryptDeviceInfo.");

		// Null checks only; empty strings are passed to the decrypter.
		if (szKey == null || deviceId == null || inData == null) {
			Logger.e(tag, "decryptDeviceInfo param is invalid!");
			return -1;
		}

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}

		return m_decrypter.decryptDeviceInfo(inData, deviceId, szKey, outData,
				outLength);
	}

	/**
	 * 对取流播放码进行解密
	 *
	 * @param inData
	 *            加密的数据
	 * @param deviceId
	 *            设备id
	 * @param szKey
	 *            密钥内容
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：解密结果<br>
	 */
	public static int decryptPlayCode(String inData, String deviceId,
			String szKey, byte[] outData, int[] outLength) {

		Logger.d(tag, "decryptPlayCode.");

		if (inData == null || deviceId == null || szKey == null) {
			Logger.e(tag, "decryptPlayCode param is invalid!");
			return -1;
		}

		if (null == m_decrypter) {
			m_decrypter = new Decrypter();
			m_decrypter.initDecrypter(m_cryptRule);
		}

		return m_decrypter.decryptPlayCode(inData, deviceId, szKey, outData,
				outLength);
	}

	/**
	 * 使用密钥对待传输的数据进行加密.
	 *
	 * @param inData
	 *            待加密的数据
	 * @param inLength
	 *            输入长度
	 * @param szKey
	 *            密钥内容
	 * @param frameType
	 *            Frame类型
	 * @param frameSequence
	 *            Frame次序
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：加密结果<br>
	 */
	public static int encryptData(byte[] inData, int inLength, String szKey,
			int frameType, int frameSequence, byte[] outData, int[] outLength) {

		Logger.d(tag, "encryptData.");

		// frameType and frameSequence are forwarded as given.
		if (inData == null || szKey == null) {
			Logger.e(tag, "encryptData param is invalid!");
			return -1;
		}

		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}

		return m_encrypter.encryptData(inData, inLength, szKey, frameType,
				frameSequence, outData, outLength);
	}

	/**
	 * 使用密钥对设备密码进行加密
	 *
	 * @param inData
	 *            待加密的数据
	 * @param inLength
	 *            输入长度
	 * @param szKey
	 *            密钥内容
	 * @param nKeyLength
	 *            有效密钥长度
	 * @param deviceId
	 *            设备id
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：加密结果<br>
	 */
	public static int encryptDevPwd(byte[] inData, int inLength, byte[] szKey,
			int nKeyLength, String deviceId, byte[] outData, int[] outLength) {

		Logger.d(tag, "encryptDevPwd.");

		if (inData == null || szKey == null || deviceId == null) {
			Logger.e(tag, "encryptDevPwd param is invalid!");
			return -1;
		}

		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}

		return m_encrypter.encryptDevPwd(inData, inLength, szKey, nKeyLength,
				deviceId, outData, outLength);
	}

	/**
	 * 用密钥对二维码数据进行加密
	 *
	 * @param inData
	 *            待加密的数据内容
	 * @param inLength
	 *            输入长度
	 * @param deviceId
	 *            设备id
	 * @param szKey
	 *            密钥内容
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：加密结果<br>
	 */
	public static int encryptDeviceInfo(byte[] inData, int inLength,
			String deviceId, String szKey, byte[] outData, int[] outLength) {

		Logger.d(tag, "encryptDeviceInfo.");

		if (deviceId == null || inData == null || szKey == null) {
			Logger.e(tag, "encryptDeviceInfo param is invalid!");
			return -1;
		}

		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}

		return m_encrypter.encryptDeviceInfo(inData, inLength, deviceId, szKey,
				outData, outLength);
	}

	/**
	 * m_decrypter must already exist, and both callers create it before getting here. The device
	 * id fills both id arguments of decryptIOTPlayInfo.
	 */
	private static String getIoTDevicePassword(String playInfo, String deviceId) {
		// The buffer is sized to the play info's character count. A returned length of 0 or less
		// counts as a failed decryption.
		byte[] decryptedPlayInfo = new byte[playInfo.length()];
		int[] decryptedLength = new int[] { 0 };

		m_decrypter.decryptIOTPlayInfo(playInfo, deviceId ,deviceId,
				decryptedPlayInfo, decryptedLength);
		if (decryptedLength[0] <= 0) {
			Logger.d(tag, "decrypt playInfo error");
			return "";
		}

		String info = new String(decryptedPlayInfo, 0, decryptedLength[0]);
		DevicePlayInfo playInfoObj = new DevicePlayInfo();
		// Any non-zero result from parsePlayInfo counts as failure and yields an empty password.
		if (0 != OpenSDK_Utils.parsePlayInfo(playInfoObj, info)) {
			Logger.d(tag, "parse playInfo error");
			return "";
		}

		return playInfoObj.getLoginPassword();
	}

	/**
	 * 设置Crypt业务规则
	 *
	 * @param cryptRule
	 *            业务规则
	 */
	public static void setCryptRule(int cryptRule) {
		// This takes effect only for an encrypter or decrypter that has not yet been created.
		m_cryptRule = cryptRule;
	}

	/**
	 * 二维码内容校验解密
	 *
	 * @param inData
	 *            待解密的数据内容
	 * @param deviceId
	 *            设备id
	 * @param outData
	 *            输出数据
	 * @param outLength
	 *            有效输出长度
	 * @return -1：参数错误；其他：校验结果<br>
	 */
	public static int verifyCrypt(String inData, String deviceId, byte[] outData,
			int[] outLength) {

		Logger.d(tag, "verifyCrypt.");

		if (inData == null || deviceId == null) {
			Logger.e(tag, "verifyCrypt param is invalid!");
			return -1;
		}

		// This method runs on the encrypter, so it creates the encrypter if needed and never the
		// decrypter.
		if (null == m_encrypter) {
			m_encrypter = new Encrypter();
			m_encrypter.initEncrypter(m_cryptRule);
		}

		return m_encrypter.verifyCrypt(inData, deviceId, outData, outLength);
	}
}
