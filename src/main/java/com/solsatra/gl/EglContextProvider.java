package com.solsatra.gl;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Interface for EGL context provider.
 */
public interface EglContextProvider
{
    /**
     * Get the context.
     * 
     * @return The context.
     */
    EGLContext getEglContext();
}
