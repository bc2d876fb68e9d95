/*
 * Follows the launch path. On a fresh install the game hands off to GameInstaller and starts the
 * engine once data is in place. With no data, the installer and the game both finish. A folder
 * already recorded skips the installer. Engine calls are observed as log messages under the
 * ModernCombat3 tag; engine, engineSize and idle are shared with GameQueriesTest and
 * GameStateTest.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.installer.GameInstaller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/** The engine stand-in's calls, from the given one on. */
	static List<String> engine(int from) {
		// Collects every message logged under the tag so far, oldest first; ShadowLog keeps them
		// for the whole test, so a caller notes engineSize and later passes it as from to see only
		// newer calls.
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ModernCombat3")) {
			calls.add(item.msg);
		}
		// from must lie between 0 and the current count; the sublist is a view of the freshly
		// built list.
		return calls.subList(from, calls.size());
	}

	static int engineSize() {
		return engine(0).size();
	}

	static void idle() {
		// Runs every task queued on the main looper, so posted UI work and broadcasts take effect
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchHandsOverToInstallerAndStartsWithData() {
		ActivityController<GloftM3HP> game = Games.launch();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(GameInstaller.class.getName(), next.getComponent().getClassName());
		// Data is placed after the installer was requested but before it runs; the installer still
		// finishes at once and the engine has not started.
		String folder = Games.placeData().getAbsolutePath();
		assertTrue(Robolectric.buildActivity(GameInstaller.class, next).setup().get().isFinishing());
		assertFalse(engine(0).contains("init()"));

		// The engine starts only after the game resumes and regains focus and the queued work has
		// run.
		game.pause().resume().windowFocusChanged(true);
		idle();
		List<String> calls = engine(0);
		assertTrue(calls.containsAll(List.of("init()", "Init()", "nativeMC3Init()")));
		ViewGroup content = game.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		// The GL view is the first child of the content view, and the loading layout is added
		// after it and left hidden.
		assertTrue(content.indexOfChild(game.get().loadingLayout) > 0);
		assertEquals(View.GONE, game.get().loadingLayout.getVisibility());
		assertEquals(folder, GloftM3HP.getSDFolder());
	}

	@Test
	public void withoutDataTheInstallerFinishesAndTheGameCloses() {
		ActivityController<GloftM3HP> game = Games.launch();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		// Without data the installer finishes without starting: sbFinished is set and sbStarted
		// stays false.
		assertTrue(Robolectric.buildActivity(GameInstaller.class, next).setup().get().isFinishing());
		assertTrue(GameInstaller.sbFinished);
		assertFalse(GameInstaller.sbStarted);

		game.pause().resume();
		assertTrue(game.get().isFinishing());
		assertFalse(engine(0).contains("init()"));
		// With no folder found, getSDFolder reports this fixed external path.
		assertEquals("/sdcard/Android/data/com.solsatra.android.GAND.GloftM3HP/files", GloftM3HP.getSDFolder());
	}

	@Test
	public void recordedFolderStartsAtOnceAndEachLaunchIsCounted() {
		GloftM3HP game = Games.start().get();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(engine(0).contains("init()"));
		assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath(), GloftM3HP.getSDFolder());

		// The start above counts as launch 1, and each GameLaunchTracking call adds one to
		// LAUNCH_COUNT in the tracking preferences.
		assertEquals(1, SUtils.getPreferenceInt("LAUNCH_COUNT", 0, "GloftM3HPTracking"));
		GloftM3HP.GameLaunchTracking();
		assertEquals(2, SUtils.getPreferenceInt("LAUNCH_COUNT", 0, "GloftM3HPTracking"));
	}
}
