/*
 * One Handler on the main looper runs run every 500 ms; run reposts itself before calling the
 * UiThreadRunnable poll.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.os.Handler;
import android.os.Looper;

/**
 * Polls the billing request every half second, from start() until stop().
 */
final class UiThreadScheduler implements Runnable {
	private static final long PERIOD_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiThreadRunnable poll = new UiThreadRunnable(this);

	void start() {
		// Removing first keeps a second start from running two polling chains.
		handler.removeCallbacks(this);
		handler.postDelayed(this, PERIOD_MS);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	// The next poll is posted first, so that a result that stops the scheduler cancels it
	public final void run() {
		handler.postDelayed(this, PERIOD_MS);
		poll.run();
	}
}
