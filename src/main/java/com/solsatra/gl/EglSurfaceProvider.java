package com.solsatra.gl;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Interface for EGL surface provider.
 */
public interface EglSurfaceProvider
{
    /**
     * Get the surface.
     * 
     * @return The surface.
     */
    EGLSurface getEglSurface();
}
