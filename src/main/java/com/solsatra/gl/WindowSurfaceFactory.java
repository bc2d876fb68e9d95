/*
 * Creates and destroys EGL window surfaces for a GLSurfaceView and mirrors the current surface
 * into fields of the owning view. Creation stores the new surface in the view and, when the view's
 * surfaces array exists, in its slot 0. Destruction releases the EGL surface and clears both
 * places.
 */
package com.solsatra.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Implementation of EGLWindowSurfaceFactory.
 */
final class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
{
    private GL2JNIView view;

    /**
     * Constructor.
     * 
     * @param glView
     *            The view.
     */
    WindowSurfaceFactory(final GL2JNIView glView)
    {
        super();
        view = glView;
    }

    @Override
    public final EGLSurface createWindowSurface(final EGL10 egl, final EGLDisplay display, final EGLConfig config,
            final Object nativeWindow)
    {
        GL2JNIView.checkEglError("Before create window", egl);
        // A null attribute list makes EGL create the surface with default attributes.
        EGLSurface result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        GL2JNIView.checkEglError("After create window", egl);
        view.surface = result;
        if (view.surfaces != null)
        {
            view.surfaces[0] = result;
        }

        return result;
    }

    @Override
    public final void destroySurface(final EGL10 egl, final EGLDisplay display, final EGLSurface surface)
    {
        egl.eglDestroySurface(display, surface);
        // Cleared after destruction so the view keeps no handle to a released surface.
        view.surface = null;
        if (view.surfaces != null)
        {
            view.surfaces[0] = null;
        }
    }
}
