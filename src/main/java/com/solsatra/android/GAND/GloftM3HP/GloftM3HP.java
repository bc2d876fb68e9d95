package com.solsatra.android.GAND.GloftM3HP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.os.UnityPlayerup;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftM3HP.DRM.Gloft.GloftDRM;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.GAND.GloftM3HP.iab.InAppBilling;
import com.solsatra.android.GAND.GloftM3HP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftM3HP.installer.utils.Tracking;
import com.solsatra.gl.GL2JNIActivity;
import com.solsatra.gl.GL2JNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import video.MyVideoView;

/**
 * Static helpers go through instance, which is set in onCreate; calling them before then
 * dereferences null.
 */
public class GloftM3HP extends GL2JNIActivity {
	private static enum TypeState {
		INITIAL, READY_TO_START, GAME_STARTED
	}

	private static class ShowDialogTask implements Runnable {
		AlertDialog.Builder dlgBuilder;

		public ShowDialogTask(AlertDialog.Builder builder) {
			this.dlgBuilder = builder;
		}

		public void run() {
			this.dlgBuilder.show();
		}
	}

	private static class DialogClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Clears the flag that IsWarningMessageOpened reports, then resumes the native game
			// once the alert button is pressed.
			GloftM3HP.warningOpened = 0;
			GloftM3HP.instance.resumeGame();
		}
	}

	private static class ScreenReceiver extends BroadcastReceiver {
		GloftM3HP activity;

		public ScreenReceiver(GloftM3HP activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off pauses the game; the user unlocking the device resumes it only while the
			// window has focus.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				GloftM3HP.pauseGame();
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && GloftM3HP.hasFocus) {
				this.activity.resumeGame();
			}
		}
	}

	private static class ViewMessageHandler extends Handler {
		GloftM3HP activity;

		public ViewMessageHandler(GloftM3HP activity) {
			super(activity.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 shows the loading overlay placed by loadingGravity, message 1 hides it.
			if (msg.what == 0) {
				this.activity.loadingLayout.setGravity(GloftM3HP.loadingGravity);
				this.activity.loadingLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				this.activity.loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	private static class EditBoxView extends EditText {
		GloftM3HP activity;

		public EditBoxView(Context context, GloftM3HP activity) {
			super(context);
			this.activity = activity;
		}
	}

	private static class EditorActionListener implements TextView.OnEditorActionListener {
		GloftM3HP activity;

		public EditorActionListener(GloftM3HP activity) {
			this.activity = activity;
		}

		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			return this.activity.nativeonEditorAction(view, actionId, event);
		}
	}

	private static class CharLengthFilter implements InputFilter {
		GloftM3HP activity;

		public CharLengthFilter(GloftM3HP activity) {
			this.activity = activity;
		}

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Keeps only the characters of allowedChars; null keeps the input as it is.
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (this.activity.allowedChars.indexOf(source.charAt(i)) >= 0) {
					kept.append(source.charAt(i));
				}
			}
			if (kept.length() == end - start) {
				return null;
			}
			return kept.toString();
		}
	}

	LinearLayout loadingLayout;

	public Handler viewHandler;

	private final int maxLength = 15;
	private final String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_-";
	private String m_CurrentLang;
	public EditText m_EditBox = null;

	private static TypeState state = TypeState.INITIAL;
	public static int loadingGravity = 0;
	private static boolean ready = false;
	private static boolean hasFocus = false;
	private static boolean pendingFlag = false;
	private static boolean loadingShown = false;
	public static boolean enabled = false;
	public static GloftM3HP instance = null;
	private static PowerManager.WakeLock wakeLock;
	private static int sdkVersion = Build.VERSION.SDK_INT;
	private static GloftDRM drm;
	private static boolean gyroscopePresent = false;
	private static boolean screenLocked = false;
	private static WifiManager wifiManager;
	private static ConnectivityManager connectivityManager;
	public static boolean libraryLoaded = false;
	private static boolean unusedFlag = false;
	private static String unusedText = "";
	private static int warningOpened = 0;
	private static int processorCount = 0;
	private static boolean resumed = false;
	static boolean created = false;

	private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Maps the device language to a game language index: French 1, Spanish 2, Italian 3, German 4,
	 * Brazilian Portuguese 5, Japanese 6; anything else falls back to 0, same as English.
	 */
	public static int GetPhoneLanguage() {
		String lang = Locale.getDefault().getISO3Language();
		String country = Locale.getDefault().getCountry();

		if (lang.equals("eng")) {
			return 0;
		} else if (lang.equals("fra")) {
			return 1;
		} else if (lang.equals("deu")) {
			return 4;
		} else if (lang.equals("ita")) {
			return 3;
		} else if (lang.equals("spa")) {
			return 2;
		} else if (country.equals("BR") && (lang.equals("bra") || lang.equals("por"))) {
			return 5;
		} else if (lang.equals("jpn")) {
			return 6;
		} else {
			return 0;
		}
	}

	public static int IsScreenLock() {
		if (screenLocked) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int IsWifiOr3GEnabled() {
		// connectivityManager is set in onCreate, so this must not run earlier.
		NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// A link that is still connecting already counts as available.
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING || mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int IsWifiEnabled() {
		if (wifiManager.isWifiEnabled()) {
			return 1;
		} else {
			return 0;
		}

	}

	public static void GameLaunchTracking() {
		Tracking.onLaunchGame();
	}

	public static void ShowAlert(String title, String message, String buttonText) {
		// The dialog is built on the calling thread but shown on the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, new DialogClickListener());
		// Only the button closes the alert: it clears the flag and resumes the game.
		builder.setCancelable(false);
		warningOpened = 1;
		instance.runOnUiThread(new ShowDialogTask(builder));
	}

	public static void EnablePushNotification(int enable) {
		C2DMAndroidUtils.EnableDisablePushNotifications(enable);
	}

	public static int IsAndroidOrientationAvailable() {
		// Reverse landscape orientation needs API level 9 or later.
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= Build.VERSION_CODES.GINGERBREAD) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * @param mode
	 *            0 for landscape, any other value for reverse landscape
	 */
	public static void SetAndroidOrientation(int mode) {
		if (mode == 0) {
			Log.d("SetAndroidOrientation", "ModernCombat3 - SetAndroidOrientation : SCREEN_ORIENTATION_LANDSCAPE");
			getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			Log.d("SetAndroidOrientation", "ModernCombat3 - SetAndroidOrientation : SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
			getActivityContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	public static void Exit() {
		// Nulling the lock makes the next onResume create a fresh one.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		instance.finish();
	}

	public static boolean isHTCDevice() {
		return Build.MANUFACTURER.contains("0000");
	}

	public static boolean isDeviceOpened() {
		Configuration configObj = getActivityContext().getResources().getConfiguration();
		Log.d("Rotation", "isDeviceOpened");
		if (configObj != null) {
			Log.d("Rotation", "newConfig not null");
			// On devices matching isXperiaPlay the navigation cover state also counts as opened;
			// elsewhere only the hardware keyboard does. Neither state known gives false.
			if ((isXperiaPlay() && configObj.navigationHidden == Configuration.KEYBOARDHIDDEN_NO) || configObj.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
				Log.d("Rotation", "isDeviceOpened = True");
				return true;
			} else if ((isXperiaPlay() && configObj.navigationHidden == Configuration.KEYBOARDHIDDEN_YES) || configObj.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
				Log.d("Rotation", "isDeviceOpened = False 1");
				return false;
			}
		} else {
			Log.d("Rotation", "newConfig IS null !!!");
		}

		Log.d("Rotation", "isDeviceOpened = False 2");
		return false;
	}

	public static boolean isGyroInvertedX() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("samsung") && model.contains("M180S")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInvertedPitchYaw() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("samsung") && model.toLowerCase().contains("m190s")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSamsung_I9250() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.contains("0000")) {
			return model.contains("0000");
		} else {
			return false;
		}
	}

	public static boolean isSamsung_P7100() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.contains("0000")) {
			return model.contains("0000");
		} else {
			return false;
		}
	}

	public static boolean isIceCreamSandwich() {
		return sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isHoneycombDevice() {
		// Covers API levels 11 to 13 only.
		return sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1 && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isXperiaPlay() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;

		if (!manufacturer.equals("0000")) {
			return false;
		}

		Log.w("0000", "0000");
		if (model.startsWith("0000") || model.startsWith("0000")) {
			Log.w("0000", "0000");
			return true;
		} else {
			Log.w("0000", "0000");
			return false;
		}
	}

	public static boolean isSwitchRollToYaw() {
		Log.w("dxd", "isSwitchRollToYaw");

		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("samsung") && model.toLowerCase().contains("p1010")) {
			Log.w("dxd", "Samsung P1010.");
			return true;
		} else {
			return false;
		}
	}

	public static boolean mustSwapButtons() {
		return true;
	}

	public static boolean ignoreGyroLowInc() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("samsung") && model.contains("SC-02C")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGyroPendingToFix() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("samsung") && model.contains("I997")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGyroSensibilityHigh() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("lge") && (model.toLowerCase().contains("su660") || model.toLowerCase().contains("p970"))) {
			return true;
		}
		if (manufacturer.toLowerCase().contains("samsung")) {
			if (model.contains("P1000")) {
				return true;
			}
			if (model.contains("M180S")) {
				return true;
			}
			if (model.contains("T849")) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasGyroscope() {
		return gyroscopePresent;
	}

	public static boolean isGyroSensibilityLow() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;
		if (manufacturer.toLowerCase().contains("motorola") && model.contains("cdma_targa")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean useGeneration0() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;

		if (manufacturer.toLowerCase().contains("0000")) {
			if (model.contains("0000")) {
				return true;
			}
			return false;
		} else if (manufacturer.contains("0000")) {
			if (model.contains("0000")) {
				return true;
			}
			return false;
		}

		return false;
	}

	public static boolean useGeneration1() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;

		Log.w("0000", manufacturer);
		Log.w("0000", model);

		if (manufacturer.contains("0000")) {
			System.out.println("0000" + model.contains("0000"));
			return model.contains("0000");
		} else if (manufacturer.toLowerCase().contains("0000")) {
			if (model.contains("0000")) {
				return true;
			}
			if (model.contains("0000")) {
				return true;
			}
			if (model.contains("0000")) {
				return true;
			}
			if (model.toLowerCase().contains("0000")) {
				return true;
			}
		}
		if (manufacturer.equals("0000")) {
			if (model.startsWith("0000") || model.startsWith("0000") || model.startsWith("0000")) {
				return true;
			}
		}

		return false;
	}

	public static boolean useGeneration2() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;

		if (manufacturer.toLowerCase().contains("0000")) {
			if (model.contains("0000")) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean playLowDefVideo() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.DEVICE;

		if (manufacturer.contains("HTC")) {
			if (model.contains("supersonic")) {
				return true;
			} else {
				return false;
			}
		} else if (manufacturer.contains("LGE")) {
			if (model.contains("thunderg")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public static int IsWarningMessageOpened() {
		return warningOpened;
	}

	public static void moveToBackground() {
		instance.moveTaskToBack(true);
	}

	private static native int getCurrentLang();

	private static native boolean nativeCheckIsLoadingState();

	public static native void nativeMC3Init();

	public static native void pauseGame();

	public static byte[] readIgliResource() {
		// The default data is returned if the resource cannot be opened or read.
		byte[] data = Device.getDefaultData();
		try {
			InputStream stream = instance.getResources().openRawResource(R.raw.igli);
			int available = stream.available();
			byte[] buffer = new byte[available];
			stream.read(buffer, 0, available);
			stream.close();
			data = buffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static byte[] getDrmData() {
		// Created lazily on first call, so instance must already be set.
		if (drm == null) {
			drm = new GloftDRM(instance);
		}
		byte[] data = Device.getDefaultData();
		try {
			// Any failure getting the key falls back to the default data.
			data = drm.getKey().getBytes();
		} catch (Exception ignored) {
		}
		return data;
	}

	/**
	 * Return the context of the single activity in this process.
	 */
	public static GloftM3HP getActivityContext() {
		return instance;
	}

	public static int getProcessorNum() {
		return processorCount;
	}

	public static void hideloading() {
		// Message 1 hides the loading overlay; does nothing before onCreate has created the
		// handler.
		if (instance != null && instance.viewHandler != null) {
			instance.viewHandler.sendEmptyMessage(1);
			loadingShown = false;
		}
	}

	public static void showloading(int displayKind) {
		if (instance != null && instance.viewHandler != null) {
			if (displayKind == 1) {
				loadingGravity = Gravity.CENTER;
			} else {
				loadingGravity = Gravity.BOTTOM | Gravity.RIGHT;
			}
			// Message 0 shows the overlay; while loadingShown is true, onKeyDown and onKeyUp
			// swallow every key.
			instance.viewHandler.sendEmptyMessage(0);
			loadingShown = true;
		}
	}

	public static String getSDFolder() {
		String temp = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
		if (temp.equals("")) {
			return "/sdcard/Android/data/com.solsatra.android.GAND.GloftM3HP/files";
		} else {
			return temp;
		}
	}

	public static void initTracking() {
		Tracking.init((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE));
		Tracking.onLaunchGame();
	}

	public static String getIMEI() {
		// Returns null when no context has been set yet.
		if (SUtils.getContext() == null) {
			return null;
		}
		String deviceId = ((TelephonyManager) SUtils.getContext().getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		// Fallback order: telephony device id, Build.SERIAL on API 9+, the ro.serialno system
		// property, ANDROID_ID, the id stored in .nomedia, and finally a newly generated id.
		if (deviceId == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				deviceId = android.os.Build.SERIAL;
				if (deviceId != null && !deviceId.equals("unknown")) {
					return deviceId;
				}
			}

			try {
				// SystemProperties is reached by reflection; any failure just moves on to the next
				// source.
				Class<?> c = Class.forName("android.os.SystemProperties");
				java.lang.reflect.Method get = c.getMethod("get", new Class[] { String.class });
				deviceId = (String) (get.invoke(c, new Object[] { "ro.serialno" }));
				if (deviceId == null || deviceId.length() <= 0 || deviceId.equals("unknown")) {
					// Do nothing...
				} else {
					return deviceId;
				}
			} catch (Exception ignored) {
			}

			deviceId = Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.length() <= 0) {
				deviceId = SUtils.ReadFile("/sdcard/Android/data/com.solsatra.android.GAND.GloftM3HP/files/.nomedia");
				if (deviceId == null || deviceId.length() == 0) {
					// A random UUID without its four dashes, 32 hex characters, is written to
					// .nomedia and made read-only so later calls read the same id back.
					deviceId = UUID.randomUUID().toString().replaceAll("-", "");
					SUtils.WriteFile("/sdcard/Android/data/com.solsatra.android.GAND.GloftM3HP/files/.nomedia", deviceId);

					try {
						File file = new File("/sdcard/Android/data/com.solsatra.android.GAND.GloftM3HP/files/.nomedia");
						if (file.exists()) {
							file.setReadOnly();
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
		return deviceId;
	}

	public static Activity getActivity() {
		return instance;
	}

	public GloftM3HP() {
		// The context is set in the constructor so SUtils has one before onCreate runs.
		SUtils.setContext(this);

		setLibraryName("ModernCombat3");
	}

	public static String getUserAgent() {
		return Device.getUserAgent();
	}

	public native void Init();

	public native int initVox(int params);

	public native boolean isLoading();

	public native void nativeHandleKey(int keyCode);

	public native void nativeHandleMessage(Message message);

	public native void nativeHideKeyboard();

	public native boolean nativeonEditorAction(TextView view, int actionId, KeyEvent event);

	public native void resumeGame();

	@Override
	protected final void startGame() {
		// State becomes GAME_STARTED before super.startGame, so later onResume calls take the
		// default branch.
		state = TypeState.GAME_STARTED;
		super.startGame();
		// The loading overlay is added on top of the content but starts hidden; showloading and
		// hideloading toggle it.
		loadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.main, null);
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		if (loadingLayout != null) {
			addContentView(loadingLayout, mLayoutParams);
			loadingLayout.setVisibility(View.GONE);
		}
		// Billing, video and native Init run only when gameLaunched; push setup and nativeMC3Init
		// run either way.
		if (gameLaunched) {
			InAppBilling.init(this);
		}
		if (gameLaunched) {
			MyVideoView.Init();
			Init();
			MyVideoView.playMovie();
		}
		C2DMAndroidUtils.Init(this);
		nativeMC3Init();
	}

	/**
	 * Left empty so Back never finishes the activity through the default path; the key is handled
	 * in onKeyDown and onKeyUp.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		instance = this;
		SUtils.setContext(this);
		Device.init();
		Log.d("GL2JNIActivity", "ModernCombat3 - onCreate");
		// Keeps the display on and hides the status bar while playing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.viewHandler = new ViewMessageHandler(this);

		m_EditBox = new EditBoxView(this, this);
		m_EditBox.setOnEditorActionListener(new EditorActionListener(this));

		InputFilter[] FilterArray = new InputFilter[2];
		// Edit box input is capped at maxLength, 15 characters.
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		FilterArray[1] = new CharLengthFilter(this);
		m_EditBox.setFilters(FilterArray);

		m_CurrentLang = Locale.getDefault().getLanguage();

		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		Log.d("GL2JNIActivity", "ModernCombat3 - onCreate - End");

		ready = true;

		SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gyroscopePresent = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;

		// Each line containing "processor" overwrites the count with its last character as a
		// digit, so the last such line wins. Lines "processor : 0" and "processor : 1" give 1,
		// plus one below makes 2.
		processorCount = 0;
		String fileName = "/proc/cpuinfo";
		if (new File(fileName).exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
				String line;
				while ((line = br.readLine()) != null) {
					if (line.contains("processor")) {
						try {
							processorCount = Integer.parseInt(line.charAt(line.length() - 1) + "");
						} catch (Exception ignored) {
							Log.e("NAN", line + ": Not a processor num");
						}
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Numbering starts at 0, hence the plus one; a missing or unparsable file yields 1.
		processorCount += 1;

		SUtils.setContext(this);
		initTracking();

		UnityPlayerup.c(this, 9935);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("=========== Alex  keycode = " + keyCode);
		// Keys are swallowed until onCreate has finished and while the loading overlay is shown.
		if (ready && !loadingShown) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else {
				Log.d("[knz]", "onKeyDown keyCode: " + keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Alt + Back is forwarded to the game as key 123
					if (!event.isAltPressed()) {
						return true;
					} else {
						GL2JNILib.keyboardEvent(123, true);
						// Returning false lets the system still process the Alt+Back press.
						return false;
					}
				}
				GL2JNILib.keyboardEvent(keyCode, true);

				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			GL2JNILib.keyboardEvent(keyCode, false);

			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (ready && !loadingShown) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
				// Alt + Back/Menu is forwarded to the game as key 123
				if (!event.isAltPressed()) {
					nativeHandleKey(keyCode);
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						nativeHideKeyboard();
					}
					return true;
				} else {
					GL2JNILib.keyboardEvent(123, false);
					return false;
				}
			}
			GL2JNILib.keyboardEvent(keyCode, false);

			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		resumed = false;
		C2DMAndroidUtils.appActive = false;
		if (C2DMAndroidUtils.notificationPending) {
			C2DMAndroidUtils.notificationPending = false;
			C2DMAndroidUtils.notificationPending = true;
		}

		super.onPause();
		// Must stay paired with the register call in onResume; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(screenReceiver);
		pauseGame();
		// The CPU may sleep while the game is in the background; onResume takes the lock again.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		resumed = true;

		// The receiver hears about screen off and the user unlocking the device.
		IntentFilter f = new IntentFilter(Intent.ACTION_USER_PRESENT);
		f.addAction(Intent.ACTION_SCREEN_OFF);

		this.registerReceiver(this.screenReceiver, f);
		C2DMAndroidUtils.appActive = true;
		if (C2DMAndroidUtils.notificationPending) {
			C2DMAndroidUtils.notificationPending = false;
		}
		super.onResume();
		// The wake lock is created once, held while resumed and released in onPause and Exit.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GAME_PowerLock");
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		try {
			// screenLocked is true when auto-rotation is turned off; on failure it keeps its
			// previous value.
			screenLocked = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (state) {
		case INITIAL:
			// If no installer is launched, the game starts at once. Otherwise the native library
			// is loaded and the next resume decides what happens.
			if (!launchInstaller()) {
				startGame();
				break;
			} else {
				System.loadLibrary("ModernCombat3");
				libraryLoaded = true;
				state = TypeState.READY_TO_START;
			}
			break;

		case READY_TO_START:
			// Back from the installer: start the game if it started, close if it only finished,
			// otherwise launch it again.
			if (GameInstaller.sbStarted) {
				startGame();
			} else if (GameInstaller.sbFinished) {
				finish();
			} else {
				launchInstaller();
				state = TypeState.READY_TO_START;
			}
			break;

		default:
			// On API 14+ the game resumes here only if the window already has focus; otherwise
			// onWindowFocusChanged resumes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && hasFocus) {
				resumeGame();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("============ sam focus " + hasFocus);
		if (hasFocus) {
			// Regaining focus resumes the game only after onCreate, once the game has launched and
			// while the activity is resumed, so focus alone during a pause does nothing.
			if (created && gameLaunched && resumed) {

				resumeGame();
			}
		} else {
			// Losing focus pauses the game only on API 14+ or while native loading is in progress.
			if (gameLaunched && (isLoading() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				pauseGame();
			}
		}
		// Saved so that onResume on API 14+ knows whether focus is already held.
		GloftM3HP.hasFocus = hasFocus;
	}

}
