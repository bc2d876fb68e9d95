/*
 * Stand-in for the game's own GLSurfaceView variant (GLSurfaceViewICS), which is not rebuilt: a
 * plain superclass with just the members GL2JNIViewICS uses.
 */
package com.solsatra.gl;

import android.content.Context;
import android.util.AttributeSet;

class GLSurfaceViewICS
{
    GLSurfaceViewICS(Context context, AttributeSet attrs)
    {
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }
}
