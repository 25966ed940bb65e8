/*
 * An abstract base for EGL setup that keeps everything in plain Object fields, so callers such as
 * MDisplayContext need no EGL types. Subclasses fill the display, context, config and surface
 * fields in initOpenGL and manage the surface through suspend and resume. The getters expose these
 * fields, and the protected reflection helpers let subclasses read fields and call static methods
 * by name.
 */
package com.pelderex.MediaPlayer.glrender;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class MOpenGL {

	protected boolean mSuspend;

	protected Object mDisplay;
	protected Object mContext;
	protected Object mSurface;
	protected Object mCurSurf;
	protected Object mConfig;

	/**
	 * Returns a new MOpenGL14 on every call, so each caller gets its own instance.
	 */
	public static MOpenGL getIntance() {
		return new MOpenGL14();
	}

	public Object getDisplay() {
		return mDisplay;
	}
	
	public Object getContext() {
		return mContext;
	}
	
	public Object getConfig() {
		return mConfig;
	}
	
	/**
	 * Returns mCurSurf rather than mSurface; MOpenGL10 sets it to the surface last passed to
	 * makeEGLSurfaceCurrent and clears it while suspended.
	 */
	public Object getSurface() {
		return mCurSurf;
	}

	public abstract Object createEGLSurface(Object nativeWindow);

	public abstract void destroyEGLSurface(Object surface);
	
	public abstract boolean makeEGLSurfaceCurrent(Object surface);

	public abstract boolean initOpenGL(Object surfaceObject, int[] options);

	public abstract void uninitOpenGL();

	public abstract boolean suspendOpenGL();

	public abstract boolean resumeOpenGL(Object surface);
	
	public abstract Object getDisplayHandle(Object display);
	public abstract Object getContextHandle(Object context);
	public abstract Object getSurfaceHandle(Object surface);
	public abstract Object getConfigHandle(Object config);
	
	/**
	 * Each reflection helper prints the stack trace and returns null on failure, so callers must
	 * check for null instead of catching.
	 */
	protected Class findClass(String clazz) {

		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected Object getFieldValue(Class clazz, Object obj, String name) {

		try {
			Field f = clazz.getField(name);
			return f.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected Object getStaticFieldValue(Class clazz, String name) {

		try {
			Field f = clazz.getField(name);
			return f.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected Method getStaticMethod(Class clazz, String name, Class... parameterTypes) {

		try {
			Method m = clazz.getMethod(name, parameterTypes);
			return m;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A null Method, such as one getStaticMethod failed to find, returns null; invoke is called
	 * with a null receiver.
	 */
	protected Object invokeStaticMethod(Method m, Object... args) {

		if (m == null)
			return null;

		try {
			Object o = m.invoke(null, args);
			return o;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
