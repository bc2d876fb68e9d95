/*
 * Keeps an EGL display plus index-paired arrays of contexts and surfaces, and makes one pair
 * current by index or releases the current context. Pause and resume pass straight to the
 * superclass view, and a static helper drains the EGL error queue after calls.
 */
package com.solsatra.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GL2JNIViewICS extends GLSurfaceViewICS {

    private static String TAG = "GL2JNIViewICS";

static int COVERAGE_BUFFERS = 0x30E0;
static int COVERAGE_SAMPLES = 0x30E1;
static int COVERAGE_EXTRA_KEY = 0x30E2;
static int COVERAGE_EXTRA_VALUE = 0x30E3;

static int OPENGL_ES2_BIT = 4;

    private static int CONTEXT_CLIENT_VERSION = 0x3098;
    private EGLContext[] contexts = null;
    private EGLSurface[] surfaces = null;
    private EGLDisplay display;
    private EGL10 egl;
    private EGLSurface surface;
    /**
     * Attribute list for a 1-by-1 pbuffer, ended by EGL_NONE as EGL attribute lists require.
     */
    private static int PBUFFER_ATTRIBS[] = {
        EGL10.EGL_WIDTH,            1,
        EGL10.EGL_HEIGHT,           1,
        EGL10.EGL_NONE
    };
    
    private static int errorCount = 0;
    
    // Drains pending EGL errors; returns false if any were found.
    static boolean checkEglError(String prompt, EGL10 egl) {
        boolean result = true;
        if(errorCount==0) 
        {
	        // Each eglGetError call removes one pending error, so this loops until the queue is
	        // empty, stopping once the count passes 100.
	        while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
	            result = false;
	            errorCount++;
	            if(errorCount>100)
	            	break;
	        }
        }
        // Resetting here means the next call always starts with a count of zero.
        errorCount = 0;
        return result;
    }

    public final void pauseRendering()
    {
       super.onPause();
    }

    public final void resumeRendering()
    {
       super.onResume();
    }

    public final boolean setCurrentContext2( int i )
    {
      // A negative index releases the current context. Any exception is swallowed and reported as
      // false, including a bad index or arrays that were never set.
      try {
          if( i < 0 ) {
              return egl.eglMakeCurrent( display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
          }
          // The same surface serves as draw and read target; contexts[i] and surfaces[i] belong
          // together by index.
          boolean ret = egl.eglMakeCurrent(display, surfaces[i], surfaces[i], contexts[i]);
          // Drains any leftover errors; the value returned is still eglMakeCurrent's own result.
          checkEglError( "setCurrentContext(" + i + ")", egl );
          return ret;
      } catch ( Exception e ) {
      }
      return false;
    }

    protected GL2JNIViewICS() {
    super( null, null );
     }

}
