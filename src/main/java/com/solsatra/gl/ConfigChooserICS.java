/*
 * Chooses the EGL config for an OpenGL ES 2.0 surface in two stages. chooseConfig first calls
 * GL2JNILib.initGL and getViewSettings and copies the wanted color, depth, stencil and coverage
 * values into instance fields. It then asks EGL for every config that meets a loose base spec,
 * adding the coverage pair when the display lists EGL_NV_coverage_sample. findClosestConfig
 * filters that list against the fields and ranks the survivors by coverage. The fields and the
 * valueOut buffer belong to the instance, so one instance serves one choice at a time, and
 * findClosestConfig only means something after chooseConfig has filled the fields.
 */
package com.solsatra.gl;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config. It needs exact RGBA sizes, at least the requested depth and
 * stencil, and the coverage value closest to the target.
 */
class ConfigChooserICS implements EglConfigChooser {

       /* This EGL config specification is used to specify 2.0 rendering.
        * We use a minimum size of 4 bits for red/green/blue, but will
        * perform actual matching in chooseConfig() below.
        */
       private static int[] defaultConfigSpec = {
               EGL10.EGL_RED_SIZE, 4,
               EGL10.EGL_GREEN_SIZE, 4,
               EGL10.EGL_BLUE_SIZE, 4,
               EGL10.EGL_RENDERABLE_TYPE, GL2JNIViewICS.OPENGL_ES2_BIT,
               EGL10.EGL_NONE
       };

       /**
        * Used only when the display lists EGL_NV_coverage_sample. It adds the extra coverage
        * key/value pair to the default spec.
        */
       private static int[] coverageConfigSpec = {
           EGL10.EGL_RED_SIZE, 4,
           EGL10.EGL_GREEN_SIZE, 4,
           EGL10.EGL_BLUE_SIZE, 4,
           EGL10.EGL_RENDERABLE_TYPE, GL2JNIViewICS.OPENGL_ES2_BIT,
           GL2JNIViewICS.COVERAGE_EXTRA_KEY, GL2JNIViewICS.COVERAGE_EXTRA_VALUE,
           EGL10.EGL_NONE
       };

       /**
        * Index-aligned with ATTRIBUTE_NAMES, so any entry added or removed here must change in
        * both arrays at the same position.
        */
       private static final int[] ATTRIBUTE_IDS = {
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
           GL2JNIViewICS.COVERAGE_BUFFERS,
           GL2JNIViewICS.COVERAGE_SAMPLES
	};

