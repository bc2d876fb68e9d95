/*
 * Loads the billing settings once through init, which needs SUtils' context, and keeps them in
 * static fields that every getter reads. getBillingProfile is an instance method, but it returns
 * the shared profile, which GLOFTHelper reaches through its one Device. Before init runs, settings
 * is empty, so the settings-backed getters return "" and the profile is null.
 */
package com.solsatra.android.GAND.GloftM3HP.GLUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;
import com.solsatra.android.GAND.GloftM3HP.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * The handset as the game and its billing see it. init() must run once a context is set
 * (GloftM3HP.onCreate does it).
 */
public class Device {
	private static Properties settings = new Properties();
	private static BillingProfile billingProfile;

	/**
	 * Reads the billing settings shipped with the app (res/raw/billing.properties) and the SIM
	 * operator.
	 */
	public static void init() {
		// A fresh Properties on each call, so a second init does not keep keys from an earlier
		// load.
		settings = new Properties();
		try {
			InputStream stream = SUtils.getContext().getResources().openRawResource(R.raw.billing);
			settings.load(stream);
			stream.close();
		} catch (Exception e) {
			// A failed load is only printed. The profile is still built, and any key that was not
			// loaded reads as its "" default.
			e.printStackTrace();
		}
		TelephonyManager telephony = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator may give an empty string when there is no SIM; OperatorInfo then holds
		// two empty codes.
		billingProfile = new BillingProfile(settings, telephony.getSimOperator());
	}

	/**
	 * The DRM data used when no licence data can be had: empty.
	 */
	public static byte[] getDefaultData() {
		return new byte[0];
	}

	public static String getUserAgent() {
		return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
	}

	public static String getIMEI() {
		return GloftM3HP.getIMEI();
	}

	public BillingProfile getBillingProfile() {
		return billingProfile;
	}

	public static String getFormatUnlockWord() {
		return settings.getProperty("unlock_word", "");
	}

	/**
	 * The app's version name, empty when the package manager does not know the app.
	 */
	public static String getFormatVersion() {
		try {
			Context context = SUtils.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDemoCode() {
		return settings.getProperty("demo_code", "");
	}
}
