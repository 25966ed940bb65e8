package com.open.opensdk;

/**
 * <b>OpenSDK_ConvertOsdInfo class</b><br>
 * 编码水印信息
 */
public class OpenSDK_ConvertOsdInfo {

	/**
	 * 是否使用厂商字体,默认为false
	 */
	public boolean bDahuaFont;

	/**
	 * 字体文件路径
	 */
	public String fontPath;

	/**
	 * 水印个数
	 */
	public int osdCount;

	/**
	 * 水印详细内容
	 */
	public OpenSDK_ConvertOsdDataInfo[] osdList;
}
