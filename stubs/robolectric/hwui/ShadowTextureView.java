/*
 * Stand-in for Android's hardware renderer (libhwui), which fills a TextureView with what a
 * producer draws into its texture and which Robolectric does not have: a Robolectric shadow of
 * TextureView whose getBitmap() gives the view's contents at its size. Nothing is decoded or drawn,
 * so the bitmap is blank. As a first draw would, a TextureView attached to a window gets its
 * SurfaceTexture and its SurfaceTextureListener hears onSurfaceTextureAvailable (posted), so that a
 * player can be handed a Surface.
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

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {
    @RealObject
    private TextureView realView;
    private SurfaceTexture surfaceTexture;

    @Implementation
    protected Bitmap getBitmap() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        return w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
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
