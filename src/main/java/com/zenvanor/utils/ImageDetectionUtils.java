/*
 * Estimates image brightness from five sampled pixels, the centre and the four quarter points, and
 * treats an image as real only when that average exceeds a threshold, 30 by default. A null
 * bitmap, an empty size or any thrown error yields -1, which fails every threshold of -1 or
 * higher.
 */
package com.zenvanor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

/**
 * 通过图片亮度检测，判断是否为真实图片
 * <p>
 * 提供静态方法：
 * isRealImage(Bitmap) - 基于平均亮度判断
 * getAverageBrightness(Bitmap) - 获取图片平均亮度值
 */
public class ImageDetectionUtils {
    private static final String TAG = "ImageDetectionUtils";

    // 默认亮度判定阈值（不高于此值视为非真实图片）
    private static final int DEFAULT_BRIGHTNESS_THRESHOLD = 30;

    /**
     * 判断是否为真实图片（基于亮度阈值）
     *
     * @param bitmap 图片
     * @return true 表示判定为真实图片，false 表示疑似遮挡/空白图片
     */
    public static boolean isRealImage(Bitmap bitmap) {
        return isRealImage(bitmap, DEFAULT_BRIGHTNESS_THRESHOLD);
    }

    /**
     * 判断是否为真实图片（基于自定义亮度阈值）
     *
     * @param bitmap              图片
     * @param brightnessThreshold 亮度阈值
     * @return true 表示判定为真实图片，false 表示疑似遮挡/空白图片
     */
    public static boolean isRealImage(Bitmap bitmap, int brightnessThreshold) {
        int brightness = getAverageBrightness(bitmap);
        // Strictly greater, so a brightness of exactly 30 counts as not real under the default
        // threshold.
        return brightness > brightnessThreshold;
    }

    /**
     * 获取图片平均亮度值
     *
     * @param bitmap 图片
     * @return 亮度值 [0-255]，解析失败返回 -1
     */
    public static int getAverageBrightness(Bitmap bitmap) {
        if (bitmap == null) return -1;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width <= 0 || height <= 0) return -1;

            int[] samples = new int[5];
            // Integer division picks the pixel coordinates. For a 4x4 bitmap the samples are
            // (2,2), (1,1), (3,1), (1,3) and (3,3), all within bounds.
            samples[0] = bitmap.getPixel(width / 2, height / 2);     // 中心
            samples[1] = bitmap.getPixel(width / 4, height / 4);     // 左上
            samples[2] = bitmap.getPixel(3 * width / 4, height / 4); // 右上
            samples[3] = bitmap.getPixel(width / 4, 3 * height / 4); // 左下
            samples[4] = bitmap.getPixel(3 * width / 4, 3 * height / 4); // 右下

            int totalBrightness = 0;
            for (int pixel : samples) {
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // ITU BT.601 标准亮度计算
                totalBrightness += (int) (red * 0.299 + green * 0.587 + blue * 0.114);
            }
            // Integer division truncates the average, so a total of 152 gives 30, which the
            // default threshold rejects.
            return totalBrightness / samples.length;
        } catch (Throwable e) {
            // Because Throwable is caught, errors such as the IllegalStateException from getPixel
            // on a recycled bitmap also map to -1.
            Log.w(TAG, "获取亮度异常", e);
            return -1;
        }
    }
}
