/*
 * Tests single capability bits in a camera feature value and classifies command ids. Each check
 * ORs the value with a mask and compares the result to 0xFFFF. This only succeeds when the tested
 * bit is set and nothing above bit 15 is set.
 */
package com.v2.clsdk.utils;

public class CameraFeatureUtils {

	private final int FLAG_WIFI = 0X01;
	private final int FLAG_IMAGE_FLIP_MIRROR = 0X02;
	private final int FLAG_IMAGE_ROTATE 	  = 0X04;
	private final int FLAG_LENS_PAN 		  = 0X10;
	private final int FLAG_LENS_TILT 		= 0X20;
	private final int FLAG_LEN_ZOOM 		= 0X40;
	private final int FLAG_LENS_PATROL 	= 0X80;
	private final int FLAG_LENS_MAGIC_ZOOM = 0X100;
	private final int FLAG_SUPPORT_ZIGBEEHUB = 0X1000;

	/**
	 * Each mask is 0xFFFF with one bit cleared. For example, MASK_LENS_PAN 0xFFEF | 0x11 gives
	 * 0xFFFF (supported), while 0x01 gives 0xFFEF. A value with bit 16 or higher set, including
	 * any negative value, fails every check.
	 */
	private static final int MASK_WIFI 				= 0XFFFE;
	private static final int MASK_IMAGE_FLIP_MIRROR = 0XFFFD;
	private static final int MASK_IMAGE_ROTATE 		= 0XFFFB;
	private static final int MASK_LENS_PAN 			= 0XFFEF;
	private static final int MASK_LENS_TILT 		= 0XFFDF;
	private static final int MASK_LENS_ZOOM 		= 0XFFBF;
	private static final int MASK_LENS_PATROL 		= 0XFF7F;
	private static final int MASK_LENS_MAGIC_ZOOM 	= 0XFEFF;
	private static final int MASK_SUPPORT_ZIGBEEHUB = 0XEFFF;

	public static boolean isSupportZigbeehub(int supportType){
		return  (MASK_SUPPORT_ZIGBEEHUB | supportType) == 0XFFFF;
	}

	public static boolean isSupportWifi(int supportType){
		return (MASK_WIFI | supportType) == 0XFFFF;
	}

	public static boolean isSupportImageFlipMirror(int supportType){
		return (MASK_IMAGE_FLIP_MIRROR | supportType) == 0XFFFF;
	}

	public static boolean isSupportImageRotate(int supportType){
		return (MASK_IMAGE_ROTATE | supportType) == 0XFFFF;
	}

	public static boolean isSupportPTZ(int supportType) {
		// PTZ support is decided by the pan bit alone; the tilt and zoom bits are not consulted.
		return isSupportLensPan(supportType);
	}

	public static boolean isSupportLensPan(int supportType){
		return (MASK_LENS_PAN | supportType) == 0XFFFF;
	}

	public static boolean isSupportLensTilt(int supportType){
		return (MASK_LENS_TILT | supportType) == 0XFFFF;
	}

	public static boolean isSupportLensZoom(int supportType){
		return (MASK_LENS_ZOOM | supportType) == 0XFFFF;
	}

	public static boolean isSupportLensPatrol(int supportType){
		return (MASK_LENS_PATROL | supportType) == 0XFFFF;
	}

	public static boolean isSupportMagicZoom(int supportType){
		return (MASK_LENS_MAGIC_ZOOM | supportType) == 0XFFFF;
	}

	public static boolean viaStreamSession(int cmdId) {
		// True only for command id 0x98.
		return cmdId == 0x98;
	}

	public static boolean isPtzRequest(int cmdId) {
		// Matches a fixed set of eight command ids; any other id returns false.
		return cmdId == 5 ||
				cmdId == 24 ||
				cmdId == 7 ||
				cmdId == 11 ||
				cmdId == 12 ||
				cmdId == 82 ||
				cmdId == 81 ||
				cmdId == 153;
	}
}
