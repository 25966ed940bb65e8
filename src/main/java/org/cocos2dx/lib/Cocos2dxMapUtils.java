/*
 * Static helpers used by the map views: they parse and build the "key=value;" and comma-separated
 * strings used to pass settings, turn strings into numbers with a fallback, scale bitmaps, draw a
 * text label onto a marker image, and convert zoom values between a span form and a level form. No
 * state is held, so every method works only on its arguments.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxMapUtils {

	public static final int MapType_Standard = 0;
	public static final int MapType_Satellite = 1;
	public static final int MapType_Hybrid = 2;
	public static final int MapType_SatelliteFlyover = 3;
	public static final int MapType_HybridFlyover = 4;

	public static final int UserTrackingMode_None = 0;
	public static final int UserTrackingMode_Follow = 1;
	public static final int UserTrackingMode_FollowWithHeading = 2;


	/**
	 * Returns a fixed factor of 2 whatever the device display is.
	 */
	public static float getCocos2dxScaleFactor() {
		return 2;
	}

	public static Map<String, String> pickupValueMap(String val) {
		return pickupValueMap(val, ";");
	}

	/**
	 * The separator is a regular expression, as with String.split, and only fields with exactly
	 * one "=" are kept, so "a=1;b=2;c;d=e=f" gives {a=1, b=2}. "a=" is also dropped, because split
	 * removes the trailing empty part. A repeated key keeps its last value.
	 */
	public static Map<String, String> pickupValueMap(String val, String split) {
		if (val == null || val.length() == 0)
			return Collections.emptyMap();

		// A null or empty separator falls back to ";".
		split = (split == null || split.length() == 0) ? ";" : split;

		String[] fields = val.split(split);
		if (fields == null || fields.length == 0)
			return Collections.emptyMap();

		HashMap<String, String> map = new HashMap<String, String>();
		for (String field : fields) {
			String[] kv = field.split("=");
			if (kv != null && kv.length == 2) {
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}

	public static List<String> pickupValueList(String val) {
		return pickupValueList(val, ",");
	}

	/**
	 * Empty parts inside the string are kept but trailing ones are dropped by String.split, so
	 * "a,,b,," gives [a, , b].
	 */
	public static List<String> pickupValueList(String val, String split) {
		if (val == null || val.length() == 0)
			return Collections.emptyList();

		split = (split == null || split.length() == 0) ? "," : split;
		String[] fields = val.split(split);
		if (fields == null || fields.length == 0)
			return Collections.emptyList();

		ArrayList<String> list = new ArrayList<String>(fields.length);
		for (String field : fields) {
			list.add(field);
		}
		return list;
	}

	/**
	 * Produces key=value pairs joined by ";", the format pickupValueMap reads back, in the map's
	 * own iteration order; a null value is written as "null".
	 */
	public static String encodeValueString(Map<String, String> map) {
		if (map == null || map.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		for (String key : map.keySet()) {
			String val = map.get(key);
			// The builder is empty only before the first pair, so every later pair gets a
			// separator in front of it.
			if (sb.length() >= 1)
				sb.append(";");
			sb.append(key).append("=").append(val);
		}
		return sb.toString();
	}

	/**
	 * Any parse failure yields defVal, including the NullPointerException a null argument raises;
	 * for example "abc" with defVal 0.5 returns 0.5.
	 */
	public static double toDoubleFromString(String val, double defVal) {
		try {
			return Double.valueOf(val);
		} catch (Exception e) {

		}
		return defVal;
	}

	/**
	 * Decimals are not accepted, so "1.5" returns defVal just as null or "abc" do.
	 */
	public static int toIntFromString(String val, int defVal) {
		try {
			return Integer.valueOf(val);
		} catch (Exception e) {

		}
		return defVal;
	}

	/**
	 * Scales the whole bitmap by the given factors with filtering, e.g. 100x50 with 2 and 0.5
	 * gives 200x25. The source is returned only when createBitmap gives null.
	 */
	public static Bitmap bitmapZoomByScale(Bitmap bitmap, float scaleWidth, float scaleHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap cacheBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		if (cacheBitmap != null)
			return cacheBitmap;

		return bitmap;
	}

	public static Bitmap renderTextToBitmap(Bitmap image, String textLabel, double scaleToWhole) {
		// A null image or label returns the input as it is, with nothing drawn.
		if (image == null || textLabel == null) {
			return image;
		}
		Bitmap.Config bitmapConfig = image.getConfig();
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		int width = image.getWidth();
		int height = image.getHeight();
		// Drawing goes into a mutable copy, so the caller's bitmap is not changed by the canvas.
		image = image.copy(bitmapConfig, true);
		Canvas canvas = new Canvas(image);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
        // Text size is 12 times scaleToWhole, truncated to an int; a scale of 1.5 gives 18.
        paint.setTextSize((int) (12 * scaleToWhole));
		paint.setDither(true); //防抖动
		paint.setFilterBitmap(true);//过滤一下 

		Rect bounds = new Rect();
		paint.getTextBounds(textLabel, 0, textLabel.length(), bounds);

		// x centres the text width. bounds.top is negative above the baseline, so with height 40
		// and top -10 the baseline lands at 25, which places the glyphs roughly in the vertical
		// middle.
		canvas.drawText(textLabel, (width - bounds.right) / 2f, (height - bounds.top) / 2f, paint);

		return image;
	}

    /**
     * The smaller span picks the fixed levels 20 and 19 for the two tightest ranges. Otherwise the
     * level is 3 + log2(102.4 / latSpan), so latSpan 0.1 gives 3 + 10 = 13.
     */
    public static float convMapZoomLevelSToA(double latSpan, double lngSpan) {
        double span = Math.min(latSpan, lngSpan);
        if (span <= 0.002) {
            return 20;
        }
        if (span <= 0.0035) {
            return 19;
        }
        return (float) (3.0 + Math.log(102.4 / latSpan) / Math.log(2));
    }

    /**
     * Up to level 18 the span is 0.00375 * 2^(18 - zoom), so 13 gives 0.12; above that the fixed
     * spans 0.003 and 0.002 are returned.
     */
    public static double convMapZoomLevelAtoS(float zoom) {
        if (zoom <= 18) {
            return 0.00375 * Math.pow(2, 18 - zoom);
        }
        if (zoom <= 19) {
            return 0.003;
        }
        return 0.002;
    }

	public static int convMapTypeAToS(int mapType) {
		if (mapType == MapType_Satellite) {
			return MapType_Standard;
		}
		return MapType_Satellite;
	}

	public static int convMapTypeSToA(int mapType) {
		if (mapType == MapType_Standard) {
			return MapType_Satellite;
		}
		return MapType_Hybrid;
	}
}
