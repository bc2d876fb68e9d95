/*
 * Turns accelerometer and gyroscope events into native calls. Accelerometer values are negated,
 * scaled and forwarded directly. While native calibration runs, gyroscope events widen min/max
 * bounds held in static fields of the activity class. Otherwise each gyroscope event is integrated
 * into a per-axis angle that is forwarded in radians. After any sensor event, a synthetic move
 * touch event goes to native code once the library is loaded, throttled by a shared wall-clock
 * interval.
 */
package com.solsatra.gl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

/**
 * Accelerometer and gyroscope sensor listener.
 */
final class GyroSensorListener implements SensorEventListener
{
    private GL2JNIActivity activity;
    /**
     * Accumulated rotation in degrees per axis, indexed like event.values; the float remainder
     * keeps each value inside (-360, 360) with its sign.
     */
    private float[] orientation;

    /**
     * Constructor.
     * 
     * @param act
     *            The activity.
     */
    GyroSensorListener(final GL2JNIActivity act)
    {
        activity = act;
        orientation = new float[] { 0.f, 0.f, 0.f };
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
    {
        // nothing
    }

    @Override
    public final void onSensorChanged(final SensorEvent event)
    {
        float gyro_NS_x = 0.f;
        float gyro_NS_y = 0.f;
        float gyro_NS_z = 0.f;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            // Negated and scaled by 1 / 9.81
            GL2JNILib.accelerometerEvent(event.values[0] * -0.101936795F,
                    event.values[1] * -0.101936795F,
                    event.values[2] * -0.101936795F);
        }
        else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
        { // Gyro event
            // Each axis widens its observed noise band; because of the else, a value can only
            // raise the max when it did not lower the min.
            if (GL2JNILib.isCalibratingGyro())
            {
                if (event.values[0] < GL2JNIActivity.gyroMinX)
                {
                    GL2JNIActivity.gyroMinX = event.values[0];
                }
                else
                {
                    if (event.values[0] > GL2JNIActivity.gyroMaxX)
                    {
                        GL2JNIActivity.gyroMaxX = event.values[0];
                    }
                }
                if (event.values[1] < GL2JNIActivity.gyroMinY)
                {
                    GL2JNIActivity.gyroMinY = event.values[1];
                }
                else
                {
                    if (event.values[1] > GL2JNIActivity.gyroMaxY)
                    {
                        GL2JNIActivity.gyroMaxY = event.values[1];
                    }
                }
                if (event.values[2] < GL2JNIActivity.gyroMinZ)
                {
                    GL2JNIActivity.gyroMinZ = event.values[2];
                }
                else
                {
                    if (event.values[2] > GL2JNIActivity.gyroMaxZ)
                    {
                        GL2JNIActivity.gyroMaxZ = event.values[2];
                    }
                }
            }
            else
            {
                // An event with no previous timestamp only records one, since there is no interval
                // yet to integrate over.
                if (activity.lastGyroTimestamp != 0)
                {
                    // Sensor timestamps are in nanoseconds; for example, a gap of 20,000,000 ns
                    // gives dT = 0.02 s.
                    final float dT = (event.timestamp - activity.lastGyroTimestamp) * 0.000000001f;

                    // Readings strictly inside the calibrated band are treated as noise and
                    // zeroed; values on or beyond a bound pass through unchanged.
                    gyro_NS_x = event.values[0] > GL2JNIActivity.gyroMinX
                            && event.values[0] < GL2JNIActivity.gyroMaxX ? 0.f : event.values[0];
                    gyro_NS_y = event.values[1] > GL2JNIActivity.gyroMinY
                            && event.values[1] < GL2JNIActivity.gyroMaxY ? 0.f : event.values[1];
                    gyro_NS_z = event.values[2] > GL2JNIActivity.gyroMinZ
                            && event.values[2] < GL2JNIActivity.gyroMaxZ ? 0.f : event.values[2];

                    // The rate (radians per second) times the elapsed seconds is accumulated per
                    // axis in degrees.
                    orientation[0] += gyro_NS_x * dT * 180.0f / 3.1415927F;
                    orientation[1] += gyro_NS_y * dT * 180.0f / 3.1415927F;
                    orientation[2] += gyro_NS_z * dT * 180.0f / 3.1415927F;

                    // Example: 0.5 rad/s over 0.02 s adds 0.01 rad, about 0.573 degrees; an angle
                    // of 361 then becomes 1, and -361 becomes -1.
                    orientation[0] %= 360.0f;
                    orientation[1] %= 360.0f;
                    orientation[2] %= 360.0f;
                    // Axes are passed reordered as (y, z, x) and converted back from degrees to
                    // radians.
                    GL2JNILib.gyroscopeEvent(orientation[1] * 3.1415927F / 180.0f, orientation[2] * 3.1415927F
                            / 180.0f, orientation[0] * 3.1415927F / 180.0f);
                }
                // Stored after every non-calibration event, so the next interval is measured from
                // this event.
                activity.lastGyroTimestamp = event.timestamp;
            }
        }
        // Runs for every sensor type, including accelerometer events; the time of the last
        // synthetic event is shared through static fields on the activity.
        if (GloftM3HP.libraryLoaded
                && (System.currentTimeMillis() - GL2JNIActivity.lastTouchEventTime) >= GL2JNIActivity.touchEventInterval)
        {
            GL2JNIActivity.lastTouchEventTime = System.currentTimeMillis();
            GL2JNILib.touchEvent(MotionEvent.ACTION_MOVE, 0, 0, 0);
        }
    }
}
