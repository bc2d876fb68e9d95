/*
 * Static holders for the billing request and its result, plus init, which keeps the game activity
 * and gives LicenseManagement a random code once.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.app.Activity;

import java.util.Random;

public class InAppBilling {
	// The request the billing activity is started with, and what comes back
	public static String requestInfo = null;
	public static String resultData = null;
	public static String extraData = null;

	private static Activity activity = null;

	/**
	 * Keeps the game activity and, the first time, gives the device the random code that the
	 * licence SMS carries and the unlock code answers (see LicenseManagement.isValidCode).
	 */
	public static void init(Activity gameActivity) {
		activity = gameActivity;
		// -1 means no code yet. nextInt(0x10000) gives 0 to 65535 and never -1, so a stored code
		// is kept on later calls.
		if (LicenseManagement.getRandomCodeNumber() == -1) {
			LicenseManagement.setRandomCodeNumber(new Random().nextInt(0x10000));
		}
	}

	/**
	 * The game's hidden string table, which this project does not ship: nothing is decoded and
	 * every entry reads as null.
	 */
	static String getString(int table, int index) {
		return null;
	}
}
