/*
 * Covers two services. Push registration starts at launch, and its on/off choice is kept across
 * launches. ForegroundCheck decides whether the app's own process is in the foreground. Push
 * intents are taken from the activity shadow's queue of started services, so each
 * getNextStartedService call removes the intent it returns.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	/**
	 * Register action; the unregister action is checked inline.
	 */
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

	@Test
	public void pushRegistersOnStartAndFollowsTheKeptChoice() {
		GloftM3HP game = Games.start().get();
		Intent register = shadowOf(game).getNextStartedService();
		assertEquals(REGISTER, register.getAction());
		assertEquals(game.getString(R.string.push_sender_id), register.getStringExtra("sender"));
		// Only the presence of the app extra is checked, not its content.
		assertNotNull(register.getParcelableExtra("app"));

		GloftM3HP.EnablePushNotification(0);
		Intent unregister = shadowOf(game).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertNotNull(unregister.getParcelableExtra("app"));
		// A new start after EnablePushNotification(0) registers nothing, so the off choice
		// survives the relaunch; EnablePushNotification(1) registers straight away.
		game = Games.start().get();
		assertNull(shadowOf(game).getNextStartedService());
		GloftM3HP.EnablePushNotification(1);
		assertEquals(REGISTER, shadowOf(game).getNextStartedService().getAction());
	}

	/**
	 * Builds a process entry with the given name and importance; pid 1 and the null package list
	 * play no part in the check.
	 */
	private static RunningAppProcessInfo process(String name, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, null);
		info.importance = importance;
		return info;
	}

	@Test
	public void foregroundCheckWantsTheAppsOwnForegroundProcess() {
		Context context = RuntimeEnvironment.getApplication();
		String name = context.getPackageName();
		ShadowActivityManager manager = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		manager.setProcesses(List.of(process(name, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		assertTrue(new ForegroundCheck().doInBackground(context));
		// The main process is only cached and the foreground process has a different name, so the
		// check returns false: it needs a process with exactly the package name that is also
		// foreground.
		manager.setProcesses(List.of(process(name, RunningAppProcessInfo.IMPORTANCE_CACHED),
				process(name + ":other", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		assertFalse(new ForegroundCheck().doInBackground(context));
	}
}
