/*
 * A Runnable that, when run on any thread, posts a UiThreadAction wrapping itself to the
 * activity's UI thread.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

final class UiThreadRunnable
	implements Runnable
{
	private UiThreadScheduler owner;

	UiThreadRunnable(UiThreadScheduler scheduler)
	{
		owner = scheduler;
	}

	public final void run() {
		GloftM3HP.getActivityContext().runOnUiThread(new UiThreadAction(this));
	}

}
