package com.solsatra.android.GAND.GloftM3HP;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Checks off the UI thread whether this app's process is in the foreground, returning the answer
 * as the task's Boolean result.
 */
final class ForegroundCheck extends AsyncTask<Context, Void, Boolean> {

	/**
	 * True only for a foreground process named exactly like the package; a null process list gives
	 * false.
	 */
	private static boolean isAppInForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			final String packageName = context.getPackageName();
			for (final ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected final Boolean doInBackground(Context... contexts) {
		// Only the first context is read.
		return isAppInForeground(contexts[0].getApplicationContext());
	}
}
