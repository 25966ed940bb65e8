/*
 * Stand-in for the GPU texture behind android.view.TextureView, which Robolectric does not draw:
 * when a TextureView is attached to a window, it gets a SurfaceTexture of its own and its
 * SurfaceTextureListener hears onSurfaceTextureAvailable (posted, as a first draw would), so that
 * a player can be handed a Surface. Nothing is drawn into it, so no frame updates follow.
 */
package standin.open;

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
    TextureView texture;
    SurfaceTexture surfaceTexture;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, texture).onAttachedToWindow();
        if (surfaceTexture != null) return;
        surfaceTexture = new SurfaceTexture(0);
        texture.post(() -> {
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            if (listener != null) listener.onSurfaceTextureAvailable(surfaceTexture, texture.getWidth(), texture.getHeight());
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
