/*
 * Stand-in for Android's hardware renderer (libhwui), which fills a TextureView with what a
 * producer draws into its texture and which Robolectric does not have: a Robolectric shadow of
 * TextureView whose getBitmap() gives the view's contents at its size. Nothing is decoded or drawn,
 * so the bitmap is blank.
 */
package hwui;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {
    @RealObject
    private TextureView realView;

    @Implementation
    protected Bitmap getBitmap() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        return w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
    }
}
