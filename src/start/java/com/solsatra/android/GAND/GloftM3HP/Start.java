/*
 * Drives the launcher activity through full setup, then follows any activity it starts, using the
 * lifecycle order Android uses when one activity covers another and the user then goes back.
 * Before launching, it seeds two device settings and an external data folder. It then idles the
 * main looper and walks the content view tree depth first. The walk fires each video view's
 * prepared listener, so the printed state is the one the app reaches once playback is ready.
 */
package com.solsatra.android.GAND.GloftM3HP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Starts the app the way Android does, with Robolectric as the host: the launcher activity from the
 * manifest, the activity it asks for next, then back. Prints what the screen holds and the engine's
 * log. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Indexed by ShadowVideoView's current video state, so the order must match those state
	 * values, 0 through 4.
	 */
	private static final String[] VIDEO_STATES = { "stopped", "playing", "suspended", "paused", "resumed" };

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device's own id and rotation setting, as a real device has them.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// An installed game keeps its data in the app's external files folder.
		File data = app.getExternalFilesDir(null);
		// The folder is created and given a file, so it exists and is not empty when the game
		// starts.
		data.mkdirs();
		new FileOutputStream(new File(data, "placeholder.dat")).close();

		// setPackage limits resolution to this app, so the launcher found is this app's own.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// setClassName turns the implicit intent into an explicit one, because launch needs
		// getComponent to be non-null.
		ActivityController<? extends Activity> game = launch(main.setClassName(app, launcher.activityInfo.name));
		game.windowFocusChanged(true);

		// Null when the launcher activity started no other activity during setup.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			// The order follows Android's: the first activity pauses, the new one is created and
			// resumed, and then the first one stops. Coming back, the first activity restarts and
			// resumes before the other one is paused, stopped and destroyed.
			game.pause();
			ActivityController<? extends Activity> other = launch(next);
			game.stop();
			System.out.println("started " + next.getComponent().getClassName() + ", finished: " + other.get().isFinishing());
			game.restart().start().resume();
			other.pause().stop().destroy();
			game.windowFocusChanged(true);
		}
		// Runs the tasks posted to the main looper, so the views and logs show them before the
		// inspection below.
		shadowOf(Looper.getMainLooper()).idle();

		Activity activity = game.get();
		System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("engine log:");
		// Only log lines with this tag are printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ModernCombat3")) {
			System.out.println("  " + item.msg);
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		// Unchecked cast. A name that can't be found throws ClassNotFoundException, which start
		// passes on.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
		if (view instanceof VideoView) {
			// The host's media framework reports the video prepared; it decodes no video here.
			ShadowVideoView video = shadowOf((VideoView) view);
			// Passing null works only as long as the listener doesn't use the player argument. If
			// the listener calls start, the state read next is playing.
			video.getOnPreparedListener().onPrepared(null);
			line += " " + VIDEO_STATES[video.getCurrentVideoState()] + " " + video.getVideoPath();
		}
		System.out.println(line);
		// Recursive and depth first. Each level adds two spaces of indent.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
