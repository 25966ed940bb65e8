/*
 * Stand-in for the phone's hardware renderer behind android.view.TextureView (Robolectric draws no
 * TextureView): once the view is attached it has a SurfaceTexture, as after its first hardware draw;
 * a picture posted to that texture (ShadowHardwareMediaCodec renders decoded frames there) is kept as
 * the view's content, the listener hears onSurfaceTextureUpdated on the main thread, and getBitmap
 * copies the content, scaled, into the bitmap it is given.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

@Implements(TextureView.class)
public class ShadowRenderedTextureView extends ShadowTextureView {
    static final Map<SurfaceTexture, ShadowRenderedTextureView> views = new WeakHashMap<>();

    @RealObject
    TextureView realView;
    private int[] content;
    private int contentWidth, contentHeight;

    @Resetter
    public static void reset() {
        views.clear();
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        synchronized (views) {
            SurfaceTexture st = ReflectionHelpers.getField(realView, "mSurface");
            if (st == null && realView.isAttachedToWindow()) {
                st = new SurfaceTexture(false);
                ReflectionHelpers.setField(realView, "mSurface", st);
                views.put(st, this);
                SurfaceTexture available = st;
                realView.post(() -> {
                    TextureView.SurfaceTextureListener l = realView.getSurfaceTextureListener();
                    if (l != null) l.onSurfaceTextureAvailable(available, realView.getWidth(), realView.getHeight());
                });
            }
            return st;
        }
    }

    /** A picture of w x h ARGB pixels drawn on the surface of texture. */
    static void post(SurfaceTexture texture, int[] argb, int w, int h) {
        ShadowRenderedTextureView v;
        synchronized (views) {
            v = views.get(texture);
        }
        if (v == null) return;
        synchronized (v) {
            v.content = argb;
            v.contentWidth = w;
            v.contentHeight = h;
        }
        v.realView.post(() -> {
            TextureView.SurfaceTextureListener l = v.realView.getSurfaceTextureListener();
            if (l != null) l.onSurfaceTextureUpdated(texture);
        });
    }

    @Implementation
    protected synchronized Bitmap getBitmap(Bitmap bitmap) {
        if (content == null) return bitmap;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int[] scaled = new int[bw * bh];
        for (int y = 0; y < bh; y++) {
            for (int x = 0; x < bw; x++) {
                scaled[y * bw + x] = content[(y * contentHeight / bh) * contentWidth + x * contentWidth / bw];
            }
        }
        bitmap.setPixels(scaled, 0, bw, 0, 0, bw, bh);
        return bitmap;
    }
}
