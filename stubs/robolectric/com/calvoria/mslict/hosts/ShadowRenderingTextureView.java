/*
 * Stand-in for the phone's renderer behind android.view.TextureView, which Robolectric does not
 * draw: once a listener is set on an attached view, its SurfaceTexture becomes available; each
 * frame that a producer posts to a Surface made from it (Robolectric's Surface signals the
 * SurfaceTexture) reaches the listener's onSurfaceTextureUpdated on the main looper; getBitmap
 * gives the frame as it is, blank, since nothing is rendered.
 */
package com.calvoria.mslict.hosts;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class ShadowRenderingTextureView extends ShadowTextureView {
    @RealObject
    TextureView view;
    private SurfaceTexture texture;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        ReflectionHelpers.setField(view, "mListener", listener);
        if (listener == null || texture != null) return;
        texture = new SurfaceTexture(false);
        ReflectionHelpers.setField(view, "mSurface", texture);
        texture.setOnFrameAvailableListener(t -> listener.onSurfaceTextureUpdated(t));
        listener.onSurfaceTextureAvailable(texture, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        return texture == null ? null : bitmap;
    }
}
