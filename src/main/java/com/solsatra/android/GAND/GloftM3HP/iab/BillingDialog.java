/*
 * Builds the form in code from nine fields and an OK button. On OK it copies every field into the
 * shared BillingInfo and only then chooses which checks to run.
 * InAppBillingActivity.startHttpPayment creates it with the Runnable that sends the login or
 * new-user request, so that request only sees values that passed here. The e-mail field feeds both
 * email and username, and the card number is typed in four parts.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsatra.android.GAND.GloftM3HP.R;

/**
 * The card form: OK copies the fields into the user's BillingInfo and, when BillingInfo finds them
 * valid (only the e-mail, username and password for the login of a user who paid before), closes
 * the form and runs submit, else keeps it open and says so; cancelling it reports the cancelled
 * purchase (CancelListener).
 */
final class BillingDialog extends Dialog implements View.OnClickListener {
	private BillingInfo userInfo;
	private Runnable submit;
	private LinearLayout form;
	private EditText email;
	private EditText password;
	private EditText cardDigits1;
	private EditText cardDigits2;
	private EditText cardDigits3;
	private EditText cardLastFour;
	private EditText expiryYear;
	private EditText expiryMonth;
	private EditText securityCode;

	BillingDialog(Context context, BillingInfo info, Runnable onSubmit) {
		super(context);
		userInfo = info;
		submit = onSubmit;
		setTitle(R.string.billing_form_title);
		form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		email = addField(R.string.billing_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		password = addField(R.string.billing_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cardDigits1 = addField(R.string.billing_card_digits, InputType.TYPE_CLASS_NUMBER);
		cardDigits2 = addField(R.string.billing_card_digits, InputType.TYPE_CLASS_NUMBER);
		cardDigits3 = addField(R.string.billing_card_digits, InputType.TYPE_CLASS_NUMBER);
		cardLastFour = addField(R.string.billing_card_digits, InputType.TYPE_CLASS_NUMBER);
		expiryYear = addField(R.string.billing_expiry_year, InputType.TYPE_CLASS_NUMBER);
		expiryMonth = addField(R.string.billing_expiry_month, InputType.TYPE_CLASS_NUMBER);
		securityCode = addField(R.string.billing_security_code, InputType.TYPE_CLASS_NUMBER);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(this);
		form.addView(ok);
		setContentView(form);
		// CancelListener is given this dialog, so a cancel such as the back key reports the
		// cancelled purchase instead of submitting.
		setOnCancelListener(new CancelListener(this));
	}

	/**
	 * hint is a string resource id. Each field is appended below the last one, so the call order
	 * is the screen order.
	 */
	private EditText addField(int hint, int inputType) {
		EditText field = new EditText(getContext());
		field.setHint(hint);
		field.setInputType(inputType);
		form.addView(field);
		return field;
	}

	public final void onClick(View view) {
		userInfo.setEmail(email.getText().toString());
		// The username is the e-mail text; the form has no username field.
		userInfo.setUsername(email.getText().toString());
		userInfo.setPassword(password.getText().toString());
		userInfo.setCardDigits1(cardDigits1.getText().toString());
		userInfo.setCardDigits2(cardDigits2.getText().toString());
		userInfo.setCardDigits3(cardDigits3.getText().toString());
		userInfo.setCardLastFour(cardLastFour.getText().toString());
		// BillingInfo dates the card as the value of setExpiryYear followed by the last two digits of the
		// four-character value of setExpiryMonth: MMYY from the month (MM) and the year (YYYY) fields.
		userInfo.setExpiryYear(expiryMonth.getText().toString());
		userInfo.setExpiryMonth(expiryYear.getText().toString());
		userInfo.setSecurityCode(securityCode.getText().toString());
		// Read at click time. With a previous purchase, only the e-mail, username and password are
		// checked, and the card fields may stay empty; otherwise isBillingValid decides.
		boolean login = LicenseManagement.PreviousPurchase();
		if (login ? !(userInfo.isEmailValid() && userInfo.isUsernameValid() && userInfo.isPasswordValid()) : !userInfo.isBillingValid()) {
			// Returning leaves the dialog open with the entries kept for correction.
			Toast.makeText(getContext(), R.string.billing_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		// The form is dismissed before submit runs, so it is gone when the request starts.
		dismiss();
		submit.run();
	}
}
