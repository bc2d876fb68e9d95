/*
 * Static state shared by the billing classes: the item id the billing activity was started for,
 * and one Device whose billing profile Device.init fills.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;

public class GLOFTHelper {
	public static String itemData = null;

	// Set by InAppBillingActivity from the intent it is started with
	static String itemId = null;

	private static Device device = new Device();

	/**
	 * The item the billing activity was started for.
	 */
	public static String GetItemId() {
		return itemId;
	}

	public static Device GetDevice() {
		return device;
	}
}
