package com.solsatra.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * GLSurfaceView with its own context and window-surface factories. contexts and surfaces are
 * parallel arrays indexed by context id.
 */
class GL2JNIView extends GLSurfaceView
{
    EGL10 egl = null;
    EGLDisplay display = null;
    EGLSurface surface = null;
    EGLContext[] contexts = null;
    EGLSurface[] surfaces = null;

    private static String logTag = "GL2JNIView";
    static int coverageBuffersKey = 0x30E0;
    static int coverageSamplesKey = 0x30E1;
    static int coverageExtraKey = 0x30E2;
    static int coverageExtraValue = 0x30E3;
    /**
     * EGL_OPENGL_ES2_BIT, used as the EGL_RENDERABLE_TYPE value.
     */
    static int glEs2RenderableBit = 0x0004;
    static int contextClientVersion = 0x3098;
    static int[] pbufferAttribs = { 
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE
    };
    private static int errorCount = 0;

    /**
     * Drains the whole EGL error queue and returns false if any error was pending. It stops after
     * more than 100 errors, so a driver that never reports success cannot hang it.
     */
    static boolean checkEglError(String prompt, EGL10 egl)
    {
        boolean result = true;
        if (errorCount == 0) {
            while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
                // Too many errors: give up
                if (++errorCount > 100) {
                    break;
                } else {
                    result = false;
                }
            }
        }
        errorCount = 0;

        return result;
    }

    public GL2JNIView(Context context, boolean translucent)
    {
        super(context);
        // Translucent format is disabled
        if (false)
        {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // GLSurfaceView requires the factories and chooser to be set before setRenderer.
        setEGLContextFactory(new MultiContextFactory(this));
        setEGLWindowSurfaceFactory( new WindowSurfaceFactory(this) );
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(new GlRenderer());
    }

    /**
     * A negative id releases the current binding and returns the result of that. A bad id or null
     * arrays return false.
     */
    public final boolean makeCurrent(int cid) {
        try {
            if (cid < 0) {
                return egl.eglMakeCurrent(
                        display,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT
                        );
            }
            final boolean result = egl.eglMakeCurrent(display, surfaces[cid], surfaces[cid], contexts[cid]);
            checkEglError("setCurrentContext("+cid+")", egl);
            return result;
        } catch (Exception ex) {
        }
        return false;
    }

}
