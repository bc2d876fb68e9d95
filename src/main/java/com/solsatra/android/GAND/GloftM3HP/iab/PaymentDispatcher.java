package com.solsatra.android.GAND.GloftM3HP.iab;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.XPlayer;

final class PaymentDispatcher
	implements Runnable
{
	private PaymentRequest target;

	PaymentDispatcher(PaymentRequest request)
	{
		target = request;
	}

	// Starts the payment flow matching the device's billing type
	public final void run() {
		// Billing types are compared case-sensitively, and the first match wins.
		if (XPlayer.getDevice().getBillingProfile().getBillingType().equals("http")) {
			target.handler.startHttpPayment(InAppBilling.requestInfo);
			return;
		}
		if (XPlayer.getDevice().getBillingProfile().getBillingType().equals("wap")) {
			target.handler.startWapPayment();
			return;
		}
		if (XPlayer.getDevice().getBillingProfile().getBillingType().equals("sms")) {
			target.handler.startSmsPayment(InAppBilling.requestInfo);
			return;
		}
	}
}
