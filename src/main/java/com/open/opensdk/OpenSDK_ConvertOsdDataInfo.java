package com.open.opensdk;

/**
 * <b>OpenSDK_ConvertOsdDataInfo class</b><br>
 * 编码加水印信息
 */
public class OpenSDK_ConvertOsdDataInfo {

	/**
	 * 水印位置X
	 */
	public int x;

	/**
	 * 水印位置Y
	 */
	public int y;

	/**
	 * 透明度
	 */
	public int alpha;

	/**
	 * RGB中的红色分量
	 */
	public int r;

	/**
	 * RGB中的绿色分量
	 */
	public int g;

	/**
	 * RGB中的蓝色分量
	 */
	public int b;

	/**
	 * 单字宽
	 */
	public int fontX;

	/**
	 * 单字高
	 */
	public int fontY;

	/**
	 * 旋转角度
	 */
	public int rotateAngle;

	/**
	 * 水印内容
	 */
	public String szOsdData;

}
