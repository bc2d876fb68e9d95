/*
 * Robolectric tests that start the game activity, feed it orientation changes, sensor events,
 * touches and a low-battery broadcast, and check what reaches the native engine by reading the
 * lines it logs under the "ModernCombat3" tag. A sensor exists only after add registers it with
 * the shadow SensorManager, and send delivers events only to listeners already registered for that
 * sensor. Because of this, a test adds its sensors before calling the GL2JNILib enable methods.
 * Expected log lines are compared as exact strings in logging order, so each check covers both the
 * values and the number of engine calls.
 */
package com.solsatra.gl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.OrientationEventListener;

import com.solsatra.android.GAND.GloftM3HP.Games;
import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    /**
     * Returns, in logging order, the engine messages that start with prefix; the prefix limits
     * each check to one kind of engine call, so "destroy" matches "destroy()" and skips every
     * other kind of line.
     */
    static List<String> engine(String prefix) {
        return ShadowLog.getLogsForTag("ModernCombat3").stream().map(i -> i.msg)
                .filter(m -> m.startsWith(prefix)).toList();
    }

    private static ShadowSensorManager sm() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    /**
     * Creates a sensor of the given type and registers it with the shadow manager, so the app can
     * find a sensor of that type from this point on.
     */
    private static Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sm().addSensor(sensor);
        return sensor;
    }

    /**
     * Builds one event with the given values and a timestamp in nanoseconds, as SensorEvent uses,
     * and hands it only to listeners registered for that sensor.
     */
    private static void send(Sensor sensor, long time, float... values) {
        sm().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(time).build(), sensor);
    }

    @Test
    public void orientationIsShiftedOnceASensorIsOn() {
        GloftM3HP game = Games.start().get();
        // The activity's private listener is read by reflection so angles can be fed to it
        // directly, with no real orientation sensor behind it.
        OrientationListener listener = ReflectionHelpers.getField(game, "orientationListener");
        GloftM3HP.SetAndroidOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // No sensor is registered yet, so this change produces no engine call even though
        // landscape is already requested.
        listener.onOrientationChanged(300);
        assertEquals(0, engine("orientationChanged").size());

        // Once an accelerometer exists and enableAccelerometer has run, angles reach the engine:
        // the expected 30 matches 300 turned by 90 degrees modulo 360 in landscape, the later 10
        // matches 100 turned by 270 in reverse landscape, and ORIENTATION_UNKNOWN (-1) passes
        // unchanged.
        add(Sensor.TYPE_ACCELEROMETER);
        GL2JNILib.enableAccelerometer(false, 0);
        listener.onOrientationChanged(300);
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        GloftM3HP.SetAndroidOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
        listener.onOrientationChanged(100);
        assertEquals(List.of("orientationChanged(30)", "orientationChanged(-1)", "orientationChanged(10)"), engine("orientationChanged"));
    }

    @Test
    public void sensorsReachTheEngine() {
        ActivityController<GloftM3HP> controller = Games.start();
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = add(Sensor.TYPE_GYROSCOPE);
        ShadowSensorManager sm = sm();
        GL2JNILib.enableAccelerometer(true, 0);
        GL2JNILib.enableGyroscope(false, 0.02f);
        GyroSensorListener listener = ReflectionHelpers.getField(controller.get(), "sensorListener");
        // Enabling both sensors registers the one activity listener for each; pause unregisters it
        // from every sensor and resume registers both again, so events arrive only while the
        // activity is resumed.
        assertTrue(sm.hasListener(listener, acc) && sm.hasListener(listener, gyro));
        controller.pause();
        assertFalse(sm.hasListener(listener));
        controller.resume();
        assertTrue(sm.hasListener(listener, acc) && sm.hasListener(listener, gyro));

        // The expected line matches each axis divided by -9.81: 9.81 gives -1, -19.62 gives 2 and
        // 4.905 gives -0.5.
        send(acc, 1, 9.81f, -19.62f, 4.905f);
        assertEquals(List.of("accelerometerEvent(-1.000, 2.000, -0.500)"), engine("accelerometerEvent"));

        // Calibrating widens an emptied band, sending nothing.
        GL2JNILib.resetGyroCalibration();
        GL2JNILib.setCalibratingGyro(true);
        // After the reset, these two samples stretch the band to -0.2 through 0.2 on every axis.
        send(gyro, 1, -0.2f, -0.2f, -0.2f);
        send(gyro, 2, 0.2f, 0.2f, 0.2f);
        GL2JNILib.setCalibratingGyro(false);
        // 1st sample stamps the time; rates (rad/s) inside the band (not on its edge) count as 0.
        // 7 rad is past a whole turn: 0.717 is left.
        send(gyro, 1000000000L, 0.1f, 7f, -0.2f);
        // One second after the stamp, the first axis (0.1) is inside the band and adds 0, the
        // second adds 7 rad and the third (-0.2) lies on the edge and adds -0.2; the logged triple
        // lists the second, third, then first axis.
        send(gyro, 2000000000L, 0.1f, 7f, -0.2f);
        GL2JNILib.resetGyroCalibration();
        // With the band emptied, 0.1 on the first axis now counts and adds 0.1 rad over the 1 s
        // step while the other totals stay, so the engine gets running angles, not rates.
        send(gyro, 3000000000L, 0.1f, 0f, 0f);
        // After a pause the first sample only stamps the time again: the pause is not integrated.
        controller.pause().resume();
        // Integrating the 60 s gap would have added 6 rad to the first axis; this sample only
        // stamps the time, and the next one adds 0.1, which gives the final 0.2.
        send(gyro, 63000000000L, 0.1f, 0f, 0f);
        send(gyro, 64000000000L, 0.1f, 0f, 0f);
        assertEquals(List.of("gyroscopeEvent(0.717, -0.200, 0.000)", "gyroscopeEvent(0.717, -0.200, 0.100)",
                "gyroscopeEvent(0.717, -0.200, 0.200)"), engine("gyroscopeEvent"));
    }

    @Test
    public void touchesReachTheEnginePerPointer() {
        GloftM3HP game = Games.start().get();
        // Cleared so that the last assertion proves dispatchTouchEvent stamps a new time.
        GL2JNIActivity.lastTouchEventTime = 0;
        // Two pointers, ids 0 and 3, at (10, 20) and (30, 40).
        PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
        for (int i = 0; i < 2; i++) {
            coords[i].x = 10 + 20 * i;
            coords[i].y = 20 + 20 * i;
        }
        // A pointer-down at index 1, a move, a pointer-up at index 0 and a cancel, all carrying
        // the same two pointers.
        int[] actions = { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL };
        for (int action : actions) {
            game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[] { 0, 3 }, coords, 0, 1, 1, 0, 0, 0, 0));
        }
        // Each line reads (action, pointer id, x, y) with 0 down, 1 up and 2 move: pointer down
        // and pointer up report only the pointer at the event's index, a move reports every
        // pointer, and a cancel is reported as an up for every pointer.
        assertEquals(List.of("touchEvent(0, 3, 30, 40)", "touchEvent(2, 0, 10, 20)", "touchEvent(2, 3, 30, 40)",
                "touchEvent(1, 0, 10, 20)", "touchEvent(1, 0, 10, 20)", "touchEvent(1, 3, 30, 40)"), engine("touchEvent"));
        assertTrue(GL2JNIActivity.lastTouchEventTime > 0);
    }

    @Test
    public void lowBatteryReachesTheEngineUntilDestroy() {
        ActivityController<GloftM3HP> controller = Games.start();
        Intent low = new Intent(Intent.ACTION_BATTERY_LOW);
        controller.get().sendBroadcast(low);
        // The broadcast is delivered through the main looper, so the looper is idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, engine("lowBattery").size());

        // After destroy the receiver no longer reports, so the count stays at 1, and the engine's
        // destroy call is logged exactly once.
        controller.pause().stop().destroy().get().sendBroadcast(low);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, engine("lowBattery").size());
        assertEquals(List.of("destroy()"), engine("destroy"));
    }
}
