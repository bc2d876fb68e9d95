/*
 * Checks the static queries the game answers for its engine (locale codes, network and Wi-Fi
 * state, rotation lock, device identity, resources, browser and paths), each against a device
 * state set through Robolectric shadows. Most tests start the game with Games.start first, so
 * these static calls find a live activity. languagesMapToGameCodes does not start it, so its two
 * calls depend only on the default Locale. The @After method puts the default Locale back and
 * clears the resource path, because both are process-wide state that would otherwise carry into
 * the next test.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.engine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.gl.GL2JNILib;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameQueriesTest {
	/**
	 * Captured when the test instance is built, before any test changes it, so restore can put
	 * back the JVM-wide default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		// setupPathsMakesFoldersAndHandsThemToTheEngine leaves a path in GL2JNILib's static state,
		// and null clears it for later tests.
		GL2JNILib.setResourcePath(null);
	}

	@Test
	public void languagesMapToGameCodes() {
		// Each row holds language, country, the expected GetPhoneLanguage number and the expected
		// getDeviceLanguage code. For example, pt-BR gives 5 and "br" while pt-PT gives 0 and
		// "en", so the country decides for Portuguese; zh-CN keeps "zh" but zh-TW gives "en".
		String[][] cases = { { "fr", "FR", "1", "fr" }, { "pt", "BR", "5", "br" }, { "pt", "PT", "0", "en" }, { "zh", "CN", "0", "zh" },
				{ "zh", "TW", "0", "en" }, { "ja", "JP", "6", "ja" }, { "ko", "KR", "0", "ko" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			// The language and country joined label the failing row in the assertion message.
			assertEquals(c[0] + c[1], Integer.parseInt(c[2]), GloftM3HP.GetPhoneLanguage());
			assertEquals(c[0] + c[1], c[3], GL2JNILib.getDeviceLanguage());
		}
	}

	@Test
	public void networkScreenLockAndDeviceQueries() {
		ActivityController<GloftM3HP> controller = Games.start();
		GloftM3HP game = controller.get();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Network types 0 and 1 both start disconnected, so neither counts and the check returns
		// 0.
		net.setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, true, NetworkInfo.State.DISCONNECTED));
		net.setNetworkInfo(1, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, GloftM3HP.IsWifiOr3GEnabled());
		// A type-1 network that is only connecting already counts, so the check returns 1 before
		// any connection completes.
		net.setNetworkInfo(1, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, 1, 0, true, NetworkInfo.State.CONNECTING));
		assertEquals(1, GloftM3HP.IsWifiOr3GEnabled());

		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		assertEquals(0, GloftM3HP.IsWifiEnabled());
		wifi.setWifiEnabled(true);
		assertEquals(1, GloftM3HP.IsWifiEnabled());

		// The activity is paused and resumed after each change so it picks up the new setting;
		// auto-rotation 0 reads as screen lock 1 and 1 reads as 0.
		Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		controller.pause().resume();
		assertEquals(1, GloftM3HP.IsScreenLock());
		Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		controller.pause().resume();
		assertEquals(0, GloftM3HP.IsScreenLock());

		// On Robolectric's default device these read as orientation available, no gyroscope, not
		// that model, and at least one processor; the user agent must carry the release and model.
		assertEquals(1, GloftM3HP.IsAndroidOrientationAvailable());
		assertEquals(false, GloftM3HP.hasGyroscope());
		assertEquals(false, GloftM3HP.isSamsung_I9250());
		assertTrue(GloftM3HP.getProcessorNum() >= 1);
		assertTrue(GloftM3HP.getUserAgent().contains(Build.VERSION.RELEASE));
		assertTrue(GloftM3HP.getUserAgent().contains(Build.MODEL));
	}

	@Test
	public void imeiFallsBackFromDeviceIdToSerialToAndroidId() {
		GloftM3HP game = Games.start().get();
		// The Android id is set first so the last fallback in the chain has a value.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
		// The device id wins while it is present; each later step removes the higher source, so
		// the serial and then ANDROID_ID are reached.
		phone.setDeviceId("356938035643809");
		assertEquals("356938035643809", GloftM3HP.getIMEI());
		phone.setDeviceId(null);
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
		assertEquals("SER123", GloftM3HP.getIMEI());
		// Build.UNKNOWN counts as no serial, so the Android id set above is returned.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
		assertEquals("a1b2c3", GloftM3HP.getIMEI());
		// A second call gives the same id, so the fallback result is stable across calls.
		assertEquals("a1b2c3", GloftM3HP.getIMEI());
	}

	@Test
	public void resourcesAndDrmData() throws Exception {
		Games.start();
		// The igli resource must equal the file in the source tree byte for byte, and getResource
		// gives null for a name with no file behind it.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/igli")), GloftM3HP.readIgliResource());
		assertEquals("probe\n", new String(GL2JNILib.getResource(".probe.txt"), "UTF-8"));
		assertNull(GL2JNILib.getResource("missing.txt"));
		// After a fresh start getDrmData matches Device.getDefaultData.
		assertArrayEquals(Device.getDefaultData(), GloftM3HP.getDrmData());
	}

	@Test
	public void browserOuterScreensAndBackground() {
		GloftM3HP game = Games.start().get();
		ShadowActivity activity = shadowOf(game);
		// An empty URL starts nothing; a real one starts an ACTION_VIEW intent carrying the parsed
		// Uri.
		GL2JNILib.openBrowser("");
		assertNull(activity.getNextStartedActivity());
		GL2JNILib.openBrowser("http://example.com/");
		Intent browser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/"), browser.getData());
		// These three calls start no activity, even with a negative argument.
		GL2JNILib.openGLLive(1);
		GL2JNILib.openIGP(-1);
		GL2JNILib.notifyTrophy(3);
		assertNull(activity.getNextStartedActivity());
		GloftM3HP.moveToBackground();
		// The shadow's isTaskMovedToBack field, read by reflection, shows moveToBackground sent
		// the task back.
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "isTaskMovedToBack"));
	}

	@Test
	public void setupPathsMakesFoldersAndHandsThemToTheEngine() {
		GloftM3HP game = Games.start().get();
		// The nested folder does not exist yet, so isDirectory afterwards proves setupPaths
		// created it, parents included.
		File resources = new File(game.getCacheDir(), "res/a");
		GL2JNILib.setResourcePath(resources.getPath());
		GL2JNILib.setupPaths();
		assertTrue(resources.isDirectory());
		// The last engine call logged must be setPaths with the resource, files and cache folders
		// in that order.
		List<String> calls = engine(0);
		assertEquals("setPaths(" + resources.getPath() + ", " + game.getFilesDir() + ", "
				+ game.getCacheDir() + ")", calls.get(calls.size() - 1));
	}
}
