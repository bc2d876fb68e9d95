package com.solsatra.gl;

import javax.microedition.khronos.opengles.GL;

/**
 * Able to provide a GL pointer.
 */
public interface GlProvider
{
    /**
     * Get the GL pointer.
     * 
     * @return The GL pointer.
     */
    GL getGl();
}
