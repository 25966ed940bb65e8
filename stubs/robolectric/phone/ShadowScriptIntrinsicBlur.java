/*
 * Stand-in for the phone's RenderScript blur (the ScriptIntrinsicBlur kernel of the RenderScript
 * driver, which Robolectric runs as a no-op): Robolectric shadows of ScriptIntrinsicBlur and of
 * Allocation. forEach blurs the input allocation's pixels (those of the bitmap it was created from,
 * or what a blur wrote into it) into the output allocation by the radius set (0 < r <= 25, else
 * RSIllegalArgumentException): a box blur of our own, two passes over rows then columns, averaging
 * each channel over 2r+1 pixels with the edge pixels repeated. copyTo(Bitmap) copies an
 * allocation's blurred pixels into the bitmap.
 */
package phone;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    @RealObject
    private ScriptIntrinsicBlur realBlur;
    private float radius;

    @Implementation
    protected void setRadius(float r) {
        if (r <= 0 || r > 25) throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        radius = r;
    }

    @Implementation
    protected void forEach(Allocation out) {
        Allocation in = ReflectionHelpers.getField(realBlur, "mInput");
        int w = in.getType().getX(), h = in.getType().getY();
        int[] pixels = ((ShadowAllocation) Shadow.extract(in)).pixels();
        if (pixels == null) return;
        int r = Math.max(1, Math.round(radius));
        ((ShadowAllocation) Shadow.extract(out)).pixels = pass(pass(pixels, w, h, 1, w, r), h, w, w, 1, r);
    }

    /** Box-averages each of the n lines of len pixels (step apart, lines stride apart) over 2r+1 pixels. */
    static int[] pass(int[] src, int len, int n, int step, int stride, int r) {
        int[] dst = new int[src.length];
        for (int line = 0; line < n; line++) {
            for (int i = 0; i < len; i++) {
                int[] sum = new int[4];
                for (int k = i - r; k <= i + r; k++) {
                    int p = src[line * stride + Math.min(len - 1, Math.max(0, k)) * step];
                    for (int c = 0; c < 4; c++) sum[c] += (p >>> (8 * c)) & 0xff;
                }
                int v = 0;
                for (int c = 0; c < 4; c++) v |= Math.round(sum[c] / (2f * r + 1)) << (8 * c);
                dst[line * stride + i * step] = v;
            }
        }
        return dst;
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject
        private Allocation realAllocation;
        int[] pixels;

        /** What a blur wrote here, else the pixels of the bitmap the allocation was created from. */
        int[] pixels() {
            Bitmap b = ReflectionHelpers.getField(realAllocation, "mBitmap");
            if (pixels != null || b == null) return pixels;
            int[] p = new int[b.getWidth() * b.getHeight()];
            b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            return p;
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            if (pixels != null) b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        }
    }
}
