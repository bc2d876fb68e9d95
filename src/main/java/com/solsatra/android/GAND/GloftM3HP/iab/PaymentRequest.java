/*
 * Click listener of the buy button. It posts a PaymentDispatcher to the UI thread; the dispatcher
 * is given this object, and through handler, the activity.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.view.View;

/**
 * What the purchase button does: starts the payment that fits the device's billing type.
 */
final class PaymentRequest implements View.OnClickListener {
	InAppBillingActivity handler;

	PaymentRequest(InAppBillingActivity activity) {
		handler = activity;
	}

	public final void onClick(View view) {
		handler.runOnUiThread(new PaymentDispatcher(this));
	}
}
