/*
 * Keeps one static Context that setContext must set before any preference or getContext call,
 * since each preference method opens the named private SharedPreferences file through it. Setters
 * commit synchronously, one key per call. ReadFile and WriteFile move whole files as UTF-8 text.
 * GetSerialKey reads SERIAL_KEY from the same "GloftM3HPBInfo" file into which the billing
 * activity writes the unlock flag.
 */
package com.solsatra.android.GAND.GloftM3HP.GLUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Preferences and file helpers shared by the game, the installer and billing. Every preference
 * call goes through the context given to setContext.
 */
public class SUtils {
	private static final String SERIAL_KEY = "SERIAL_KEY";
	private static final String SERIAL_KEY_PREFERENCES = "GloftM3HPBInfo";

	private static Context context = null;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	private static SharedPreferences getPreferences(String prefsName) {
		// Opens the file named prefsName in private mode; with no context set, this throws
		// NullPointerException.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the literal "" when the key is unset, so callers may compare with ==.
	 */
	public static String getPreferenceString(String key, String prefsName) {
		return getPreferences(prefsName).getString(key, "");
	}

	public static int getPreferenceInt(String key, int def, String prefsName) {
		return getPreferences(prefsName).getInt(key, def);
	}

	public static boolean getPreferenceBoolean(String key, boolean def, String prefsName) {
		return getPreferences(prefsName).getBoolean(key, def);
	}

	public static void setPreference(String key, boolean value, String prefsName) {
		// commit writes before it returns; its success flag is not used.
		getPreferences(prefsName).edit().putBoolean(key, value).commit();
	}

	public static void setPreference(String key, int value, String prefsName) {
		getPreferences(prefsName).edit().putInt(key, value).commit();
	}

	public static void setPreference(String key, String value, String prefsName) {
		getPreferences(prefsName).edit().putString(key, value).commit();
	}

	/**
	 * Returns the file's text, or null when it cannot be read.
	 */
	public static String ReadFile(String path) {
		try {
			File file = new File(path);
			// The buffer is sized from the file length at this moment. A missing file makes the
			// FileInputStream below throw, so null is returned.
			byte[] buffer = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			// read may return fewer bytes than asked, so the loop runs until the buffer is full or
			// the stream ends early; only the bytes actually read are decoded.
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return new String(buffer, 0, read, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the text to the file, creating its folders first; failures are printed.
	 */
	public static void WriteFile(String path, String text) {
		try {
			File file = new File(path);
			// A bare file name has no parent, so no folder is made. An existing file is truncated
			// by the stream below.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored serial key, or null when none is stored.
	 */
	public static String GetSerialKey() {
		String key = getPreferenceString(SERIAL_KEY, SERIAL_KEY_PREFERENCES);
		// An empty stored value counts as no key, so callers see null both when the key is unset
		// and when "" was stored.
		if (key.length() == 0) {
			return null;
		}
		return key;
	}
}
