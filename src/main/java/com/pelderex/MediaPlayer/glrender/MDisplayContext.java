/*
 * Pairs an output rectangle with a drawing surface and, optionally, with an OpenGL instance whose
 * EGL display, context, surface and config it caches. newInstance builds the context without
 * OpenGL. createEGL, suspend, resume and destroyEGL drive the MOpenGL instance, and get4Components
 * re-reads its four handles after creation or resume so the cached copies track the current
 * surface.
 */
package com.pelderex.MediaPlayer.glrender;

import android.util.Log;
import android.view.SurfaceHolder;

public final class MDisplayContext {

	private MOpenGL mOpenGL;
	private boolean bUseOpenGL;

	private Object mHolderOrSurface;
	private MRect mFrameOutputRect;

	private Object mEglCtx,mEglSur;
	private Object mEglDpy,mEglCfg;
	
	/**
	 * Returns null when the rectangle is missing. The second argument must be a SurfaceHolder with
	 * a valid surface: any other type fails the cast, and an invalid surface throws a
	 * RuntimeException. The holder's Surface, not the holder, is stored.
	 */
	public static MDisplayContext newInstance(MRect outputRect, Object holderOrSurface) {
		
		if (outputRect == null)
			return null;
		
		SurfaceHolder sh = (SurfaceHolder) holderOrSurface;
		if(!sh.getSurface().isValid())
		{
			throw new RuntimeException("SurfaceHolder is invalid!!!");
		}
		
		MDisplayContext dc = new MDisplayContext();
		dc.mFrameOutputRect = outputRect;
		dc.mHolderOrSurface = sh.getSurface();
		dc.bUseOpenGL = false;
		
		return dc;
	}

	public int getWidth() {
		if (mFrameOutputRect == null)
			return 0;

		// Width is right minus left and height is bottom minus top, so left 10 and right 330 give
		// 320.
		return (mFrameOutputRect.right - mFrameOutputRect.left);
	}
	
	public int getHeight() {
		if (mFrameOutputRect == null)
			return 0;

		return (mFrameOutputRect.bottom - mFrameOutputRect.top);
	}

	public boolean isUseOpenGL() {
		return bUseOpenGL;
	}
	
	private MDisplayContext() {

	}
	
	private int createEGL(Object surface) {

		// Only a freshly created OpenGL instance counts as success
		boolean bOk = false;

		if (mOpenGL == null) {
			mOpenGL = MOpenGL.getIntance();
									
			bOk = mOpenGL.initOpenGL(surface,null);
		}
		
		// The handles are cached even when initialization fails.
		get4Components();

		if (bOk == false) {
			Log.e("MDisplayContext", "createEgl MOpenGL initOpenGL failed");
			bUseOpenGL = false;
			return -1;
		}

		bUseOpenGL = true;
		return 0;
	}
	
	private void destroyEGL() {

		if (mOpenGL != null) {
			mOpenGL.uninitOpenGL();
			mOpenGL = null;
		}

	}
	
	private void suspend() {

		if (mOpenGL != null) {
			mOpenGL.suspendOpenGL();
		}
	}
	
	private void resume(Object surface) {

		if (mOpenGL != null) {
			mOpenGL.resumeOpenGL(surface);
		}
		
		get4Components();
	}
	
	private void get4Components() {
		
		if(mOpenGL != null)
		{			
			mEglCtx = mOpenGL.getContext();
			mEglDpy = mOpenGL.getDisplay();
			mEglSur = mOpenGL.getSurface();
			mEglCfg = mOpenGL.getConfig();
		}
		
	}

}
