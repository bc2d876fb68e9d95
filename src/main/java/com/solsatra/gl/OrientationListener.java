package com.solsatra.gl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Orientation listener.
 */
final class OrientationListener extends OrientationEventListener
{
    private GL2JNIActivity activity;

    /**
     * Constructor.
     * 
     * @param act
     *            Parent activity.
     * @param context
     *            Activity context.
     */
    OrientationListener(final GL2JNIActivity act, final Context context)
    {
        super(context);

        activity = act;
        // Enabled here, so events can arrive as soon as the listener is constructed.
        enable();
    }

    @Override
    public final void onOrientationChanged(final int orientation)
    {
        // Nothing is forwarded until at least one sensor is enabled.
        if ((activity.accelerometer != null) || (activity.gyroscope != null))
        {
            int result = orientation;
            // ORIENTATION_UNKNOWN (lying flat) is forwarded as it is, never shifted.
            if (orientation != ORIENTATION_UNKNOWN
                    && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            {
                // Shifts the angle relative to the locked landscape orientation. For example, 300
                // becomes 30; in reverse landscape 100 becomes 10.
                result = (orientation + 90) % 360;
            }
            else if (orientation != ORIENTATION_UNKNOWN
                    && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            {
                result = (orientation + 270) % 360;
            }
            GL2JNILib.orientationChanged(result);
        }
    }
}
