/*
 * Stand-in for Android's hardware renderer (libhwui), which fills a TextureView with what a
 * producer draws into its texture and which Robolectric does not have: a Robolectric shadow of
 * TextureView whose getBitmap() and getBitmap(Bitmap) give the view's contents at its size. Nothing
 * is decoded or drawn, so the contents are blank, or the plain colour that a producer stand-in
 * posted as its last frame (post). As a first draw would, a TextureView attached to a window gets
 * its SurfaceTexture and its SurfaceTextureListener hears onSurfaceTextureAvailable (posted), so
 * that a player can be handed a Surface.
 */
package hwui;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {
    @RealObject
    private TextureView realView;
    /** The colour of the last frame posted, 0 (blank) until one is. */
    private volatile int frame;

    /** A producer's frame reaches the view: from now on it shows that colour. */
    public static void post(TextureView view, int color) {
        ((ShadowTextureView) Shadow.extract(view)).frame = color;
    }
    private SurfaceTexture surfaceTexture;

    @Implementation
    protected Bitmap getBitmap() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        if (w <= 0 || h <= 0) return null;
        return getBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        if (bitmap != null) bitmap.eraseColor(frame);
        return bitmap;
    }

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        if (surfaceTexture != null) return;
        surfaceTexture = new SurfaceTexture(0);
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

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
