/*
 * Tests the game's GL view setup and its EGL config choosers against a hand-written EGL10. The
 * class itself implements EGL10: it holds a list of configs whose attributes live in maps, an
 * extensions string, and the surface last made current. The first test checks which renderer,
 * context factory and chooser the view uses, then checks that GL2JNILib.setCurrentContext switches
 * between the window surface and the second context's surface. The second test builds a set of
 * configs and checks which one each chooser picks with and without the coverage extension.
 */
package com.solsatra.gl;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftM3HP.Games;
import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Its own fake EGL: a Proxy would load EGL10's device-bound constants. */
@RunWith(RobolectricTestRunner.class)
public class GlViewTest implements EGL10 {

    /**
     * The config's attributes are a key-to-value map; eglGetConfigAttrib reads any key not set as
     * 0.
     */
    static final class Cfg extends EGLConfig {
        final Map<Integer, Integer> m = new HashMap<>();

        /**
         * Takes alternating keys and values.
         */
        Cfg(int... kv) {
            for (int i = 0; i < kv.length; i += 2) {
                m.put(kv[i], kv[i + 1]);
            }
        }
    }

    String extensions = "";
    final List<Cfg> configs = new ArrayList<>();
    EGLSurface current;

    public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] out, int n, int[] count) {
        // Every config is reported as matching, whatever attributes are asked for. A null array
        // only gets the count; otherwise the configs are copied in, and toArray returns the same
        // array only when it is large enough, so a short array gives false.
        count[0] = configs.size();
        return out == null || configs.toArray(out) == out;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int key, int[] v) {
        v[0] = ((Cfg) c).m.getOrDefault(key, 0);
        return true;
    }

    /**
     * Returns the string the test set, whatever name is queried.
     */
    public String eglQueryString(EGLDisplay d, int n) { return extensions; }
    public int eglGetError() { return EGL_SUCCESS; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return new EGLSurface() { }; }
    /**
     * Records the draw surface so the test can see which surface setCurrentContext made current.
     */
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface s, EGLSurface r, EGLContext c) { current = s; return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] v) { return false; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int w) { return null; }
    public EGLDisplay eglGetDisplay(Object d) { return null; }
    public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
    public boolean eglReleaseThread() { return false; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglTerminate(EGLDisplay d) { return false; }
    public boolean eglWaitGL() { return false; }
    public boolean eglWaitNative(int e, Object b) { return false; }

    private Cfg rgb(int rgb, int alpha, int depth, int stencil, int buffers, int samples) {
        // Red, green and blue share one size; buffers and samples are stored under the two extra
        // keys next to the colour, alpha, depth and stencil sizes.
        Cfg c = new Cfg(EGL_RED_SIZE, rgb, EGL_GREEN_SIZE, rgb, EGL_BLUE_SIZE, rgb, EGL_ALPHA_SIZE, alpha,
                EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil, 0x30E0, buffers, 0x30E1, samples);
        configs.add(c);
        return c;
    }

    @Test
    public void engineGetsAGlViewWhoseContextsSwitch() {
        GloftM3HP game = Games.start().get();
        GL2JNIView view = ((GL2JNIActivity) game).glView;
        // The GL view must be the first child of the content view.
        assertSame(view, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(ReflectionHelpers.getField(view, "mRenderer") instanceof GlRenderer);
        assertTrue(ReflectionHelpers.getField(view, "mEGLContextFactory") instanceof MultiContextFactory);
        assertTrue(ReflectionHelpers.getField(view, "mEGLConfigChooser") instanceof ConfigChooser);

        // As MultiContextFactory would leave them (it needs EGL10's constants).
        view.egl = this;
        // Two context slots; surface slot 0 is empty and slot 1 has its own surface, so context 0
        // has to use the window surface.
        view.contexts = new EGLContext[2];
        view.surfaces = new EGLSurface[] { null, new EGLSurface() { } };
        // The window surface factory creates the surface through this EGL, and context 0 then
        // makes that same surface current.
        EGLSurface window = ReflectionHelpers.<GLSurfaceView.EGLWindowSurfaceFactory>getField(view,
                "mEGLWindowSurfaceFactory").createWindowSurface(this, null, null, null);
        assertTrue(GL2JNILib.setCurrentContext(0));
        assertSame(window, current);
        assertTrue(GL2JNILib.setCurrentContext(1));
        assertSame(view.surfaces[1], current);
        // Index 2 is past the two slots, so the switch returns false.
        assertFalse(GL2JNILib.setCurrentContext(2));
    }

    @Test
    public void choosersKeepExactColourEnoughDepthStencilNearestCoverage() {
        EglConfigChooser chooserIcs = ReflectionHelpers.callConstructor(ConfigChooserICS.class);
        ConfigChooser chooser = new ConfigChooser();

        // Each config below fails one rule, as its comment says, except three that differ only in
        // their coverage values. nearest is the one the choosers must prefer, and the later config
        // that is as near must not replace it, so a tie keeps the earlier config.
        GL2JNILib.setViewSettings(24, 16, 8, 5, 0);
        rgb(8, 8, 24, 8, 1, 5); // alpha
        rgb(8, 0, 16, 0, 1, 5); // stencil
        rgb(8, 0, 8, 8, 1, 5); // depth
        // noCoverage has zero buffers and samples and is the first config that passes colour,
        // depth and stencil.
        Cfg noCoverage = rgb(8, 0, 24, 8, 0, 0);
        rgb(8, 0, 16, 8, 1, 8);
        Cfg nearest = rgb(8, 0, 24, 16, 1, 4);
        rgb(8, 0, 24, 8, 2, 2); // as near, later

        // The extension is matched as a whole space-separated word, so it is found here among
        // others but not inside the longer name below.
        extensions = "EGL_KHR_image EGL_NV_coverage_sample";
        assertSame(nearest, chooser.chooseConfig(this, null));
        // The ICS chooser, built by reflection, must pick the same config as the plain chooser in
        // both cases.
        assertSame(nearest, chooserIcs.chooseConfig(this, null));
        // No extension (a longer name is not it): the first config that passes wins.
        extensions = "EGL_NV_coverage_sample_x";
        assertSame(noCoverage, chooser.chooseConfig(this, null));
        assertSame(noCoverage, chooserIcs.chooseConfig(this, null));
    }
}
