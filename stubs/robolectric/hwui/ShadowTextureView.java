/*
 * Stand-in for Android's hardware renderer (libhwui), which fills a TextureView with what a
 * producer draws into its texture and which Robolectric does not have: a Robolectric shadow of
 * TextureView whose getBitmap() gives the view's contents at its size (blank until a picture is
 * drawn, see below). As a first draw would, a TextureView attached to a window gets its
 * SurfaceTexture and its SurfaceTextureListener hears onSurfaceTextureAvailable (posted), so that a
 * player can be handed a Surface; each frame a producer posts to a Surface made from it (Robolectric's
 * Surface signals the SurfaceTexture) reaches the listener's onSurfaceTextureUpdated.
 * A picture posted to that texture (the phone's decoder stand-in, phone.ShadowHardwareMediaCodec,
 * renders its frames there) becomes the view's content, the listener hears onSurfaceTextureUpdated
 * on the main thread, and getBitmap(Bitmap) copies the content, scaled, into the bitmap it is given.
 */
package hwui;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {
    static final Map<SurfaceTexture, ShadowTextureView> views = new WeakHashMap<>();

    @RealObject
    private TextureView realView;
    private SurfaceTexture surfaceTexture;
    private int[] content;
    private int contentWidth, contentHeight;

    @Implementation
    protected Bitmap getBitmap() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        return w > 0 && h > 0 ? getBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) : null;
    }

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        if (surfaceTexture != null) return;
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setOnFrameAvailableListener(t -> {
            TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
            if (listener != null) listener.onSurfaceTextureUpdated(t);
        });
        synchronized (views) {
            views.put(surfaceTexture, this);
        }
        realView.post(() -> {
            TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
            if (listener != null) listener.onSurfaceTextureAvailable(surfaceTexture, realView.getWidth(), realView.getHeight());
        });
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Implementation
    protected boolean isAvailable() {
        return surfaceTexture != null;
    }

    /** A picture of w x h ARGB pixels drawn on the surface of texture. */
    public static void post(SurfaceTexture texture, int[] argb, int w, int h) {
        ShadowTextureView v;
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
        if (surfaceTexture == null) return null;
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

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
