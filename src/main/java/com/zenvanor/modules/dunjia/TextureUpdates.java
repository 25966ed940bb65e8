/*
 * Forwards each SurfaceTexture frame update to the Listener in the package-visible field, when one
 * is set; availability and size changes are ignored.
 */
package com.zenvanor.modules.dunjia;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Watches a player's TextureView and tells the listener each time a rendered frame updates its
 * texture.
 */
public class TextureUpdates implements TextureView.SurfaceTextureListener {
    public interface Listener {
        void onTextureUpdated(SurfaceTexture texture);
    }

    Listener listener;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // True lets the system release the texture itself once it is destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Read once into a local so the null check and the call see the same listener.
        Listener l = listener;
        if (l != null) l.onTextureUpdated(surface);
    }
}
