package com.solsatra.gl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "low battery" event
 */
final class LowBatteryReceiver extends BroadcastReceiver {
    /**
     * The GL2JNIActivity instance
     */
    private GL2JNIActivity activity;

    /**
     * Constructs a new 'LowBatteryReceiver'
     *
     * @param activity -
     *            The instance of the GL2JNIActivity
     */
    LowBatteryReceiver(GL2JNIActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every received broadcast is forwarded to native code and the intent is not inspected.
        // Which events arrive depends only on the filter the receiver was registered with, and the
        // stored activity plays no part here.
        GL2JNILib.lowBattery();
    }
}
