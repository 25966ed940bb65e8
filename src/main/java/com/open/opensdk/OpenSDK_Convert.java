package com.open.opensdk;

import com.open.common.convert.MediaConvert;

/**
 * <b>OpenSDK_Convert class</b><br>
 *
 * 媒体转换接口类
 */
public class OpenSDK_Convert {

	public static final String TAG = "OpenSDK_Convert";

	/**
	 * 存储通过 createObject() 获取的句柄
	 */
	private long mHandle = 0;

	/**
	 * Stays -1 until setIndex is called.
	 */
	private int mIndex = -1;

	/**
	 * Each instance owns one native handle from createObject, and every method below passes it on.
	 */
	public OpenSDK_Convert() {
		mHandle = MediaConvert.createObject();
	}

	/**
	 * The handle is released only when the garbage collector finalises this object, so it lives
	 * until then. super.finalize() runs first.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		MediaConvert.destroyObject(mHandle);
	}

	/**
	 * 获取索引
	 *
	 * @return 索引
	 */
	public int getIndex() {
		return mIndex;
	}

	/**
	 * 数据输入
	 *
	 * @param buf
	 *            存放待转换数据
	 * @param bufferLen
	 *            数据长度
	 * @return 转换库返回值
	 */
	public int putData(byte[] buf, int bufferLen) {
		int iRet = -1;

		iRet = MediaConvert.putData(buf, bufferLen, mHandle);

		return iRet;
	}

	/**
	 * 数据输入并指定数据来源
	 *
	 * @param buf
	 *            存放待转换数据
	 * @param bufferLen
	 *            数据长度
	 * @param dataFrom
	 *            数据来源
	 * @return 转换库返回值
	 */
	public int putDataEx(byte[] buf, int bufferLen, String dataFrom) {
		int iRet = -1;

		iRet = MediaConvert.putDataEx(buf, bufferLen, dataFrom, mHandle);

		return iRet;
	}

	/**
	 * 数据输入并设置帧率
	 *
	 * @param buf
	 *            存放待转换数据
	 * @param bufferLen
	 *            数据长度
	 * @param frameRate
	 *            帧率
	 * @return 转换库返回值
	 */
	public int putDataWithFramerate(byte[] buf, int bufferLen, int frameRate) {
		int iRet = -1;

		iRet = MediaConvert
				.putDataWithFramerate(buf, bufferLen, frameRate, mHandle);

		return iRet;
	}

	/**
	 * 数据输入并加水印
	 *
	 * @param buf
	 *            存放待转换数据
	 * @param bufferLen
	 *            数据长度
	 * @param osdOpt
	 *            水印参数
	 * @return 转换库返回值
	 */
	public int putDataWithOsdOpt(byte[] buf, int bufferLen,
			OpenSDK_ConvertOsdInfo osdOpt) {
		int iRet = -1;

		iRet = MediaConvert.putDataWithOsdOpt(buf, bufferLen, osdOpt, mHandle);

		return iRet;
	}

	/**
	 * 设置索引
	 *
	 * @param index
	 *            索引
	 */
	public void setIndex(int index) {
		// The index is kept here so getIndex needs no native call, and it is also sent to the
		// native side.
		mIndex = index;
		MediaConvert.setIndex(mIndex, mHandle);
	}

	/**
	 * 媒体转换回调
	 *
	 * @param listener
	 *            回调
	 */
	public void setListener(OpenSDK_ConvertListener listener) {
		MediaConvert.setListener(listener, mHandle);
	}

	/**
	 * 开始转换（本地文件转为指定格式的文件）
	 *
	 * @param srcFile
	 *            原始文件路径
	 * @param dstFile
	 *            转码之后的路径
	 * @param type
	 *            转码类型
	 * @return 转换库返回值
	 */
	public int startConvert(String srcFile, String dstFile,
			OpenSDK_ConvertType type) {
		int iRet = -1;

		// The enum's numeric code is passed, not the enum itself. A null type throws here.
		iRet = MediaConvert.startConvert(srcFile, dstFile, type.getConvertType(),
				mHandle);

		return iRet;
	}

	/**
	 * 开始实时转换
	 *
	 * @param path
	 *            转码保存路径
	 * @param type
	 *            转码类型
	 * @param decrypt
	 *            是否解密
	 * @return 转换库返回值
	 */
	public int startConvertReal(String path, OpenSDK_ConvertType type, int decrypt) {

		int iRet = -1;

		// This overload passes "UNKNOWN" as the device id; the four-argument form takes a real
		// one.
		iRet = MediaConvert.startConvertReal(type.getConvertType(), path,
				decrypt, "UNKNOWN", mHandle);

		return iRet;
	}

	/**
	 * 开始实时转换
	 *
	 * @param path
	 *            转码保存路径
	 * @param type
	 *            转码类型
	 * @param decrypt
	 *            是否解密
	 * @param deviceId
	 *            设备ID
	 * @return 转换库返回值
	 */
	public int startConvertReal(String path, OpenSDK_ConvertType type,
			int decrypt, String deviceId) {
		int iRet = -1;

		iRet = MediaConvert.startConvertReal(type.getConvertType(), path,
				decrypt, deviceId, mHandle);

		return iRet;
	}

	/**
	 * 结束媒体处理
	 *
	 * @return 转换库返回值
	 */
	public int stopConvert() {
		int iRet = -1;

		iRet = MediaConvert.stopConvert(mHandle);

		return iRet;
	}
}
