/*
 * Forwards each GLSurfaceView renderer callback to native code: surface creation reports a state
 * change, size changes pass width and height, and each frame runs one native step.
 */
package com.solsatra.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implementation of renderer.
 */
final class GlRenderer implements GLSurfaceView.Renderer
{
    @Override
    public final void onDrawFrame(final GL10 unused)
    {
        GL2JNILib.step();
    }

    @Override
    public final void onSurfaceChanged(final GL10 unused, final int width, final int height)
    {
        GL2JNILib.resize(width, height);
    }

    @Override
    public final void onSurfaceCreated(final GL10 unused, final EGLConfig config)
    {
        GL2JNILib.stateChanged(true);
    }
}
