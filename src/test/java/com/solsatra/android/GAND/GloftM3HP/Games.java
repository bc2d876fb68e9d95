/*
 * Starts GloftM3HP under Robolectric after putting the game's static fields back to their first
 * values, since statics survive from test to test in one JVM. start records a data folder in the
 * installer's preferences, so the activity goes straight to the engine. launch records none, so
 * the activity asks for GameInstaller. placeData writes a one-byte file into the external files
 * folder; tests also call it between launch and the installer run.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.installer.GameInstaller;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import video.MyVideoView;

/**
 * Starts the game activity as Android would, with the app's statics back at their first values.
 */
public final class Games {
	private Games() {
	}

	/** Launches with the game's data folder already recorded: the game starts at once. */
	public static ActivityController<GloftM3HP> start() {
		// The reset comes first so the activity built below sees first-run statics.
		reset();
		File folder = placeData();
		// SUtils writes the preference through the context set here.
		SUtils.setContext(RuntimeEnvironment.getApplication());
		SUtils.setPreference("SDFolder", folder.getAbsolutePath(), GameInstaller.mPreferencesName);
		// setup runs create, start and resume; focus and a main-looper idle then let posted start
		// work finish before the controller is returned.
		ActivityController<GloftM3HP> game = Robolectric.buildActivity(GloftM3HP.class).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** Launches a fresh install: the game asks for the installer and waits for it. */
	public static ActivityController<GloftM3HP> launch() {
		reset();
		return Robolectric.buildActivity(GloftM3HP.class).setup();
	}

	/** Puts one file into the app's external files folder, where an installed game keeps its data. */
	public static File placeData() {
		Application app = RuntimeEnvironment.getApplication();
		File folder = app.getExternalFilesDir(null);
		// mkdirs does nothing when the folder exists, and the stream replaces data.bin, so
		// repeated calls leave one one-byte file.
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "data.bin"))) {
			out.write(1);
		} catch (Exception e) {
			// IO errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return folder;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void reset() {
		// A device has an Android id; without it getIMEI falls back to a file under /sdcard.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		try {
			// TypeState is an enum nested in GloftM3HP, found by its binary name with the $
			// separator; the raw Class is what needs the unchecked suppression.
			Class type = Class.forName(GloftM3HP.class.getName() + "$TypeState");
			ReflectionHelpers.setStaticField(GloftM3HP.class, "state", Enum.valueOf(type, "INITIAL"));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		ReflectionHelpers.setStaticField(GloftM3HP.class, "loadingShown", false);
		ReflectionHelpers.setStaticField(GloftM3HP.class, "hasFocus", false);
		ReflectionHelpers.setStaticField(GloftM3HP.class, "warningOpened", 0);
		// Clearing the stored lock makes each start create a new one, which GameStateTest reads as
		// the latest wake lock.
		ReflectionHelpers.setStaticField(GloftM3HP.class, "wakeLock", null);
		// The installer flags and the video resume position are public statics, so they are reset
		// directly.
		GameInstaller.sbStarted = false;
		GameInstaller.sbFinished = false;
		MyVideoView.resumePosition = 0;
	}
}
