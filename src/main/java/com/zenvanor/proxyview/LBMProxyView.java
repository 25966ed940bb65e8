/*
 * Base class for proxy views addressed by a string view id, whose sync_ methods subclasses
 * implement. It offers two helpers: placing a view at absolute pixel coordinates inside a
 * FrameLayout, and capturing a view as JPEG bytes.
 */
package com.zenvanor.proxyview;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public abstract class LBMProxyView {

    /**
     * 设置绝对位置（使用绝对位置）
     *
     * @param view   要更改大小和位置的 view
     * @param x
     * @param y
     * @param width
     * @param height
     */
    protected void _setViewAbsolutePosition(View view, double x, double y, double width, double height) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        FrameLayout.LayoutParams frameLayoutParams;
        if (layoutParams == null) {
            // 如果布局参数不存在，则创建默认布局参数
            frameLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            // 如果布局参数存在，则强制转换为FrameLayout.LayoutParams
            frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
        }

        // Doubles are truncated toward zero, so x=10.9 gives leftMargin 10, and a width of -1.5
        // becomes -1, which LayoutParams reads as MATCH_PARENT.
        frameLayoutParams.leftMargin = (int) x;
        frameLayoutParams.topMargin = (int) y;
        frameLayoutParams.width = (int) width;
        frameLayoutParams.height = (int) height;

        // Top-left gravity makes the margins act as offsets from the parent's top-left corner.
        frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        view.setLayoutParams(frameLayoutParams);
    }

    /**
     * 获取 view 的截图
     *
     * @param view       提供生成的view
     * @param compressed 最大的压缩质量 can range from 0 (smallest size) to 100 (largest).默认是70
     * @return 返回一个字节数组，就是一个JPEG格式的buffer
     */
    protected byte[] getViewSnapshotBytes(View view, int compressed) {
        if (view != null) {
            // Only -1 selects quality 70; any other value goes to Bitmap.compress unchanged.
            if (compressed == -1) compressed = 70;  // 默认是 70

            // Builds the view's drawing cache, and the snapshot is taken from that cached bitmap.
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressed, bos);
                return bos.toByteArray();
            }

        }
        // Null is returned for a null view or when no cached bitmap is available.
        return null;
    }

    public abstract void sync_onViewDestroy(String viewId);

    public abstract void sync_setViewVisible(String viewId, boolean visibility);

    public abstract void sync_setViewFrame(String viewId, double x, double y, double width, double height);

    public abstract Object[] sync_getViewSnapshot(String viewId);
}
