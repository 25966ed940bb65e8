/*
 * Implements MOpenGL with the javax.microedition EGL10 API for a SurfaceHolder target. initOpenGL
 * walks the EGL setup in order: default display, eglInitialize, a config choice, a client version
 * 2 context, a window surface built from the holder, and making that surface current.
 * suspendOpenGL and resumeOpenGL destroy and recreate only the window surface and keep the display
 * and context, with mSuspend blocking a repeated suspend or a resume without a suspend.
 * uninitOpenGL tears everything down, and the handle getters read a named field out of the
 * platform's EGL wrapper objects by reflection.
 */
package com.pelderex.MediaPlayer.glrender;

import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MOpenGL10 extends MOpenGL {

	/**
	 * Class names of the platform EGL wrapper objects; each handle getter loads one of these and
	 * reads its handle field.
	 */
	private final static String EGLDISPLAY = "com.google.android.gles_jni.EGLDisplayImpl";
	private final static String EGLSURFACE = "com.google.android.gles_jni.EGLSurfaceImpl";
	private final static String EGLCONTEXT = "com.google.android.gles_jni.EGLContextImpl";
	private final static String EGLCONFIG = "com.google.android.gles_jni.EGLConfigImpl";

	private EGL10 mEGL;

	MOpenGL10() {
		// Do nothing
	}

	@Override
	public boolean initOpenGL(Object surfaceObject, int[] capability) {

		// Only a SurfaceHolder with a valid surface is accepted; any other object returns false
		// before EGL is touched.
		if (surfaceObject == null || !(surfaceObject instanceof SurfaceHolder)) {
			return false;
		}
		
		SurfaceHolder sh = (SurfaceHolder)surfaceObject;
		if(!sh.getSurface().isValid())
		{
			return false;
		}

		mEGL = (EGL10) EGLContext.getEGL();

		mDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		// version receives the EGL major and minor numbers and is not used afterwards.
		boolean bOk = mEGL.eglInitialize((EGLDisplay) mDisplay, version);

		if (!bOk) {
			Log.e("MOpenGL10", "failed to eglInitialize");
			return bOk;
		}

		// Specify a configuration for our OpenGL session

		int[] configAttribs = {
				EGL10.EGL_RED_SIZE, 8, 
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_DEPTH_SIZE, 24,
				EGL10.EGL_SAMPLE_BUFFERS, 1,
				EGL10.EGL_SAMPLES, 2,
				EGL10.EGL_NONE };

		// Asks for a single config with 8-bit RGBA, a 24-bit depth buffer and 2-sample
		// multisampling; a call that succeeds but matches nothing still counts as a failure below.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfig = new int[1];

		bOk = mEGL.eglChooseConfig((EGLDisplay) mDisplay, configAttribs,
				configs, 1, numConfig);

		if (!bOk || numConfig[0] < 1) {
			Log.e("MOpenGL10", "failed to eglChooseConfig");
			return false;
		}

		mConfig = configs[0];

		// Select the client API for our OpenGL context
		
		int[] contextAttribs = { 
			0x3098, 2, // EGL_CONTEXT_CLIENT_VERSION
			EGL10.EGL_NONE
		};
		
		mContext = mEGL.eglCreateContext((EGLDisplay) mDisplay,
				(EGLConfig) mConfig,  EGL10.EGL_NO_CONTEXT, contextAttribs);
		
		// Each later failure returns false and leaves the objects created so far in their fields,
		// so uninitOpenGL can still release them.
		if(mContext == EGL10.EGL_NO_CONTEXT)
		{
			Log.e("MOpenGL10", "failed to create context");
			return false;
		}
		
		mSurface = createEGLSurface(surfaceObject);

		if (mSurface == null) {
			Log.e("MOpenGL10", "failed to create egl surface");
			return false;
		}
		
		// makeEGLSurfaceCurrent also records the surface in mCurSurf, which getSurface returns.
		bOk = makeEGLSurfaceCurrent(mSurface);

		if (!bOk) {
			Log.e("MOpenGL10", "failed to make current surface");
			return false;
		}

		mSuspend = false;		
		
		return bOk;
	}

	/**
	 * Unbinds the context first so that neither the surface nor the context is current when
	 * destroyed, then eglTerminate releases the display.
	 */
	@Override
	public void uninitOpenGL() {

		// Release the current context

		mEGL.eglMakeCurrent((EGLDisplay) mDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		if (mSurface != null) {
			destroyEGLSurface(mSurface);
			mSurface = null;
		}

		if (mContext != null) {
			mEGL.eglDestroyContext((EGLDisplay) mDisplay, (EGLContext) mContext);
			mContext = null;

		}

		mEGL.eglTerminate((EGLDisplay) mDisplay);

	}

	@Override
	public boolean suspendOpenGL() {

		// A second suspend returns false without touching EGL.
		if (mSuspend) {
			return false;
		}
		
		// The context is only unbound here, not destroyed, so resume needs nothing more than a new
		// window surface.
		mEGL.eglMakeCurrent((EGLDisplay) mDisplay, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		// Cleared so that getSurface reports no surface while suspended.
		mCurSurf = null;

		destroyEGLSurface(mSurface);
		mSurface = null;

		mSuspend = true;
		return true;
	}

	@Override
	public boolean resumeOpenGL(Object holderOrSurface) {

		// Works only after a successful suspend; otherwise the current surface is left as it is.
		if (!mSuspend) {
			return false;
		}

		if (holderOrSurface == null || !(holderOrSurface instanceof SurfaceHolder)) {
			return false;
		}
		
		SurfaceHolder sh = (SurfaceHolder)holderOrSurface;
		if(!sh.getSurface().isValid())
		{
			return false;
		}

		mSurface = createEGLSurface(holderOrSurface);
		
		if (mSurface == null) {
			Log.e("MOpenGL10", "failed to create egl surface");
			return false;
		}
		
		// On failure the new surface is destroyed and both surface fields are cleared, so mSuspend
		// stays true and resume can be retried.
		if (!makeEGLSurfaceCurrent(mSurface)) {
			Log.e("MOpenGL10", "failed to make current surface");
			destroyEGLSurface(mSurface);
			mSurface = null;
			mCurSurf = null;
			return false;
		}
		
		mSuspend = false;		

		return true;
	}

	public Object createEGLSurface(Object surface) {
		
		if(surface == null || !(surface instanceof SurfaceHolder))
		{
			return null;
		}
		
		SurfaceHolder sh = (SurfaceHolder)surface;
		if(!sh.getSurface().isValid())
		{
			return null;
		} 		
		else
		{
			// The SurfaceHolder itself is passed as the native window, which EGL10 on Android
			// accepts; EGL_NO_SURFACE is turned into null so callers test only one value.
			EGLSurface eglSurf = mEGL.eglCreateWindowSurface((EGLDisplay) mDisplay, (EGLConfig) mConfig, surface, null);
			if(eglSurf==EGL10.EGL_NO_SURFACE)
			{
				return null;
			}
			else
			{
				return eglSurf;
			}
		}

	}
	
	public void destroyEGLSurface(Object surface) {
		mEGL.eglDestroySurface((EGLDisplay) mDisplay, (EGLSurface)surface);
	}
	
	@Override
	public boolean makeEGLSurfaceCurrent(Object surface) {
		
		// mCurSurf is set before the call, so it holds the surface even if eglMakeCurrent fails.
		mCurSurf = surface;
		return mEGL.eglMakeCurrent((EGLDisplay) mDisplay, (EGLSurface)surface, (EGLSurface)surface,
				(EGLContext) mContext);
		
	}

	/**
	 * getFieldValue already catches its own exceptions and returns null, so this returns null when
	 * the class or field cannot be resolved.
	 */
	private Object getObjectHandle(Class clazz, Object obj, String name) {

		try {
			Object mEglObj = getFieldValue(clazz, obj, name);
			return mEglObj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Object getDisplayHandle(Object display) {

		return getObjectHandle(findClass(EGLDISPLAY), display, "mEGLDisplay");
	}

	@Override
	public Object getContextHandle(Object context) {

		return getObjectHandle(findClass(EGLCONTEXT), context, "mEGLContext");
	}

	@Override
	public Object getSurfaceHandle(Object surface) {

		return getObjectHandle(findClass(EGLSURFACE), surface, "mEGLSurface");
	}

	@Override
	public Object getConfigHandle(Object config) {

		return getObjectHandle(findClass(EGLCONFIG), config, "mEGLConfig");
	}
}
