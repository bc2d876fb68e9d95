/*
 * onCreate records the item, builds the Model with the shared Device, starts polling, and shows a
 * message and a buy button. The button goes through PaymentRequest to one of the start*Payment
 * methods, and the card and WAP paths restart the scheduler. Results arrive through the on*Result
 * callbacks. Each callback stores the payment type only when paid, then showResult stops polling
 * and either unlocks and closes the screen or shows the error code. onDestroy stops polling before
 * releasing the Model.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.R;

/**
 * The purchase screen: one button starts the payment that fits the device's billing type; the
 * billing server's answer, polled by the UiThreadScheduler, unlocks the game or says it stays
 * locked. The intent's "item" extra names the item bought.
 */
public class InAppBillingActivity extends Activity {
	// Last payment types stored through LicenseManagement.SaveUserPaymentType
	private static final int PAYMENT_HTTP = 0;
	private static final int PAYMENT_WAP = 1;

	private BillingInfo userInfo = new BillingInfo();
	private UiThreadScheduler scheduler;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLOFTHelper.itemId = getIntent().getStringExtra("item");
		new Model(this, GLOFTHelper.GetDevice());
		scheduler = new UiThreadScheduler();
		// Polling starts before any request is sent; a start on a payment path restarts the
		// half-second period.
		scheduler.start();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(this);
		Button buy = new Button(this);
		buy.setText(R.string.billing_buy);
		buy.setOnClickListener(new PaymentRequest(this));
		layout.addView(message);
		layout.addView(buy);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		// Stopping first keeps a queued poll from reaching the released Model.
		scheduler.stop();
		Model.release();
		super.onDestroy();
	}

	public BillingInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Card payment: the form, then a login for a user who paid before, else a new user's bill.
	 */
	void startHttpPayment(String requestInfo) {
		BillingDialog form = new BillingDialog(this, userInfo, new Runnable() {
			public void run() {
				if (LicenseManagement.PreviousPurchase()) {
					Model.sendLoginRequest();
				} else {
					Model.sendNewUserBillRequest();
				}
				// This runs only after a valid form, since the Runnable is called only then; a
				// cancelled form leaves polling as it was.
				scheduler.start();
			}
		});
		form.show();
	}

	void startWapPayment() {
		Model.buyFullVersion();
		scheduler.start();
	}

	void startSmsPayment(String requestInfo) {
		// The SMS path does not restart polling; it only says that the message was sent.
		new SMS(GLOFTHelper.GetDevice()).sendLicenseSms(GLOFTHelper.GetItemId(), requestInfo);
		message.setText(R.string.billing_sms_sent);
	}

	public void onBuyFullVersionResult(boolean paid, int messageId) {
		if (paid) {
			LicenseManagement.SaveUserPaymentType(PAYMENT_WAP);
		}
		showResult(paid, messageId);
	}

	public void onLoginResult(boolean paid, int errorCode) {
		if (paid) {
			// A login keeps the entered values through SecureUserValues and a new user through
			// SecureNewUserValues; a single bill keeps none.
			LicenseManagement.SecureUserValues(userInfo);
			LicenseManagement.SaveUserPaymentType(PAYMENT_HTTP);
		}
		showResult(paid, errorCode);
	}

	public void onUserBillResult(boolean paid, int errorCode) {
		// A user-bill result is handled exactly as a login result.
		onLoginResult(paid, errorCode);
	}

	public void onNewUserBillResult(boolean paid, int errorCode) {
		if (paid) {
			LicenseManagement.SecureNewUserValues(userInfo);
			LicenseManagement.SaveUserPaymentType(PAYMENT_HTTP);
		}
		showResult(paid, errorCode);
	}

	public void onSingleBillResult(boolean paid, int errorCode) {
		if (paid) {
			LicenseManagement.SaveUserPaymentType(PAYMENT_HTTP);
		}
		showResult(paid, errorCode);
	}

	public void onForgotPasswordResult(boolean sent) {
		scheduler.stop();
		message.setText(sent ? R.string.billing_password_sent : R.string.billing_password_not_sent);
	}

	// The request is answered: a paid one unlocks the game (what LicenseManagement.decryptType reads)
	private void showResult(boolean paid, int errorCode) {
		scheduler.stop();
		if (paid) {
			// This is stored in the "GloftM3HPBInfo" preferences, where the serial key also lives.
			// An unpaid answer leaves the screen open and puts errorCode into the billing_unpaid
			// text.
			SUtils.setPreference("PREFERENCES_GAME_UNLOCKED", LicenseManagement.encryptType(1), "GloftM3HPBInfo");
			message.setText(R.string.billing_paid);
			finish();
		} else {
			message.setText(getString(R.string.billing_unpaid, errorCode));
		}
	}
}
