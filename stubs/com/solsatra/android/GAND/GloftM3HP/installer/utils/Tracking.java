// Stand-in for the client of the maker's launch-tracking service, which is not rebuilt: it keeps
// the network operator and counts launches in the preferences; it sends nothing.
package com.solsatra.android.GAND.GloftM3HP.installer.utils;

import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;

public class Tracking {
	private static final String PREFERENCES_NAME = "GloftM3HPTracking";
	private static final String LAUNCH_COUNT = "LAUNCH_COUNT";

	private static String operator = null;

	public static void init(TelephonyManager telephonyManager) {
		operator = telephonyManager.getNetworkOperator();
		if (operator == null || operator.length() == 0) {
			operator = telephonyManager.getSimOperator();
		}
	}

	public static void onLaunchGame() {
		int launches = SUtils.getPreferenceInt(LAUNCH_COUNT, 0, PREFERENCES_NAME);
		SUtils.setPreference(LAUNCH_COUNT, launches + 1, PREFERENCES_NAME);
	}
}
