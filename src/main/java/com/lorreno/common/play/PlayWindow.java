/*
 * Pairs one native player, created when the window is built, with a TextureView and keeps the two
 * in step: each surface change is forwarded to the player, and zoom and pan gestures are applied
 * to the view as scale and translation. Every wrapper reads the handle field at call time, so
 * setHandle redirects all later calls, the surface callbacks included, to another player.
 * Tear-down is uninit to free the native player and then releaseSubView to take the view out of
 * its parent; uninitPlayWindow does both in that order.
 */
package com.lorreno.common.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.opensdk.NativeLibLoader;

/**
 * One player of the SDK's native player library, drawing into a TextureView that it adds to the
 * views it is given (the first child it adds is the one the caller reads back). Every call after
 * the constructor goes to the native player by its handle; results come back through the
 * IPlayListener set on it, with the context of the PlayerParam JSON played.
 */
public class PlayWindow {
    /**
     * Native player handle; it is 0 after uninit, which is what lets uninit skip a second destroy.
     */
    private long handle;
    private final TextureView textureView;
    private final ViewGroup parent;
    /**
     * Accumulated zoom factor; 1 is unzoomed, and panning is reported as allowed only above 1.
     */
    private float scale = 1f;
    /**
     * Accumulated pan in half-view units, summed over gesture steps and turned into pixels in
     * onTranslating.
     */
    private float translateX;
    private float translateY;

    static {
        // The static natives need the library loaded before any instance is built, so it loads
        // with the class.
        NativeLibLoader.load();
    }

    public PlayWindow(Context context, ViewGroup views, boolean isUseSurfaceView) {
        parent = views;
        textureView = new TextureView(context);
        // Added filling the parent, so the surface takes the parent's full size.
        views.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handle = createPlayer();
        // Each callback reads the handle at that moment, so the surface follows a later setHandle.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setSurfaceView(textureView, width, height, handle);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                setSurfaceView(textureView, width, height, handle);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Detaches the surface from the player; returning true lets the TextureView
                // release the SurfaceTexture itself.
                setSurfaceView(null, 0, 0, handle);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Hands the view over at once with size 0, before any surface exists; the real size
        // arrives with onSurfaceTextureAvailable.
        setSurfaceView(textureView, 0, 0, handle);
    }

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setListener(IPlayListener listener) {
        setPlayerListener(listener, handle);
    }

    /** The callback that the player hands the decoded audio to; null for none. */
    public void setMyAudioCallback(Object callback) {
        setAudioCallback(callback, handle);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        textureView.setOnTouchListener(listener);
    }

    public int play(String params) {
        return play(params, handle);
    }

    public void playAsync(String params) {
        playAsync(params, handle);
    }

    public int stop() {
        return stop(handle);
    }

    public void stopAsync() {
        stopAsync(false, handle);
    }

    public void stopAsyncEx(boolean keepLastFrame) {
        stopAsync(keepLastFrame, handle);
    }

    public int pause() {
        return pause(handle);
    }

    /**
     * Calls the same synchronous native pause as pause(), only without passing its result on.
     */
    public void pauseAsync() {
        pause(handle);
    }

    public int resume() {
        return resume(handle);
    }

    public void resumeAsync() {
        resume(handle);
    }

    public int seek(long seconds) {
        return seek(seconds, handle);
    }

    public void seekAsync(long seconds) {
        seek(seconds, handle);
    }

    public void setPlaySpeed(int speed) {
        setPlaySpeed(speed, handle);
    }

    public int playAudio() {
        return playAudio(handle);
    }

    public int stopAudio() {
        return stopAudio(handle);
    }

    public int snapPic(String filePath) {
        return snapPic(filePath, handle);
    }

    public int startRecord(String filePath, int recordType, long spaceRemain) {
        return startRecord(filePath, recordType, spaceRemain, handle);
    }

    public int stopRecord() {
        return stopRecord(handle);
    }

    public boolean isRecording() {
        return isRecording(handle);
    }

    public void setStreamCallback(int streamType) {
        setStreamCallback(streamType, handle);
    }

    public boolean setSEnhanceMode(int mode) {
        return setSEnhanceMode(mode, handle);
    }

    /**
     * Uses the handle passed in, not the window's own handle field.
     */
    public void setCleanScreenColor(int r, int g, int b, int a, long handle) {
        cleanScreen(r, g, b, a, handle);
    }

    public void showPlayRander() {
        textureView.setVisibility(View.VISIBLE);
    }

    public void hidePlayRander() {
        textureView.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets both the stored zoom and pan and the view's transform, so the next gesture starts
     * unzoomed.
     */
    public void setIdentity() {
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        textureView.setScaleX(1f);
        textureView.setScaleY(1f);
        textureView.setTranslationX(0f);
        textureView.setTranslationY(0f);
    }

    public void onEZoomBegin() {
    }

    /**
     * Multiplies because each gesture step gives a factor against the last one: steps of 1.5 then
     * 2 give scale 3.
     */
    public void onEZooming(float scale) {
        this.scale *= scale;
        textureView.setScaleX(this.scale);
        textureView.setScaleY(this.scale);
    }

    public void onEZoomEnd() {
    }

    public boolean onTranslateBegin() {
        return scale > 1f;
    }

    /**
     * Sums are turned into pixels: translateX 0.5 on a 1000-pixel-wide view shifts it by 250
     * pixels; y is negated, so a positive translateY moves the view up.
     */
    public void onTranslating(float x, float y) {
        translateX += x;
        translateY += y;
        textureView.setTranslationX(translateX * textureView.getWidth() / 2);
        textureView.setTranslationY(-translateY * textureView.getHeight() / 2);
    }

    public boolean onTranslateEnd() {
        return scale > 1f;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public int getSurfaceWidth() {
        return textureView.getWidth();
    }

    public int getSurfaceHeight() {
        return textureView.getHeight();
    }

    public void releaseSubView() {
        parent.removeView(textureView);
    }

    /**
     * The guard makes a second call do nothing.
     */
    public void uninit() {
        if (handle != 0) {
            destroyPlayer(handle);
            handle = 0;
        }
    }

    /**
     * The player is freed before its view is removed.
     */
    public void uninitPlayWindow() {
        uninit();
        releaseSubView();
    }

    private static native long createPlayer();
    private static native void destroyPlayer(long handle);
    private static native void setSurfaceView(Object view, int width, int height, long handle);
    private static native void setPlayerListener(Object listener, long handle);
    private static native int play(String params, long handle);
    private static native void playAsync(String params, long handle);
    private static native void setAudioCallback(Object callback, long handle);
    private static native int stop(long handle);
    private static native void stopAsync(boolean keepLastFrame, long handle);
    private static native int pause(long handle);
    private static native int resume(long handle);
    private static native int seek(long seconds, long handle);
    private static native void setPlaySpeed(int speed, long handle);
    private static native int playAudio(long handle);
    private static native int stopAudio(long handle);
    private static native int snapPic(String filePath, long handle);
    private static native int startRecord(String filePath, int recordType, long spaceRemain, long handle);
    private static native int stopRecord(long handle);
    private static native boolean isRecording(long handle);
    private static native void setStreamCallback(int streamType, long handle);
    private static native boolean setSEnhanceMode(int mode, long handle);
    private static native void cleanScreen(int r, int g, int b, int a, long handle);
}
