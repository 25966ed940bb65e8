/*
 * Stand-in for Android's hardware renderer (libhwui), which fills a TextureView with what a
 * producer draws into its texture and which Robolectric does not have: a Robolectric shadow of
 * TextureView whose getBitmap() gives the view's contents at its size. Nothing is decoded or drawn,
 * so the bitmap is blank. Once a listener is set, the view's SurfaceTexture becomes available (as
 * on the first draw), and each frame a producer posts to a Surface made from it (Robolectric's
 * Surface signals the SurfaceTexture) reaches the listener's onSurfaceTextureUpdated;
 * getBitmap(Bitmap) gives that frame, blank, in the bitmap it is handed.
 */
package hwui;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {
    @RealObject
    private TextureView realView;
    private SurfaceTexture texture;

    @Implementation
    protected Bitmap getBitmap() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        return w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        return texture == null ? null : bitmap;
    }

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(realView, "mListener", listener);
        if (listener == null || texture != null) return;
        texture = new SurfaceTexture(false);
        ReflectionHelpers.setField(realView, "mSurface", texture);
        texture.setOnFrameAvailableListener(t -> listener.onSurfaceTextureUpdated(t));
        listener.onSurfaceTextureAvailable(texture, Math.max(realView.getWidth(), 1), Math.max(realView.getHeight(), 1));
    }
}
