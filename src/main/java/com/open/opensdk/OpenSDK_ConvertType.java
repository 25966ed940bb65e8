package com.open.opensdk;

/**
 * <b>OpenSDK_ConvertType class</b><br>
 * 转换类型
 */
public enum OpenSDK_ConvertType {

	/**
	 * ConvertDAV
	 */
	ConvertDAV (0),

	/**
	 * ConvertMP4
	 */
	ConvertMP4 (1),

	/**
	 * ConvertAVI
	 */
	ConvertAVI (2),

	/**
	 * ConvertASF
	 */
	ConvertASF (3),

	/**
	 * ConvertFLV
	 */
	ConvertFLV (4),

	/**
	 * ConvertMOV
	 */
	ConvertMOV (5),

	/**
	 * ConvertMP464
	 */
	ConvertMP464 (6),

	/**
	 * ConvertMOV64
	 */
	ConvertMOV64 (7),

	/**
	 * ConvertMP4NoSeek
	 */
	ConvertMP4NoSeek (8),

	/**
	 * ConvertWAV
	 */
	ConvertWAV (9),

	/**
	 * ConvertTS
	 */
	ConvertTS (10),

	/**
	 * ConvertPS
	 */
	ConvertPS (11),

	/**
	 * ConvertJPEG
	 */
	ConvertJPEG (12),

	/**
	 * ConvertOrgWithOSD
	 */
	ConvertOrgWithOSD (13),

	/**
	 * ConvertMP4WithOSD
	 */
	ConvertMP4WithOSD (14);

	/**
	 * 转换类型
	 */
	private int convertType;

	/**
	 * 设置转换类型
	 * @param convertType
	 */
	private OpenSDK_ConvertType(int convertType) {
		// Codes run from 0 to 14 in declaration order and are the values handed to the converter.
		this.convertType = convertType;
	}

	/**
	 * 获取转换类型
	 * @return
	 * 		   转换类型
	 */
	public int getConvertType() {
		return convertType;
	}

	/**
	 * 赋值转换类型
	 * @param convertType
	 * 					  转换类型
	 */
	public void setConvertType(int convertType) {
		// This changes the code on the shared enum constant, which affects every user of that
		// constant for the rest of the process.
		this.convertType = convertType;
	}
}