       /**
        * Name table for ATTRIBUTE_IDS, read by index. For example, index 4 is EGL_RED_SIZE in both
        * arrays.
        */
       private static final String[] ATTRIBUTE_NAMES = {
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
	 * Private, so instances can only be created from inside this class.
	 */
	private ConfigChooserICS()
	{

       }

       /**
        * Returns the attribute on success and 0 on failure. It writes into the shared valueOut
        * buffer, so calls on one instance must not overlap.
        */
       private int getConfigAttrib(EGL10 egl, EGLDisplay display,
               EGLConfig config, int attribute, int defaultValue) {
	

           // eglGetConfigAttrib reports success as a boolean and puts the value in the first slot
           // of the array it is given, so the value is read only after a true result.
           if (egl.eglGetConfigAttrib(display, config, attribute, valueOut)) {
               return valueOut[0];
           }
           // Because a failed query gives 0, a config whose depth query fails is dropped whenever
           // minDepthSize is positive, and a failed coverage query makes that factor 0.
           return 0;
       }

       /**
        * Returns null when no config passes the color, depth and stencil filter. Color sizes must
        * match exactly, while depth and stencil only need to reach the minimum.
        */
       private EGLConfig findClosestConfig(EGL10 egl, EGLDisplay display,
               EGLConfig[] configs, boolean matchCoverage) {
           // Sized to the whole input, so the index stays in bounds even when every config passes.
           // numMatchingConfigs counts the slots in use.
           EGLConfig [] matchingConfigs = new EGLConfig [configs.length];
           int numMatchingConfigs = 0;
           for (EGLConfig config : configs) {
               // Depth and stencil are checked first, so a config that fails them costs two
               // queries instead of six. Changing this order changes only the number of queries,
               // not the result.
               int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
               int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
               if (d < minDepthSize || s < minStencilSize)
                   continue;
               int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
               int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
               int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
               int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
               // Example: colorBits 24 sets 8/8/8 with alpha 0, so an RGBA8888 config is rejected
               // here even though it has all the color bits asked for.
               if (r != redSize || g != greenSize || b != blueSize || a != alphaSize)
                   continue;
               matchingConfigs [numMatchingConfigs++] = config;
           }

           if (numMatchingConfigs != 0) {
               // Fallback when no config has a positive coverage score: the first config that
               // passed the filter, in EGL's order.
               EGLConfig closestConfig = matchingConfigs [0];
               // An exact score match returns at once. Otherwise the smallest distance wins.
               // Example: with a target of 8 and scores of 4 and 16, the distances are 4 and 8, so
               // the config scoring 4 is chosen.
               int closestCoverageScore = Integer.MAX_VALUE;
               for (int i = 0; i < numMatchingConfigs; i++) {
                   EGLConfig config = matchingConfigs [i];
                   // Score is coverage buffers times coverage samples. Without coverage support
                   // every score is 0, so only a target of 0 matches exactly.
                   int coverageScore = matchCoverage ? (getConfigAttrib(egl, display, config, GL2JNIViewICS.COVERAGE_BUFFERS, 0)
                                                 * getConfigAttrib(egl, display, config, GL2JNIViewICS.COVERAGE_SAMPLES, 0) ) : 0;
                   // The first config, in EGL's order, whose score equals the target wins and the
                   // rest are not examined.
                   if (targetCoverage == coverageScore)
                       return config;
                   // Only positive scores compete. If none do, the first matching config is
                   // returned.
                   if( coverageScore > 0 && Math.abs(coverageScore - targetCoverage) < closestCoverageScore ) {
                       closestConfig = config;
                       // The comparison is strict, so on a tie in distance the earlier config
                       // stays chosen.
                       closestCoverageScore = Math.abs(coverageScore - targetCoverage);
                   }
               }
               return closestConfig;
           }
           // Reached only when the filter kept nothing. chooseConfig passes this null on to its
           // caller.
           return null;
       }

       /**
        * One-element output array shared by every getConfigAttrib call.
        */
       private int [] valueOut = new int [1];
       /**
        * These fields carry the request from chooseConfig to findClosestConfig. chooseConfig fills
        * them just before it calls findClosestConfig on the same instance.
        */
       private int redSize;
       private int greenSize;
       private int blueSize;
       private int alphaSize;
       private int minDepthSize;
       private int minStencilSize;
       /**
        * Compared with coverage buffers times coverage samples. A target of 0 returns the first
        * filtered config at once, whether or not coverage is supported.
        */
       private int targetCoverage;

       @Override
       public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

           // These calls come before colorBits, depthBits, stencilBits and coverageTarget are read
           // below.
           GL2JNILib.initGL();

           // Must come before the switch and the three field assignments below, which read
           // GL2JNILib.colorBits, depthBits, stencilBits and coverageTarget.
           GL2JNILib.getViewSettings();

           String eglExtensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
           StringTokenizer tokenizer = new StringTokenizer(eglExtensions);
           // This one flag picks the spec used by both eglChooseConfig calls and also tells
           // findClosestConfig whether to query the coverage attributes.
           boolean haveCoverage = false;

           // Extension names are compared as whole space-separated tokens, so a name that merely
           // starts with EGL_NV_coverage_sample does not count.
           while(tokenizer.hasMoreTokens())
           {
              String next = tokenizer.nextToken();
              if( next.equals("EGL_NV_coverage_sample") )
                  haveCoverage = true;
           }

           GL2JNIViewICS.checkEglError("chooseConfig (init)", egl);
           // 32 maps to RGBA8888 and 24 to RGB888. Every other value falls through to RGB565 with
           // no alpha.
           switch(GL2JNILib.colorBits)
           {
           case 32:
             blueSize = 8;
             redSize = 8;
             greenSize = 8;
             alphaSize = 8;
             break;
           case 24:
             blueSize = 8;
             redSize = 8;
             greenSize = 8;
             alphaSize = 0;
             break;
           default:
           case 16:
             blueSize = 5;
             redSize = 5;
             greenSize = 6;
             alphaSize = 0;
             break;
           }


           // Depth and stencil are minimums, unlike the color sizes. A request of 16 depth bits
           // accepts a config with 24.
           minDepthSize = GL2JNILib.depthBits;
           minStencilSize = GL2JNILib.stencilBits;
           targetCoverage = GL2JNILib.coverageTarget;


           // Two-pass query. A null array first returns only the number of matches, which then
           // sizes the array filled by the second call.
           int [] num_config = new int[1];
           // Both passes must use the same spec, or the count from the first call would not match
           // the list the second call fills.
           if( haveCoverage )
               egl.eglChooseConfig(display, coverageConfigSpec, null, 0,
                   num_config);
           else
               egl.eglChooseConfig(display, defaultConfigSpec, null, 0,
                   num_config);

           GL2JNIViewICS.checkEglError("chooseConfig (get)", egl);

           // The first call writes the number of configs that match the spec into the first slot
           // of num_config.
           int numConfigs = num_config[0];

           // No config meeting the base spec is an error, not a null result.
           if (numConfigs <= 0) {
               throw new IllegalArgumentException("No configs match configSpec");
           }

           // The array length doubles as the config_size argument, so EGL writes at most
           // numConfigs entries.
           EGLConfig[] configs = new EGLConfig[numConfigs];
           if( haveCoverage )
               egl.eglChooseConfig(display, coverageConfigSpec, configs, numConfigs,
                       num_config);
           else
               egl.eglChooseConfig(display, defaultConfigSpec, configs, numConfigs,
                   num_config);

           GL2JNIViewICS.checkEglError("chooseConfig (list)", egl);

           // A null result here means no config met the exact color and minimum depth/stencil
           // rules.
           EGLConfig config = findClosestConfig(egl, display, configs, haveCoverage);

           GL2JNIViewICS.checkEglError("chooseConfig (end)", egl);
           return config;
       }
   }
