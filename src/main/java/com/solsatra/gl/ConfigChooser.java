/*
 * GLSurfaceView calls chooseConfig when it sets up EGL. chooseConfig runs the native setup, copies
 * GL2JNILib's color, depth, stencil and coverage settings into instance fields, and asks EGL for
 * every ES2 config with at least 4 bits per color. It uses the coverage spec only when the display
 * reports EGL_NV_coverage_sample. chooseBestConfig then filters that list against the fields, so
 * it depends on chooseConfig having set them. findConfigAttrib reads single attributes through the
 * shared mValue slot.
 */
package com.solsatra.gl;

import android.opengl.GLSurfaceView;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an ES2 config matching the color, depth, stencil and coverage settings that native code
 * writes into GL2JNILib.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser
{

    /**
     * These are minimums, not exact sizes: eglChooseConfig returns every config at or above these
     * values, so the exact RGBA check is done in chooseBestConfig. The coverage key and value come
     * from GL2JNIView, and EGL_NONE ends the list.
     */
    private static int[] coverageConfigSpec = {
            EGL10.EGL_RED_SIZE,         4,
            EGL10.EGL_GREEN_SIZE,       4,
            EGL10.EGL_BLUE_SIZE,        4,
            EGL10.EGL_RENDERABLE_TYPE,  GL2JNIView.glEs2RenderableBit,
            GL2JNIView.coverageExtraKey,     GL2JNIView.coverageExtraValue,
            EGL10.EGL_NONE
        };


    /**
     * Throws IllegalArgumentException when no config meets the spec, and returns null when none
     * has the exact color sizes and the minimum depth and stencil.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {

        // Native init and getViewSettings must run first so GL2JNILib's bit counts are filled in
        // before they are read below.
        GL2JNILib.initGL();
        GL2JNILib.getViewSettings();

        // The extension string is a space-separated list of names.
        String eglExtensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
        boolean hasCoverageSample = false;
        {
            // Exact token comparison avoids matching longer extension names that merely start with
            // this one.
            StringTokenizer st = new StringTokenizer(eglExtensions);
            while (st.hasMoreTokens()) {
                String extension = st.nextToken();
                if (extension.equals("EGL_NV_coverage_sample"))
                    hasCoverageSample = true;
            }
        }
        GL2JNIView.checkEglError("chooseConfig (init)", egl);
        // Only 24 (RGB888) and 32 (RGBA8888) are recognised. Any other value, including 16, gives
        // RGB565 without alpha.
        switch (GL2JNILib.colorBits)
        {
            // For example, colorBits 16 or 0 gives 5/6/5 with no alpha.
            default:
                redSize = 5;
                greenSize = 6;
                blueSize = 5;
                alphaSize = 0;
                break;

            case 24:
                redSize = 8;
                greenSize = 8;
                blueSize = 8;
                alphaSize = 0;
                break;

            // 32 is the only case that asks for alpha.
            case 32:
                redSize = 8;
                greenSize = 8;
                blueSize = 8;
                alphaSize = 8;
                break;
        }
        // Depth and stencil are lower bounds; coverage is a target that chooseBestConfig tries to
        // hit.
        minDepthSize = GL2JNILib.depthBits;
        minStencilSize = GL2JNILib.stencilBits;
        targetCoverage = GL2JNILib.coverageTarget;

        // Two-pass query: a null array first returns the match count, then a second call fills an
        // array of that size.
        int[] config_count = new int[1];
        // The coverage spec is sent only when the display lists the extension, so its attribute
        // pair reaches only displays that report it.
        if (hasCoverageSample) {
            egl.eglChooseConfig(display, coverageConfigSpec, null, 0, config_count);
        } else {
            egl.eglChooseConfig(display, simpleConfigSpec, null, 0, config_count);
        }
        GL2JNIView.checkEglError("chooseConfig (get)", egl);

        int config_size = config_count[0];
        // Zero matching configs is fatal here.
        if (config_size <= 0) 
        {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[config_size];
        // The second call must use the same spec as the first, or the count would not match the
        // array.
        if (hasCoverageSample) {
            egl.eglChooseConfig(display, coverageConfigSpec, configs, config_size, config_count);
        } else {
            egl.eglChooseConfig(display, simpleConfigSpec, configs, config_size, config_count);
        }
        GL2JNIView.checkEglError("chooseConfig (list)", egl);
        
        EGLConfig config = chooseBestConfig(egl, display, configs, hasCoverageSample);
        GL2JNIView.checkEglError("chooseConfig (end)", egl);
        return config;
    }

    /**
     * Keeps configs with at least the requested depth and stencil and exactly the requested RGBA
     * sizes. Among those, the first exact coverage match wins. Otherwise the nearest nonzero
     * coverage wins, and ties go to the earlier config. For target 5 and coverages 0, 4, 8, the 4
     * is chosen. If nothing qualifies, the first accepted config is returned. Returns null when no
     * config passes the filter.
     */
    private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean hasCoverageSample) 
    {

        // Sized for the case in which every config passes; only the first numAcceptedConfigs
        // entries are used.
        EGLConfig[] acceptedConfigs = new EGLConfig[configs.length];
        int numAcceptedConfigs = 0;

        for (EGLConfig config : configs) 
        {
            // A failed query reads as 0, so it passes only when the minimum is 0.
            int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE,
                    0);

            // Depth and stencil are tested first, so color sizes are queried only for configs that
            // pass them.
            if ((depth >= minDepthSize) && (stencil >= minStencilSize)) 
            {
                int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE,
                        0);
                int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE,
                        0);

                // An exact match is required: with colorBits 24 the wanted sizes are 8/8/8/0, so
                // an RGBA8888 config with alpha 8 is dropped.
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) 
                {
                    acceptedConfigs[numAcceptedConfigs] = config;
                    numAcceptedConfigs++;
                }
            }
        }

        if (numAcceptedConfigs != 0) {

            // Starting from the first accepted config makes it the answer when no coverage is
            // exact and none is nonzero.
            EGLConfig bestConfig = acceptedConfigs[0];

            // MAX_VALUE makes the first nonzero coverage the first nearest candidate.
            int bestDifference = Integer.MAX_VALUE;

            for (int i = 0; i < numAcceptedConfigs; i++) 
            {

                EGLConfig config = acceptedConfigs[i];

                // Without the extension, these attributes are not queried at all.
                int configCoverageBuffers  = hasCoverageSample ? findConfigAttrib(egl, display, config, GL2JNIView.coverageBuffersKey, 0) : 0;
                int configCoverageSamples = hasCoverageSample ? findConfigAttrib(egl, display, config, GL2JNIView.coverageSamplesKey, 0) : 0;

                // Coverage is buffers times samples, for example 1 buffer × 5 samples = 5. Without
                // the extension it is always 0, so a target of 0 picks the first accepted config.
                int configCoverage = hasCoverageSample ? configCoverageBuffers * configCoverageSamples : 0;

                // With target 4 and coverages 8 then 4, 8 is taken first at difference 4; then 4
                // matches exactly and ends the loop.
                if (targetCoverage == configCoverage) {
                    bestConfig = config;
                    break;
                } else {
                    // Strictly less keeps the earlier config on a tie. A zero coverage is never a
                    // nearest candidate, only an exact match when the target is 0.
                    if ((configCoverage > 0) && (Math.abs(configCoverage - targetCoverage) < bestDifference)) {
                        bestConfig = config;
                        bestDifference = Math.abs(configCoverage - targetCoverage);
                    }
                }
            }

            return bestConfig;
        }

        return null;
    }

    /**
     * Reuses the single-slot mValue array and returns 0 when the query fails.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute, int defaultValue)
    {

        // On success, EGL writes the value into mValue[0], which every call reuses.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
        {
            return mValue[0];
        }
        return 0;
    }

    /**
     * The coverage spec without its coverage pair. It is static, so it is ready before any
     * instance calls chooseConfig.
     */
    private static int[] simpleConfigSpec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.glEs2RenderableBit,
        EGL10.EGL_NONE };

    /**
     * Set by chooseConfig from GL2JNILib before chooseBestConfig reads them.
     */
    private int minDepthSize;
    private int targetCoverage;
    private int minStencilSize;
    /**
     * The exact color sizes wanted, from the colorBits switch.
     */
    private int redSize;
    private int greenSize;
    private int blueSize;
    private int alphaSize;
    private int[] mValue = new int[1];

    /**
     * Readable names for the EGL attributes, at the same indexes as attributeKeys.
     */
    private static final String[] attributeNames = {
            "EGL_BUFFER_SIZE",
            "EGL_ALPHA_SIZE",
            "EGL_BLUE_SIZE",
            "EGL_GREEN_SIZE",
            "EGL_RED_SIZE",
            "EGL_DEPTH_SIZE",
            "EGL_STENCIL_SIZE",
            "EGL_CONFIG_CAVEAT",
            "EGL_CONFIG_ID",
            "EGL_LEVEL",
            "EGL_MAX_PBUFFER_HEIGHT",
            "EGL_MAX_PBUFFER_PIXELS",
            "EGL_MAX_PBUFFER_WIDTH",
            "EGL_NATIVE_RENDERABLE",
            "EGL_NATIVE_VISUAL_ID",
            "EGL_NATIVE_VISUAL_TYPE",
            "EGL_PRESERVED_RESOURCES",
            "EGL_SAMPLES",
            "EGL_SAMPLE_BUFFERS",
            "EGL_SURFACE_TYPE",
            "EGL_TRANSPARENT_TYPE",
            "EGL_TRANSPARENT_RED_VALUE",
            "EGL_TRANSPARENT_GREEN_VALUE",
            "EGL_TRANSPARENT_BLUE_VALUE",
            "EGL_BIND_TO_TEXTURE_RGB",
            "EGL_BIND_TO_TEXTURE_RGBA",
            "EGL_MIN_SWAP_INTERVAL",
            "EGL_MAX_SWAP_INTERVAL",
            "EGL_LUMINANCE_SIZE",
            "EGL_ALPHA_MASK_SIZE",
            "EGL_COLOR_BUFFER_TYPE",
            "EGL_RENDERABLE_TYPE",
            "EGL_CONFORMANT",
            "EGL_COVERAGE_BUFFERS_NV",
            "EGL_COVERAGE_SAMPLES_NV"
        };

    /**
     * Parallel to attributeNames: entry i here must stay at the same index as its name there.
     */
    private static final int[] attributeKeys = {
            EGL10.EGL_BUFFER_SIZE,
            EGL10.EGL_ALPHA_SIZE,
            EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_GREEN_SIZE,
            EGL10.EGL_RED_SIZE,
            EGL10.EGL_DEPTH_SIZE,
            EGL10.EGL_STENCIL_SIZE,
            EGL10.EGL_CONFIG_CAVEAT,
            EGL10.EGL_CONFIG_ID,
            EGL10.EGL_LEVEL,
            EGL10.EGL_MAX_PBUFFER_HEIGHT,
            EGL10.EGL_MAX_PBUFFER_PIXELS,
            EGL10.EGL_MAX_PBUFFER_WIDTH,
            EGL10.EGL_NATIVE_RENDERABLE,
            EGL10.EGL_NATIVE_VISUAL_ID,
            EGL10.EGL_NATIVE_VISUAL_TYPE,
            0x3030, // EGL_PRESERVED_RESOURCES
            EGL10.EGL_SAMPLES,
            EGL10.EGL_SAMPLE_BUFFERS,
            EGL10.EGL_SURFACE_TYPE,
            EGL10.EGL_TRANSPARENT_TYPE,
            EGL10.EGL_TRANSPARENT_RED_VALUE,
            EGL10.EGL_TRANSPARENT_GREEN_VALUE,
            EGL10.EGL_TRANSPARENT_BLUE_VALUE,
            0x3039, // EGL_BIND_TO_TEXTURE_RGB
            0x303A, // EGL_BIND_TO_TEXTURE_RGBA
            0x303B, // EGL_MIN_SWAP_INTERVAL
            0x303C, // EGL_MAX_SWAP_INTERVAL
            EGL10.EGL_LUMINANCE_SIZE,
            EGL10.EGL_ALPHA_MASK_SIZE,
            EGL10.EGL_COLOR_BUFFER_TYPE,
            EGL10.EGL_RENDERABLE_TYPE,
            0x3042, // EGL_CONFORMANT
            GL2JNIView.coverageBuffersKey,
            GL2JNIView.coverageSamplesKey
        };
}
