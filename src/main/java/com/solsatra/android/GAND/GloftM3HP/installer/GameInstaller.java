/*
 * Runs once and finishes at once. A non-empty external files folder is taken as installed data:
 * its path is stored and sbStarted is set. Otherwise only sbFinished is set.
 */
package com.solsatra.android.GAND.GloftM3HP.installer;

import android.app.Activity;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;

import java.io.File;

/**
 * Finds the game's data and records its folder under "SDFolder" for GloftM3HP.getSDFolder.
 * Downloading the data needs the maker's content server, which is not rebuilt: only data already
 * in the app's external files folder is taken.
 */
public class GameInstaller extends Activity {
	public static String mPreferencesName = "GloftM3HPInstaller";
	public static boolean sbStarted = false;
	public static boolean sbFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sbStarted lets the game start; sbFinished, with no data found, makes it close.
		File folder = getExternalFilesDir(null);
		// getExternalFilesDir is null when storage is unavailable, and list is null on failure;
		// both count as no data, as does an empty folder. Any single entry, even an empty
		// subfolder, counts as data.
		String[] files = (folder != null) ? folder.list() : null;
		if (files != null && files.length > 0) {
			SUtils.setPreference("SDFolder", folder.getAbsolutePath(), mPreferencesName);
			sbStarted = true;
		} else {
			sbFinished = true;
		}
		finish();
	}
}
