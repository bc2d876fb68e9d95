/*
 * Base activity that links the Android lifecycle to the native engine through GL2JNILib. startGame
 * loads the named native library and starts the engine, and onDestroy ends it only if startGame
 * ran. Sensors are registered only after enableAccelerometer or enableGyroscope picks them and a
 * rate. onPause drops both sensors and onResume re-registers the chosen ones at those rates, while
 * also pausing and resuming the GL view once it exists. Touches, low-battery broadcasts and
 * orientation changes reach the engine through this activity and the listener objects it owns.
 */
package com.solsatra.gl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.installer.GameInstaller;

/**
 * Base activity of the game. It owns the GL view that GL2JNILib.createView makes, starts the
 * native engine, and forwards touches, sensors, orientation and low battery to it.
 */
public class GL2JNIActivity extends Activity
{
    /**
     * Static handle to the most recent activity, assigned in onCreate. Other code uses it to reach
     * the running activity.
     */
    public static GL2JNIActivity instance = null;

    /**
     * The gyro calibration band. Readings strictly inside it count as zero.
     */
    static float gyroMinX, gyroMaxX, gyroMinY, gyroMaxY, gyroMinZ, gyroMaxZ;

    /**
     * Time of the last touch sent to the engine, and the least gap (ms) between the touches that
     * sensor events send.
     */
    static long lastTouchEventTime = 0;
    static long touchEventInterval = 1000;

    /**
     * Null until the engine's createView callback assigns it. The lifecycle methods check for null
     * because of this.
     */
    GL2JNIView glView = null;
    GL2JNIView glViewApi14 = null;
    /**
     * Set by startGame. onDestroy only calls GL2JNILib.destroy when this is true.
     */
    public boolean gameLaunched = false;

    /**
     * Accelerometer and gyroscope once enabled. OrientationListener forwards nothing until one is
     * set.
     */
    Sensor accelerometer = null;
    Sensor gyroscope = null;
    long lastGyroTimestamp = 0;

    private String libraryName;
    private SensorManager sensorManager;
    /**
     * One listener serves both sensors, so the single unregisterListener call in onPause stops the
     * accelerometer and the gyroscope together.
     */
    private final GyroSensorListener sensorListener = new GyroSensorListener(this);
    /**
     * The rates are remembered so onResume can re-register each sensor at the rate it was first
     * enabled with.
     */
    private int accelerometerRate;
    private int gyroscopeRate;
    private LowBatteryReceiver lowBatteryReceiver;
    private OrientationListener orientationListener;

    /**
     * An empty band at zero, which the readings taken while calibrating widen.
     */
    static void resetGyroValues()
    {
        gyroMinX = gyroMaxX = gyroMinY = gyroMaxY = gyroMinZ = gyroMaxZ = 0;
    }

    protected void setLibraryName(String name)
    {
        libraryName = name;
    }

    /**
     * Starts the installer and returns true until it has recorded the game's data folder.
     */
    protected boolean launchInstaller()
    {
        if (!SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName).equals(""))
        {
            return false;
        }
        startActivity(new Intent(this, GameInstaller.class));
        return true;
    }

    /**
     * GL2JNILib.init calls back createView, which sets glView.
     */
    protected void startGame()
    {
        // Must run before the GL2JNILib native calls below. If the library can't be loaded, the
        // error is thrown before gameLaunched is set, so onDestroy will not call destroy.
        System.loadLibrary(libraryName);
        // Set before setupPaths and init, so the flag is already true if either of them throws.
        gameLaunched = true;
        GL2JNILib.setupPaths();
        GL2JNILib.init();
    }

    /**
     * A rich accelerometer reports at game rate, otherwise at normal rate.
     */
    void enableAccelerometer(boolean is_rich)
    {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accelerometerRate = is_rich ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL;
        sensorManager.registerListener(sensorListener, accelerometer, accelerometerRate);
    }

    /**
     * A rich gyroscope reports as fast as it can, otherwise every interval seconds.
     */
    void enableGyroscope(boolean is_rich, float interval)
    {
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // registerListener takes either a SENSOR_DELAY constant or a period in microseconds. For
        // example, an interval of 0.02 s becomes 20000 µs. The cast drops any fraction.
        gyroscopeRate = is_rich ? SensorManager.SENSOR_DELAY_FASTEST : (int) (interval * 1000000);
        sensorManager.registerListener(sensorListener, gyroscope, gyroscopeRate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lowBatteryReceiver = new LowBatteryReceiver(this);
        // Registered here and unregistered in onDestroy, keeping the calls paired for each
        // activity instance.
        registerReceiver(lowBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
        orientationListener = new OrientationListener(this, this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // While paused no sensor reports. onResume adds back only the sensors that
        // enableAccelerometer or enableGyroscope set.
        sensorManager.unregisterListener(sensorListener);
        lastGyroTimestamp = 0;
        if (glView != null)
        {
            glView.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (accelerometer != null)
        {
            sensorManager.registerListener(sensorListener, accelerometer, accelerometerRate);
        }
        if (gyroscope != null)
        {
            sensorManager.registerListener(sensorListener, gyroscope, gyroscopeRate);
        }
        if (glView != null)
        {
            glView.onResume();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(lowBatteryReceiver);
        orientationListener.disable();
        if (gameLaunched)
        {
            GL2JNILib.destroy();
        }
    }

    /**
     * The GL view takes no touches, so they all come here. Down and up go for the pointer that
     * changed, move for every pointer, and a cancelled gesture lifts every pointer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The action index matters only for the down and up cases. The move and cancel cases loop
        // over every pointer instead.
        final int index = event.getActionIndex();
        // Recorded for every touch, including actions the switch ignores, so any touch updates the
        // time kept against touchEventInterval.
        lastTouchEventTime = System.currentTimeMillis();
        switch (event.getActionMasked())
        {
            // A first finger and any later finger both reach the engine as ACTION_DOWN, and the
            // pointer id tells them apart. For example, a second finger with id 1 sends
            // ACTION_DOWN, 1, x, y.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                GL2JNILib.touchEvent(MotionEvent.ACTION_DOWN, event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                GL2JNILib.touchEvent(MotionEvent.ACTION_UP, event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is sent as ACTION_UP for each pointer, so the engine sees every finger
                // released.
                final int kind = event.getActionMasked() == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    GL2JNILib.touchEvent(kind, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                }
                break;
        }
        // Returns true for every action, including ones the switch does not handle, so all touch
        // events are consumed here.
        return true;
    }
}
