/*
 * Stand-in for the Cocos2d-x engine's Java part (org.cocos2dx.lib.Cocos2dxActivity), which is not
 * part of the project. It is an androidx AppCompatActivity, builds the engine's content FrameLayout
 * with its Cocos2dxGLSurfaceView and the Cocos2dxMapViewHelper over it, and runs runOnGLThread tasks
 * on one "GL" thread of its own. It draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends AppCompatActivity {
    private static final String TAG = "Cocos2dxActivity";
    /** The engine's GL thread: JNIStub's natives are called on it. */
    static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private static Cocos2dxActivity sContext = null;

    protected FrameLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
        new Cocos2dxMapViewHelper(mFrameLayout);
    }

    public void runOnGLThread(final Runnable runnable) {
        sGLThread.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.e(TAG, "GL thread task failed", e);
            }
        });
    }
}
