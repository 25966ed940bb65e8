/*
 * Wraps the Android EGL14 API, reached only through reflection helpers, to set up, suspend, resume
 * and tear down an OpenGL ES rendering target on an android.view.Surface. initOpenGL runs the
 * setup chain in order: get the display, initialize it, choose a config, create a context, create
 * a window surface and make it current. Every step reads and writes the shared fields mDisplay,
 * mConfig, mContext, mSurface and mCurSurf, so later steps depend on what earlier ones stored.
 * suspendOpenGL and resumeOpenGL swap only the window surface and keep the display, config and
 * context, while uninitOpenGL releases everything and terminates the display.
 */
package com.pelderex.MediaPlayer.glrender;

import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class MOpenGL14 extends MOpenGL
{

    /**
     * Fully qualified EGL14 class names, resolved at run time by findClass so that the code never
     * refers to these types directly.
     */
    private static final String EGLDISPLAY = "android.opengl.EGLDisplay";
    private static final String EGLCONTEXT = "android.opengl.EGLContext";
    private static final String EGLSURFACE = "android.opengl.EGLSurface";
    private static final String EGLCONFIG = "android.opengl.EGLConfig";
    private static final String EGL14 = "android.opengl.EGL14";

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    MOpenGL14()
    {

    }

    /**
     * Returns false as soon as any setup step fails, leaving fields already set by earlier steps
     * in place. The first pass chooses a config without an explicit renderable type. If binding
     * the surface fails, the surface and context are destroyed and the chain is repeated with a
     * config that also requires the OpenGL ES 2 bit.
     */
    @Override public boolean initOpenGL(Object surface, int[] attrs)
    {
        // The instanceof test also rejects null; isValid rejects a Surface whose underlying buffer
        // queue has already been released.
        if (surface == null || !(surface instanceof Surface) || !((Surface) surface)
                .isValid())
        {
            return false;
        }

        if (!getEGLDisplay())
        {
            Log.e("MOpenGL14", "failed to get egl display");
            return false;
        }

        if (!initEGL())
        {
            Log.e("MOpenGL14", "failed to init egl");
            return false;
        }

        if (!chooseEGLConfig(false))
        {
            Log.e("MOpenGL14", "failed to choose egl config");
            return false;
        }

        if (!createEGLContext())
        {
            Log.e("MOpenGL14", "failed to create egl context");
            return false;
        }

        mSurface = createEGLSurface(surface);
        if (mSurface == null)
        {
            Log.e("MOpenGL14", "failed to create egl surface");
            return false;
        }

        if (!makeEGLSurfaceCurrent(mSurface))
        {
            Log.e("MOpenGL14",
                    "failed to make current surface, choose egl config again.");
            // Both objects were built from the first config, so they must be dropped before a
            // context and surface are created from the new config.
            if (mSurface != null)
            {
                destroyEGLSurface(mSurface);
                mSurface = null;
            }
            if (mContext != null)
            {
                destroyEGLContext();
                mContext = null;
            }
            if (!chooseEGLConfig(true))
            {
                return false;
            }
            if (!createEGLContext())
            {
                return false;
            }
            mSurface = createEGLSurface(surface);
            if (mSurface == null)
            {
                Log.e("MOpenGL14", "failed to create egl surface again");
                return false;
            }
            if (!makeEGLSurfaceCurrent(mSurface))
            {
                Log.e("MOpenGL14", "failed to make current surface again.");
                return false;
            }
        }

        // Cleared only after a surface is current, so resumeOpenGL can tell that a live surface
        // exists.
        mSuspend = false;
        return true;
    }

    /**
     * Order matters: the context is unbound from the thread first, then the surface and context
     * are destroyed, and only then is the display terminated. Classes or methods that cannot be
     * resolved are skipped without an error being reported.
     */
    @Override public void uninitOpenGL()
    {
        Method method;
        makeEGLCurrentNo();

        if (mSurface != null)
        {
            destroyEGLSurface(mSurface);
            mSurface = null;
        }

        if (mContext != null)
        {
            destroyEGLContext();
            mContext = null;
        }

        method = getStaticMethod(getEGLClass(), "eglTerminate",
                getDisplayClass());
        if (method != null)
        {
            invokeStaticMethod(method, mDisplay);
        }
    }

    /**
     * Returns false when already suspended, so a second call cannot destroy the same surface
     * twice. Only the window surface is released; the display, config and context stay alive for
     * resumeOpenGL.
     */
    @Override public boolean suspendOpenGL()
    {
        if (mSuspend)
        {
            return false;
        }
        makeEGLCurrentNo();
        destroyEGLSurface(mSurface);
        mSurface = null;
        mSuspend = true;
        return true;
    }

    /**
     * Only acts after suspendOpenGL; when not suspended it returns false and leaves the current
     * surface alone. The new surface reuses mConfig and mContext, so it must be compatible with
     * the config chosen at init.
     */
    @Override public boolean resumeOpenGL(Object surface)
    {
        if (surface == null || !(surface instanceof Surface) || !((Surface) surface)
                .isValid())
        {
            return false;
        }

        if (mSuspend)
        {
            mSurface = createEGLSurface(surface);
            if (mSurface == null)
            {
                return false;
            }
            // A surface that cannot be bound is destroyed at once, so mSurface is never left
            // holding an unbound surface and the object stays suspended.
            if (!makeEGLSurfaceCurrent(mSurface))
            {
                destroyEGLSurface(mSurface);
                mSurface = null;
                return false;
            }
            mSuspend = false;
            return true;
        }

        return false;
    }

    private Class getEGLClass()
    {
        return findClass(EGL14);
    }

    private Class getDisplayClass()
    {
        return findClass(EGLDISPLAY);
    }

    private Class getContextClass()
    {
        return findClass(EGLCONTEXT);
    }

    private Class getSurfaceClass()
    {
        return findClass(EGLSURFACE);
    }

    private Class getConfigClass()
    {
        return findClass(EGLCONFIG);
    }

    private boolean initEGL()
    {
        Method method;
        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        if (eglclass == null || displayclass == null)
        {
            return false;
        }

        // Looks up eglInitialize(EGLDisplay, int[], int, int[], int), whose version arrays each
        // come with an offset argument.
        method = getStaticMethod(eglclass, "eglInitialize",
                displayclass, int[].class, int.class,
                int[].class, int.class);
        if (method == null)
        {
            return false;
        }

        // major version goes to index 0, minor version to index 1
        int[] version = new int[2];
        // The boxed Boolean result is null when the reflective call fails, and that case counts as
        // failure.
        Object result = invokeStaticMethod(method, mDisplay, version, 0, version,
                1);
        if (result != null && (boolean) result)
        {
            return true;
        }

        Log.e("MOpenGL14", "failed to egl Initialize");
        return false;
    }

    /**
     * Passes the EGL_DEFAULT_DISPLAY constant, read reflectively, to eglGetDisplay(int) and stores
     * the result in mDisplay. Failure is detected only when the returned object is the very same
     * object as the EGL_NO_DISPLAY constant.
     */
    private boolean getEGLDisplay()
    {
        Method method;
        Object result;

        Class eglclass = getEGLClass();
        if (eglclass == null)
        {
            return false;
        }

        method = getStaticMethod(eglclass, "eglGetDisplay", int.class);
        if (method == null)
        {
            return false;
        }

        result = getStaticFieldValue(eglclass, "EGL_DEFAULT_DISPLAY");
        mDisplay = invokeStaticMethod(method, result);

        if (getStaticFieldValue(eglclass, "EGL_NO_DISPLAY") == mDisplay)
        {
            Log.e("MOpenGL14", "getEGLDisplay faild ");
            return false;
        }

        return true;
    }

    /**
     * Builds attribute lists of key/value pairs ending in EGL_NONE. Both ask for 8 bits each of
     * red, green, blue and alpha, a 16-bit depth buffer, and one sample buffer with 2 samples per
     * pixel. When bchooseAgain is true the second list is used, which also asks for an OpenGL ES 2
     * renderable type.
     */
    private boolean chooseEGLConfig(
            boolean bchooseAgain)
    {
        Method method;
        Object result;

        int[] numconfigs = new int[1];
        int[] attrs1 = null;
        int[] attrs2 = null;
        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class configclass = getConfigClass();

        if (eglclass == null || displayclass == null || configclass == null)
        {
            return false;
        }

        // Array.newInstance(configclass, 1).getClass() produces the EGLConfig[] class that the
        // reflective lookup needs to match the signature's config array parameter.
        method = getStaticMethod(eglclass, "eglChooseConfig",
                displayclass, int[].class, int.class,
                (Array.newInstance(configclass, 1)).getClass(), int .class,
                int.class, int[].class, int.class);
        if (method == null)
        {
            return false;
        }

        // Each (int) cast unboxes the Integer returned by getStaticFieldValue for an EGL14
        // constant.
        attrs1 =
                new int[] {
                        (int) getStaticFieldValue(eglclass, "EGL_RED_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_GREEN_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_BLUE_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_ALPHA_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_DEPTH_SIZE"), 16,
                        (int) getStaticFieldValue(eglclass, "EGL_SAMPLE_BUFFERS"), 1,
                        (int) getStaticFieldValue(eglclass, "EGL_SAMPLES"), 2,
                        (int) getStaticFieldValue(eglclass, "EGL_NONE")
                };

        attrs2 =
                new int[] {
                        (int) getStaticFieldValue(eglclass, "EGL_RED_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_GREEN_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_BLUE_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_ALPHA_SIZE"), 8,
                        (int) getStaticFieldValue(eglclass, "EGL_DEPTH_SIZE"), 16,
                        (int) getStaticFieldValue(eglclass, "EGL_SAMPLE_BUFFERS"), 1,
                        (int) getStaticFieldValue(eglclass, "EGL_SAMPLES"), 2,
                        (int) getStaticFieldValue(eglclass, "EGL_RENDERABLE_TYPE"),
                        (int) getStaticFieldValue(eglclass, "EGL_OPENGL_ES2_BIT"),
                        (int) getStaticFieldValue(eglclass, "EGL_NONE")
                };

        int[] attrsTmp = attrs1;
        if (bchooseAgain)
        {
            Log.e("MOpenGL14", "chooseEGLConfig bchooseAgain: " + bchooseAgain);
            attrsTmp = attrs2;
        }

        // A one-element array, so the configs_size argument is 1 and EGL writes at most its
        // best-matching config into slot 0.
        Object[] configs = (Object[]) Array.newInstance(configclass, 1);
        result = invokeStaticMethod(method, mDisplay, attrsTmp,
                0, configs, 0,
                Array.getLength(configs), numconfigs, 0);

        if (result!=null && (Boolean)result)
        {
            // The call can return true while matching no config, leaving slot 0 null, so the slot
            // is checked separately.
            mConfig = configs[0];
            if (mConfig == null)
            {
                Log.e("MOpenGL14", "chooseEGLConfig faild 2.");
                return false;
            }
        }
        else
        {
            Log.e("MOpenGL14", "chooseEGLConfig faild.");
            return false;
        }

        return true;
    }

    /**
     * Requests a context for OpenGL ES client version 2, built on mConfig, with EGL_NO_CONTEXT as
     * the share context so that no objects are shared. It needs chooseEGLConfig to have succeeded
     * first.
     */
    private boolean createEGLContext()
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class configclass = getConfigClass();
        Class contextclass = getContextClass();

        if (eglclass == null || displayclass == null || configclass == null
                || contextclass == null)
        {
            Log.e("MOpenGL14", "createEGLContext faild 1.");
            return false;
        }

        method = getStaticMethod(eglclass, "eglCreateContext",
                displayclass, configclass, contextclass,
                int[].class, int.class);
        if (method == null)
        {
            Log.e("MOpenGL14", "createEGLContext faild 2.");
            return false;
        }

        int[] attrs = null;
        attrs = new int[] {
                (int) getStaticFieldValue(eglclass, "EGL_CONTEXT_CLIENT_VERSION"), 2,
                (int) getStaticFieldValue(eglclass, "EGL_NONE")
        };

        mContext = invokeStaticMethod(method, mDisplay, mConfig,
                getStaticFieldValue(eglclass, "EGL_NO_CONTEXT"),
                attrs, 0);

        if (mContext == null)
        {
            Log.e("MOpenGL14", "createEGLContext faild 3.");
            return false;
        }

        return true;
    }

    /**
     * Binds EGL_NO_SURFACE for draw and read and EGL_NO_CONTEXT, which detaches whatever context
     * is current on the calling thread, and then clears mCurSurf. It fetches the display again and
     * overwrites mDisplay before doing so, and returns without unbinding if that lookup fails.
     */
    private void makeEGLCurrentNo()
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class surfaceclass = getSurfaceClass();
        Class contextclass = getContextClass();

        if (eglclass == null || displayclass == null || surfaceclass == null
                || contextclass == null)
        {
            return;
        }

        method = getStaticMethod(eglclass, "eglMakeCurrent", displayclass,
                surfaceclass, surfaceclass, contextclass);

        if (method != null)
        {
            if (!getEGLDisplay())
            {
                return;
            }

            invokeStaticMethod(method, mDisplay,
                    getStaticFieldValue(eglclass, "EGL_NO_SURFACE"),
                    getStaticFieldValue(eglclass, "EGL_NO_SURFACE"),
                    getStaticFieldValue(eglclass, "EGL_NO_CONTEXT"));
            mCurSurf = null;
        }
    }

    /**
     * Resolves classes without null checks and clears mContext whether or not the reflective call
     * ran.
     */
    private void destroyEGLContext()
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class contextclass = getContextClass();

        method = getStaticMethod(eglclass, "eglDestroyContext",
                displayclass, contextclass);
        if (method != null)
        {
            invokeStaticMethod(method, mDisplay, mContext);
        }
        mContext = null;
    }

    /**
     * The window parameter is typed Object because eglCreateWindowSurface accepts several native
     * window kinds. Returns null when class or method lookup fails; otherwise it returns whatever
     * invokeStaticMethod yields, which callers test for null.
     */
    @Override public Object createEGLSurface(Object window)
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class configclass = getConfigClass();
        Class surfaceclass = getSurfaceClass();

        if (eglclass == null || displayclass == null || configclass == null
                || surfaceclass == null)
        {
            return null;
        }

        method = getStaticMethod(eglclass, "eglCreateWindowSurface",
                displayclass, configclass, Object.class,
                int[].class, int.class);
        if (method == null)
        {
            return null;
        }

        int[] attrs = null;
        // An attribute list holding only EGL_NONE requests the default surface attributes.
        attrs = new int[] {
                (int) getStaticFieldValue(eglclass, "EGL_NONE"),
        };

        Object oRet = invokeStaticMethod(method, mDisplay, mConfig, window,
                attrs, 0);
        return oRet;
    }

    /**
     * Does not touch mSurface or mCurSurf; every caller sets its own reference to null afterwards.
     */
    @Override public void destroyEGLSurface(Object mSurf)
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class surfaceclass = getSurfaceClass();

        method = getStaticMethod(eglclass, "eglDestroySurface",
                displayclass, surfaceclass);
        if (method != null)
        {
            invokeStaticMethod(method, mDisplay, mSurf);
        }
    }

    /**
     * Binds mSurf as both the draw and the read surface with mContext. A null reflective result is
     * treated as false, and mCurSurf is updated only on success, so it always names the surface
     * that was last bound successfully.
     */
    @Override public boolean makeEGLSurfaceCurrent(Object mSurf)
    {
        Method method;

        Class eglclass = getEGLClass();
        Class displayclass = getDisplayClass();
        Class surfaceclass = getSurfaceClass();
        Class contextclass = getContextClass();

        if (eglclass == null || displayclass == null || surfaceclass == null
                || contextclass == null)
        {
            return false;
        }

        method = getStaticMethod(eglclass, "eglMakeCurrent", displayclass,
                surfaceclass, surfaceclass, contextclass);
        if (method == null)
        {
            return false;
        }

        boolean bret = false;
        Object oRet = invokeStaticMethod(method, mDisplay, mSurf, mSurf,
                mContext);

        if (oRet != null)
        {
            bret = (boolean) oRet;
        }

        if (bret)
        {
            mCurSurf = mSurf;
        }
        return bret;
    }

    /**
     * Each handle getter looks up the named EGL class again and returns the boxed value of that
     * object's getHandle method.
     */
    @Override public Object getDisplayHandle(Object mDis)
    {
        return getObjectHandle(findClass("android.opengl.EGLDisplay"), mDis);
    }

    @Override public Object getContextHandle(Object mCon)
    {
        return getObjectHandle(findClass("android.opengl.EGLContext"), mCon);
    }

    @Override public Object getSurfaceHandle(Object mSur)
    {
        return getObjectHandle(findClass("android.opengl.EGLSurface"), mSur);
    }

    @Override public Object getConfigHandle(Object mCfg)
    {
        return getObjectHandle(findClass("android.opengl.EGLConfig"), mCfg);
    }

    /**
     * Any reflection failure, such as a null object or a missing getHandle method, is printed and
     * turned into a null return rather than thrown.
     */
    private Object getObjectHandle(Class classObj, Object object)
    {
        Method method = null;

        try
        {
            method = classObj.getMethod("getHandle");
            return method.invoke(object);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }
}
