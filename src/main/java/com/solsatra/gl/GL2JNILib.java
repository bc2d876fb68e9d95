/*
 * Bridges the native engine and the Android activity in both directions. Native methods are the
 * calls the Java side makes into the engine for lifecycle, frames, sensors, keyboard and touchpad
 * input. Public static methods are the calls back from the engine: creating the GL view, turning
 * on sensors, opening a browser, launching activities, setting up storage paths and recording
 * surface settings. Every callback goes through GL2JNIActivity.instance, so that instance must
 * exist first. Static fields hold the surface settings and the resource-path override between
 * calls.
 */
package com.solsatra.gl;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewParent;

import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GL2JNILib
{

    public static native void getViewSettings();

    public static native void init();

    public static native void initGL();

    public static native void resize(int w, int h);

    public static native void step();

    public static native void destroy();

    public static native void lowBattery();

    public static native void touchEvent(int action, int pointerid, int x, int y);

    public static native void accelerometerEvent(float x, float y, float z);

    public static native void orientationChanged(int orientation);

    public static native void stateChanged(boolean active);

    public static native void keyboardEvent(int key, boolean up);

    public static native void gyroscopeEvent(float x1, float y1, float z1);

    public static native void nativeSetTouchPadDT(float prev_width,
            float prev_height, int halflength_y);

    public static native void nativeSetTouchPadSprint(float prev_width,
            float prev_height, int halflength_y);

    public static native void nativeSetTouchPadDTLeft(float prev_width,
            float prev_height, int halflength_y);

    public static native void nativeSetTouchPadDirections(boolean R, boolean DR,
            boolean D, boolean DL, boolean L, boolean UL, boolean U,
            boolean UR, boolean C);

    public static native void nativeKeyboardEnabled(boolean status,
            boolean numeric);

    public static native void nativeTouchPadPressed(int offsetX, int offsetY,
            int pointerId);

    public static native void nativeTouchPadReleased(int offsetX, int offsetY,
            int pointerId);

    public static native void nativeTouchPadMoved(int offsetX, int offsetY,
            int pointerId);

    public static native boolean processTouchpadAsPointer(int pointerId,
            ViewParent theSurfaceView, boolean uses_virtual_pad);

    public static native int getNumExtraContext();

    public static native void setNumExtraContext(int num_extra_context);

    public static void createView()
    {
        // Both glView and glViewApi14 point at this one view, so setCurrentContext reaches the
        // same object whichever SDK branch it takes.
        GL2JNIActivity.instance.glView = new GL2JNIView(GL2JNIActivity.instance.getApplication(), false);
        GL2JNIActivity.instance.glViewApi14 = GL2JNIActivity.instance.glView;
        GL2JNIActivity.instance.setContentView(GL2JNIActivity.instance.glView);
    }

    public static void enableAccelerometer(boolean is_rich, float interval)
    {
        // Only is_rich is passed on to the activity here.
        GL2JNIActivity.instance.enableAccelerometer(is_rich);
    }

    public static void enableGyroscope(boolean is_rich, float interval)
    {
        GL2JNIActivity.instance.enableGyroscope(is_rich, interval);
    }

    public static void notifyTrophy(int key)
    {
        // The class name is built from the running package, so a package "a.b" looks up
        // "a.b.GLiveMain".
        String package_name = GL2JNIActivity.instance.getPackageName();
        String glive_class_name = package_name + ".GLiveMain";
        try
        {
            // A missing class, a missing updateTrophyFile(int) or an exception thrown inside it is
            // caught below and printed, so the trophy update is lost without any error reaching
            // the caller.
            Class glive_main = Class.forName(glive_class_name);
            java.lang.reflect.Method m = glive_main.getDeclaredMethod(
                    "updateTrophyFile", new Class[] { int.class });
            // The method is invoked with a null receiver, so updateTrophyFile must be static.
            m.invoke(null, new Object[] { new Integer(key) });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Class.getResourceAsStream resolves a name without a leading slash relative to this class's
     * package. The buffer is sized from available(), so the whole resource is expected to be
     * readable at once. Returns null when the resource is missing or on IOException.
     */
    public static byte[] getResource(String name)
    {

        byte[] buffer = null;
        try
        {
            // Strip leading dot,
            if (name.startsWith("."))
            {
                // Only one leading dot is removed, so ".data/x.bin" becomes "data/x.bin" and is
                // then looked up relative to this class's package.
                name = name.substring(1);
            }

            InputStream stream = GL2JNILib.class.getResourceAsStream(name);
            if (stream == null)
            {
                return null;
            }
            DataInputStream is = new DataInputStream(stream);
            // If available() reports less than the full length, readFully fills only that many
            // bytes and the rest of the resource is not returned.
            buffer = new byte[is.available()];

            is.readFully(buffer);
            is.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            buffer = null;
        }

        return buffer;
    }

    public static void openBrowser(String url)
    {
        // A null or empty url does nothing; failures such as no app being able to handle the
        // intent are printed and swallowed.
        if (url != null && url.length() > 0)
        {
            try
            {
                Intent browser = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                GL2JNIActivity.instance.startActivity(browser);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static String getDeviceLanguage()
    {

        Locale.getDefault().getISO3Language();
        // getISO3Country gives three-letter codes such as "BRA" or "CHN", which the checks below
        // also accept in two-letter form.
        String u = Locale.getDefault().getISO3Country();
        String l = Locale.getDefault().getLanguage();
        String lang = "en";

        // Portuguese maps to "br" only for Brazil and to "en" for any other country, so a Portugal
        // locale yields "en".
        if (l.equals("pt"))
        {
            if (u.equals("BRA") || u.equals("BR"))
            {
                lang = "br";
            }
            else
            {
                lang = "en";
            }
        }
        else if (l.equals("zh"))
        {
            // Chinese maps to "zh" only for China; for example, a Taiwan locale falls through to
            // "en".
            if (u.equals("CN") || u.equals("CHN"))
            {
                lang = "zh";
            }
            else
            {
                lang = "en";
            }
        }
        else
        {
            // Every other language returns its own code unchanged, so a German locale gives "de".
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    public static void openGLLive(int lang)
    {
        // A negative language index is clamped to 0 before it is sent as the "language" extra.
        if (lang < 0)
        {
            lang = 0;
        }

        String package_name = GL2JNIActivity.instance.getPackageName();
        String glive_class_name = package_name + ".GLiveMain";
        try
        {
            Class glive_main = Class.forName(glive_class_name);
            // The activity is found at run time as packageName + ".GLiveMain"; if it is missing,
            // the exception is printed and nothing opens.
            Intent launchGliveMainIntent = new Intent(GL2JNIActivity.instance, glive_main);
            launchGliveMainIntent.putExtra("language", lang);
            GL2JNIActivity.instance.startActivity(launchGliveMainIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void openIGP(int lang)
    {
        // The same clamping applies here: -3 becomes 0.
        if (lang < 0)
        {
            lang = 0;
        }
        String package_name = GL2JNIActivity.instance.getPackageName();
        String igp_class_name = package_name + ".IGPActivity";
        try
        {
            // The target is packageName + ".IGPActivity", found by reflection just like the
            // GLiveMain launch above.
            Class igp_main = Class.forName(igp_class_name);
            Intent launchigp = new Intent(GL2JNIActivity.instance, igp_main);
            launchigp.putExtra("language", lang);
            GL2JNIActivity.instance.startActivity(launchigp);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Handle for calibrating gyro
    private static boolean calibratingGyro = false;
    /**
     * Reset on every setCalibratingGyro call, whether calibration is starting or stopping.
     */
    private static long calibrationStartTime = 0;

    public static void setCalibratingGyro(boolean calibrating)
    {
        calibratingGyro = calibrating;
        calibrationStartTime = System.currentTimeMillis();
    }

    public static void resetGyroCalibration()
    {
        GL2JNIActivity.resetGyroValues();
    }

    public static boolean isCalibratingGyro()
    {
        return calibratingGyro;
    }
    
    /**
     * The defaults below stay in effect until this is called: 16-bit color, 16-bit depth, no
     * stencil, no coverage and no MSAA.
     */
    public static void setViewSettings(int cb, int db, int sb, int cov, int msaa) {
        GL2JNILib.colorBits    = cb;
        GL2JNILib.depthBits    = db;
        GL2JNILib.stencilBits  = sb;
        GL2JNILib.coverageTarget = cov;
        GL2JNILib.msaaSamples    = msaa;
    }

    private static void ensurePathExists(String path) {
        try {
            File f = new File(path);
            // mkdirs creates any missing parent directories and returns false instead of throwing
            // when the path already exists.
            f.mkdirs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean setCurrentContext(int cid)
    {
        // Both fields hold the view set in createView, so either branch calls makeCurrent on the
        // same object; a negative cid unbinds the current context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return GL2JNIActivity.instance.glViewApi14.makeCurrent(cid);
        }
        else
        {
            return GL2JNIActivity.instance.glView.makeCurrent(cid);
        }
    }

    public static void setResourcePath(String path) {
        // This must be called before setupPaths, because setupPaths reads the override only once.
        GL2JNILib.resourcePath = path;
    }

    /**
     * Directories are created before setPaths hands the resource, save and cache paths to native
     * code. A null resourcePath falls back to an external-storage default, and GloftM3HP.enabled
     * selects the external_sd variant.
     */
    public static void setupPaths() {
        File sdcard = Environment.getExternalStorageDirectory();
        String resourcePath           = GL2JNILib.resourcePath;

        // With no override, the external-storage default is used; the external_sd form is chosen
        // when GloftM3HP.enabled is set.
        if (resourcePath == null) {

            if (GloftM3HP.enabled) {
                resourcePath = sdcard.getAbsolutePath() + "/external_sd/Android/data/com.solsatra.android.GAND.GloftM3HP/files/";
            } else {
                resourcePath = sdcard.getAbsolutePath() + "/Android/data/com.solsatra.android.GAND.GloftM3HP/files/";
            }

        }

        // The fixed fallback path is used only when getFilesDir returns null; getCacheDir is
        // handled the same way below.
        String savePathInternal = GL2JNIActivity.instance.getFilesDir() == null ?
                                       "/data/data/com.solsatra.android.GAND.GloftM3HP/files" 
                                     : GL2JNIActivity.instance.getFilesDir().getAbsolutePath();

        String cachePath = GL2JNIActivity.instance.getCacheDir() == null ?
                                        "/data/data/com.solsatra.android.GAND.GloftM3HP/cache" 
                                      : GL2JNIActivity.instance.getCacheDir().getAbsolutePath();

        ensurePathExists( resourcePath );
        ensurePathExists( savePathInternal );
        ensurePathExists( cachePath );

        // The resource path goes into the parameter the native side declares as savePathExternal.
        setPaths(resourcePath, savePathInternal, cachePath);
    }

    public static native void setPaths(String savePathExternal, String savePathInternal, String cachePath);

    public static int colorBits = 16;
    public static int depthBits = 16;
    public static int stencilBits = 0;
    public static int coverageTarget = 0;
    private static int msaaSamples = 0;
    /**
     * Stays null until setResourcePath is called, which selects the default in setupPaths.
     */
    private static String resourcePath;
}
