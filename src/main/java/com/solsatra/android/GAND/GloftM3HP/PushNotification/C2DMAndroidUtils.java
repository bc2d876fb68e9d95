/*
 * Init stores the context that register and unregister use, and registers when the stored
 * PUSH_ENABLED choice allows it. EnableDisablePushNotifications changes that choice later, so Init
 * must run first. Both requests are intents started on the push service's package, and their
 * outcome arrives outside these methods. The choice lives in the "GloftM3HPPush" preferences, read
 * through SUtils, whose context must already be set.
 */
package com.solsatra.android.GAND.GloftM3HP.PushNotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.GAND.GloftM3HP.R;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;

/**
 * Registers the app with the push message service. appActive is true while the game is resumed;
 * notificationPending marks a message that arrived meanwhile.
 */
public class C2DMAndroidUtils {
	public static boolean appActive = false;
	public static boolean notificationPending = false;

	private static final String PREFERENCES_NAME = "GloftM3HPPush";
	private static final String PUSH_ENABLED = "PUSH_ENABLED";
	// The push service takes only intents addressed to its package.
	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	private static Context context = null;

	/**
	 * Keeps the context for later calls and registers when push is enabled, which it is by default.
	 */
	public static void Init(Context c) {
		context = c;
		if (SUtils.getPreferenceBoolean(PUSH_ENABLED, true, PREFERENCES_NAME)) {
			register();
		}
	}

	/**
	 * @param enable
	 *            1 stores the choice and registers, 0 stores it and unregisters
	 */
	public static void EnableDisablePushNotifications(int enable) {
		// Only 1 enables: 0, 2 or -1 all store false and unregister.
		SUtils.setPreference(PUSH_ENABLED, enable == 1, PREFERENCES_NAME);
		if (enable == 1) {
			register();
		} else {
			unregister();
		}
	}

	private static void register() {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(PUSH_SERVICE_PACKAGE);
		// The service reads the calling app from this PendingIntent.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// The sender id is a string resource.
		intent.putExtra("sender", context.getString(R.string.push_sender_id));
		context.startService(intent);
	}

	private static void unregister() {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(PUSH_SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}
}
