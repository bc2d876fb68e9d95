/*
 * Checks how lifecycle events, screen broadcasts, the loading overlay and the alert dialog drive
 * the engine. Each test notes the log size and then asserts the exact list of engine calls logged
 * after that point. Every test starts from Games.start, which leaves the activity resumed and
 * focused with its wake lock held.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.engine;
import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.engineSize;
import static com.solsatra.android.GAND.GloftM3HP.GameStartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	@Test
	public void pauseResumeFocusAndTheWakeLockUntilExit() {
		ActivityController<GloftM3HP> game = Games.start();
		// The wake lock the game took during start is the latest one created, because Games.reset
		// clears the stored lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Engine calls made by start itself are excluded by noting the log size here.
		int from = engineSize();
		game.pause();
		// Pausing releases the wake lock, and the later resume takes it again.
		assertFalse(lock.isHeld());
		game.resume();
		game.windowFocusChanged(false).windowFocusChanged(true);
		game.pause().windowFocusChanged(true).resume();
		// The expected list fixes every engine call and its order across these pause, resume and
		// focus changes, so an extra or missing call fails the test.
		assertEquals(List.of("pauseGame()", "resumeGame()", "isLoading()", "pauseGame()", "resumeGame()", "pauseGame()", "resumeGame()"), engine(from));
		assertTrue(lock.isHeld());

		// Exit releases the wake lock and finishes the activity.
		GloftM3HP.Exit();
		assertFalse(lock.isHeld());
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void screenOffPausesAndUnlockResumesOnlyWithFocus() {
		ActivityController<GloftM3HP> game = Games.start();
		int from = engineSize();
		// Screen off pauses the engine and the first unlock resumes it while the window has focus;
		// after focus is lost the engine is paused, and the second unlock adds nothing.
		game.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		game.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Broadcasts are delivered through the main looper, so the calls appear only after idle.
		idle();
		game.windowFocusChanged(false);
		game.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(List.of("pauseGame()", "resumeGame()", "isLoading()", "pauseGame()"), engine(from));
	}

	@Test
	public void loadingOverlayCentresKindOneElseBottomRight() {
		GloftM3HP game = Games.start().get();
		// showloading and hideloading post their work to the main thread, hence idle before each
		// check; kind 1 centres the overlay and kind 2 puts it at the bottom right.
		GloftM3HP.showloading(1);
		idle();
		assertEquals(View.VISIBLE, game.loadingLayout.getVisibility());
		assertEquals(Gravity.CENTER, game.loadingLayout.getGravity());
		GloftM3HP.showloading(2);
		idle();
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, game.loadingLayout.getGravity());
		GloftM3HP.hideloading();
		idle();
		assertEquals(View.GONE, game.loadingLayout.getVisibility());
	}

	@Test
	public void alertIsOpenUntilItsButtonResumesTheGame() throws InterruptedException {
		Games.start();
		// ShowAlert runs off the main thread, as an engine call would; it returns after marking
		// the alert open, and the dialog itself appears only after idle.
		Thread engineThread = new Thread(() -> GloftM3HP.ShowAlert("Title", "Message", "OK"));
		engineThread.start();
		engineThread.join();
		assertEquals(1, GloftM3HP.IsWarningMessageOpened());
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Back does not close the alert, and the open flag stays at 1.
		dialog.onBackPressed();
		idle();
		assertTrue(dialog.isShowing());
		assertEquals(1, GloftM3HP.IsWarningMessageOpened());

		int from = engineSize();
		// The button clears the open flag and sends exactly one resumeGame() to the engine.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, GloftM3HP.IsWarningMessageOpened());
		assertEquals(List.of("resumeGame()"), engine(from));
	}
}
