package com.solsatra.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Interface for config choosers.
 */
public interface EglConfigChooser
{

    /**
     * Method for choosing a configuration.
     * 
     * @param egl
     *            The EGL.
     * @param display
     *            The display.
     * @return The configuration chosen.
     */
    EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display);
}
