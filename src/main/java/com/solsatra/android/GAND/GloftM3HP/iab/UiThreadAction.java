/*
 * A Runnable, built with a UiThreadRunnable, whose run calls Model.onValidationHandled.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

final class UiThreadAction implements Runnable {
	private UiThreadRunnable owner;

	UiThreadAction(UiThreadRunnable runnable) {
		owner = runnable;
	}

	// Hands a completed request's result to the billing activity
	public final void run() {
		Model.onValidationHandled();
	}
}
