/*
 * Creates the main EGL context for a GLSurfaceView plus extra contexts that share its GL ES
 * resources, each bound to its own pbuffer surface, and later destroys them all. createContext
 * stores the display, EGL object and parallel context and surface arrays on the GL2JNIView. Slot 0
 * holds the main context with the view's surface, and slots 1..n hold the extras. The wanted
 * number of extras comes from GL2JNILib and is written back when fewer are created. destroyContext
 * reads the arrays that createContext filled and then clears the view's fields.
 */
package com.solsatra.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Factory for the multiple context configuration
 */
final class MultiContextFactory implements GLSurfaceView.EGLContextFactory {
    /**
     * The GL2JNIView
     */
    private GL2JNIView view;

    /**
     * Constructor
     *
     * @param view -
     *            The GL2JNIView
     */
    MultiContextFactory(GL2JNIView view) {
        this.view = view;
    }

    /**
     * @see android.opengl.GLSurfaceView.EGLContextFactory#createContext(javax.microedition.khronos.egl.EGL10,
     *      javax.microedition.khronos.egl.EGLDisplay,
     *      javax.microedition.khronos.egl.EGLConfig)
     */
    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display,
            EGLConfig config) {
        GL2JNIView.checkEglError("Before eglCreateContext", egl);
        // The same attribute list is reused for every extra context so that all contexts are
        // created alike.
        int[] attrib_list = { GL2JNIView.contextClientVersion, 2, EGL10.EGL_NONE };
        EGLContext context = egl.eglCreateContext(display, config,
                EGL10.EGL_NO_CONTEXT, attrib_list);
        view.display = display;
        view.egl = egl;
        int i, numExtraContexts = GL2JNILib.getNumExtraContext();
        boolean no_errors = GL2JNIView.checkEglError("After eglCreateContext",
                egl);
        if (no_errors && context != null) {
            view.contexts = new EGLContext[1 + numExtraContexts];
            view.surfaces = new EGLSurface[1 + numExtraContexts];
            view.contexts[0] = context;
            // Slot 0 pairs the main context with the surface the view already keeps in
            // view.surface.
            view.surfaces[0] = view.surface;

            //
            // other contexts share the same gl es resources
            // but the surface needs to have the same configuration
            // so get the attribute values out of that
            //

            i = 1;
            int data[], r;
            // Pairs of attribute and value; each zero value is filled from the main config below,
            // and the first nonzero value (EGL_PBUFFER_BIT) ends the filling.
            int attrs[] = { EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RED_SIZE, 0, EGL10.EGL_GREEN_SIZE, 0,
                    EGL10.EGL_BLUE_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, 0, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE };
            data = new int[1];
            EGLConfig[] configs;
            EGLConfig outconfig;
            EGLSurface surface;
            EGLContext ctx;

            // Starts at i = 1 and fills indices 1, 3, …, 13 (alpha through renderable type), then
            // stops at index 15 holding EGL_PBUFFER_BIT, so i ends at 15.
            while (attrs[i] == 0) {
                egl.eglGetConfigAttrib(display, config, attrs[i - 1], data);
                attrs[i] = data[0];
                i += 2;
            }

            // With a null config array this call only counts the matches into data[0]; the second
            // call below fills the array.
            egl.eglChooseConfig(display, attrs, null, 0, data);
            if (GL2JNIView.checkEglError("After count config for extra", egl)
                    && data[0] > 0) {
                final int length = data[0];
                configs = new EGLConfig[length];
                egl.eglChooseConfig(display, attrs, configs, configs.length, data);
                if (!GL2JNIView.checkEglError("After choose config for extra", egl)
                        || data[0] != configs.length) {
                    throw new RuntimeException("something is terribly wrong");
                }
                int j;
                boolean match;
                // the attributes before the last read one must match exactly,
                // the last read one is compared as a bit mask
                int last = i - 2;
                outconfig = null;
                // Takes the first config whose sizes equal the main config's, since
                // eglChooseConfig also returns configs with larger sizes. The surface type needs
                // no check because eglChooseConfig already required the pbuffer bit.
                for (int c = 0; c < configs.length; c++) {
                    match = true;
                    j = 1;
                    while (j < last) {
                        egl.eglGetConfigAttrib(display, configs[c],
                                attrs[j - 1], data);
                        if (data[0] != attrs[j]) {
                            match = false;
                            break;
                        }
                        j += 2;
                    }
                    if (match) {
                        egl.eglGetConfigAttrib(display, configs[c], attrs[last - 1], data);
                        if ((attrs[last] & data[0]) != 0) {
                            outconfig = configs[c];
                            break;
                        }
                    }
                }
                // r is the number of extra contexts still to try; it is zero when no config
                // matched.
                r = outconfig == null ? 0 : numExtraContexts;
            } else {
                outconfig = null;
                r = 0;
            }
            i = 0;
            // Each attempt makes a pbuffer surface, a context sharing objects with the main one,
            // and a trial eglMakeCurrent. Success advances i, and failure lowers r. Example: with
            // 3 wanted and the second attempt failing, the loop ends with i = r = 2.
            while (i < r) {
                ctx = null;
                surface = egl.eglCreatePbufferSurface(display, outconfig,
                        GL2JNIView.pbufferAttribs);
                no_errors = GL2JNIView.checkEglError("After eglCreatePbufferSurface for extra "
                        + i, egl);
                no_errors = no_errors && (surface != null)
                        && (surface != EGL10.EGL_NO_SURFACE);
                if (no_errors) {
                    ctx = egl.eglCreateContext(display, config, context, attrib_list);
                    no_errors = GL2JNIView.checkEglError("After eglCreateContext extra " + i, egl);
                    no_errors = no_errors && ctx != null && ctx != EGL10.EGL_NO_CONTEXT;
                    if (no_errors) {
                        boolean current = view.egl.eglMakeCurrent(view.display, surface,
                                surface, ctx);
                        no_errors = GL2JNIView.checkEglError("After try eglMakeCurrent for extra " + i, egl);
                        if (no_errors && current) {
                            // The pre-increment stores the extras from slot 1, leaving slot 0 for
                            // the main context.
                            view.contexts[++i] = ctx;
                            view.surfaces[i] = surface;
                            continue;
                        }
                    }
                }
                // A failed attempt releases whatever it created so the loop can retry with one
                // fewer target.
                if (surface != null) {
                    egl.eglDestroySurface(display, surface);
                }
                if (ctx != null) {
                    egl.eglDestroyContext(display, ctx);
                }
                r--;
            }

            //
            // could allow creation of less contexts than specified
            // if it's not successful to create more, so the arrays
            // are trimmed to the contexts actually created
            //

            if (r != view.contexts.length - 1) {
                // Keeps the main slot plus the r extras made, and tells GL2JNILib the reduced
                // count.
                EGLContext ctxs[] = new EGLContext[1 + r];
                EGLSurface srfs[] = new EGLSurface[1 + r];
                System.arraycopy(view.contexts, 0, ctxs, 0, 1 + r);
                System.arraycopy(view.surfaces, 0, srfs, 0, 1 + r);
                view.contexts = ctxs;
                view.surfaces = srfs;
                GL2JNILib.setNumExtraContext(r);
            }

            // Unbinds the last trial context from this thread.
            view.egl.eglMakeCurrent(view.display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        }

        // The main context is returned even if no extras could be made; if it failed, the view's
        // arrays are left untouched.
        return context;
    }

    /**
     * @see android.opengl.GLSurfaceView.EGLContextFactory#destroyContext(
     *      javax.microedition.khronos.egl.EGL10,
     *      javax.microedition.khronos.egl.EGLDisplay,
     *      javax.microedition.khronos.egl.EGLContext)
     */
    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display,
            javax.microedition.khronos.egl.EGLContext context) {

        // The native side is told of the state change before any context is destroyed.
        GL2JNILib.stateChanged(false);
        // Starts at 1 because the main context arrives as the parameter and surface 0 is the
        // view's own surface, which is not destroyed here.
        for (int i = 1; i < view.contexts.length; i++) {
            egl.eglDestroyContext(display, view.contexts[i]);
            egl.eglDestroySurface(display, view.surfaces[i]);
        }
        egl.eglDestroyContext(display, context);

        view.contexts = null;
        view.surfaces = null;
        view.display = null;
        view.egl = null;
    }
}
