/*
 * Drives in-app billing from end to end. InAppBillingActivity's first button opens a form dialog.
 * Submitting the form validates BillingInfo and starts a request through Model, and advancing the
 * main looper lets Model act on the result and unlock the game through LicenseManagement. Other
 * tests cover the licence SMS text, how stored user values and the unlock state are bound to the
 * device id, the BillingInfo field rules, and Base64InputStream. Before each test the game is
 * started, Model is released and requestInfo is fixed, because all of these are shared statics.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftM3HP.Games;
import com.solsatra.android.GAND.GloftM3HP.R;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.BillingProfile;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.XPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * One value per EditText, in the order the fields appear in the form dialog.
	 */
	private static final String[] FORM = { "a@b.c", "pass", "4111", "1111", "1111", "1234", "2029", "11", "123" };
	/**
	 * Same form with "12" in place of "1234", so the card has 4+4+4+2 = 14 digits and fails
	 * validation.
	 */
	private static final String[] FOURTEEN_DIGITS = { "a@b.c", "pass", "4111", "1111", "1111", "12", "2029", "11", "123" };
	private static final String PREFS = "GloftM3HPBInfo";

	@Before
	public void startGame() {
		Games.start();
		// Model keeps its state in statics; release clears it, so player starts out null.
		Model.release();
		// This fixed value ends the SMS text checked in buttonStartsThePaymentOfTheBillingType.
		InAppBilling.requestInfo = "request";
	}

	private static InAppBillingActivity open() {
		// The item extra "full" also shows up in the SMS text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBillingActivity.class).putExtra("item", "full");
		return Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first walk that adds a parent before its children, so get(0) is the first view of the
	 * type in layout order.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private static void buy(InAppBillingActivity screen) {
		// The first button on the screen is the buy button.
		views(screen.getWindow().getDecorView(), Button.class, new ArrayList<>()).get(0).performClick();
	}

	private static void submitForm(String... values) {
		// Fills only the first values.length fields and leaves the rest as they were, then presses
		// the dialog's first button; an empty array submits the form untouched.
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<EditText> fields = views(form, EditText.class, new ArrayList<>());
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		views(form, Button.class, new ArrayList<>()).get(0).performClick();
	}

	private static String message(InAppBillingActivity screen) {
		return views(screen.getWindow().getDecorView(), TextView.class, new ArrayList<>()).get(0).getText().toString();
	}

	private static void poll() {
		// Advances the main looper clock by one second, so delayed tasks due in that time run,
		// such as the check for a finished purchase.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static TelephonyManager phone() {
		return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static BillingProfile profile() {
		return GLOFTHelper.GetDevice().getBillingProfile();
	}

	private static String lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	@Test
	public void purchaseScreenSendsTheRequestAndUnlocksOnlyWhenPaid() {
		InAppBillingActivity screen = open();
		buy(screen);
		// An empty form and the fourteen-digit one both keep the dialog open, show the invalid
		// toast and start no request.
		for (String[] invalid : new String[][] { {}, FOURTEEN_DIGITS }) {
			submitForm(invalid);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(screen.getString(R.string.billing_invalid), ShadowToast.getTextOfLatestToast());
			assertNull(ReflectionHelpers.getStaticField(Model.class, "player"));
		}
		submitForm(FORM);
		// A valid form closes the dialog and starts a request. Without purchasePending, the poll
		// reports unpaid with XPlayer's last error code, and the game stays locked.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1129", screen.getUserInfo().getExpiryDate());
		poll();
		assertEquals(screen.getString(R.string.billing_unpaid, XPlayer.getLastErrorCode()), message(screen));
		assertEquals(-1, LicenseManagement.decryptType());
		assertFalse(screen.isFinishing());

		buy(screen);
		submitForm(FORM);
		// With purchasePending set before the poll, the second attempt succeeds: the unlock type
		// reads 1, the email and the joined card number 4111+1111+1111+1234 are stored, and the
		// screen finishes.
		Model.purchasePending = true;
		poll();
		assertEquals(1, LicenseManagement.decryptType());
		assertEquals("a@b.c", LicenseManagement.GetUserName());
		assertEquals("4111111111111234", LicenseManagement.GetUserCC());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buttonStartsThePaymentOfTheBillingType() {
		InAppBillingActivity screen = open();
		// With PREFERENCES_USER_IDVALID set, email and password are all that is submitted. The
		// two-letter password keeps the dialog open and starts nothing, and the longer one starts
		// requestType 3.
		SUtils.setPreference("PREFERENCES_USER_IDVALID", true, PREFS);
		buy(screen);
		submitForm("ana.silva@example.org", "vi");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ReflectionHelpers.getStaticField(Model.class, "player"));
		submitForm("ana.silva@example.org", "violin77");
		assertEquals(3, (int) ReflectionHelpers.getStaticField(Model.class, "requestType"));

		// The billing type is switched on the device's profile by reflection. With "wap" the buy
		// button starts request type 0 without a form, and with "sms" it sends a text ending in
		// item, IMEI and requestInfo.
		ReflectionHelpers.setField(profile(), "billingType", "wap");
		buy(screen);
		assertEquals(0, (int) ReflectionHelpers.getStaticField(Model.class, "requestType"));

		ReflectionHelpers.setField(profile(), "billingType", "sms");
		buy(screen);
		assertTrue(lastSms().endsWith(" full " + Device.getIMEI() + " request"));
		assertEquals(screen.getString(R.string.billing_sms_sent), message(screen));
	}

	@Test
	public void licenceSmsIsSpaceSeparatedWithTheKeywordWhenThereIsOne() {
		shadowOf(phone()).setSimOperator("310260");
		// Device.init re-reads the SIM operator set just above; the message places its first three
		// digits and the rest on either side of the profile's SMS code.
		Device.init();
		ReflectionHelpers.setField(profile(), "smsKeyword", "KEY");
		new SMS(GLOFTHelper.GetDevice()).sendLicenseSms("item", "extra");
		String expected = String.join(" ", Device.getFormatUnlockWord(), Device.getFormatVersion(), Device.getDemoCode(),
				"" + LicenseManagement.getRandomCodeNumber(), "310", profile().getSmsCode(), "260", profile().getSmsParameter(),
				"item", Device.getIMEI(), "extra");
		// A non-empty keyword is prefixed with one space, and the text goes to the profile's
		// server number; with an empty keyword the text starts straight at the unlock word.
		assertEquals("KEY " + expected, lastSms());
		assertEquals(profile().getServerNumber(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(profile().getServerNumber(), LicenseManagement.getServerNumber());

		ReflectionHelpers.setField(profile(), "smsKeyword", "");
		new SMS(GLOFTHelper.GetDevice()).sendLicenseSms("item", "extra");
		assertEquals(expected, lastSms());
	}

	@Test
	public void storedValuesAndUnlockCodeHoldOnlyOnThisDevice() {
		// Values stored under device id 111 can no longer be read after the id changes to 222, so
		// both the email and the unlock type are bound to the device id.
		shadowOf(phone()).setDeviceId("111");
		BillingInfo user = new BillingInfo();
		user.setEmail("a@b.c");
		user.setPassword("pass");
		LicenseManagement.SecureUserValues(user);
		SUtils.setPreference("PREFERENCES_GAME_UNLOCKED", LicenseManagement.encryptType(1), PREFS);
		// The stored preference does not contain the email as plain text.
		assertFalse(SUtils.getPreferenceString("PREFERENCES_USER_EMAIL", PREFS).contains("a@b.c"));
		assertEquals("a@b.c", LicenseManagement.GetUserName());
		assertEquals(1, LicenseManagement.decryptType());

		shadowOf(phone()).setDeviceId("222");
		assertNotEquals("a@b.c", LicenseManagement.GetUserName());
		assertEquals(-1, LicenseManagement.decryptType());
		// A plain "1" in the unlock preference is not taken as unlocked.
		SUtils.setPreference("PREFERENCES_GAME_UNLOCKED", "1", PREFS);
		assertEquals(-1, LicenseManagement.decryptType());

		LicenseManagement.setRandomCodeNumber(1234);
		// For random number 1234 the expected unlock code is 1234 XOR 0xd0a4.
		int code = 1234 ^ 0xd0a4;
		// Only the exact code inside parentheses is accepted, and text may follow the closing
		// bracket; a code one too high, a code without brackets and -1 all fail.
		assertFalse(LicenseManagement.readUnlockCode("code (" + (code + 1) + ")"));
		assertFalse(LicenseManagement.readUnlockCode("code " + code));
		assertFalse(LicenseManagement.ContainsUnlockCode("code (-1)"));
		// Failed reads leave the stored unlock code number at -1.
		assertEquals(-1, LicenseManagement.getUnlockCodeNumber());
		assertTrue(LicenseManagement.ContainsUnlockCode("code (" + code + ")"));
		assertTrue(LicenseManagement.readUnlockCode("code (" + code + ") sent"));
		assertEquals(code, LicenseManagement.getUnlockCodeNumber());
	}

	@Test
	public void billingInfoRules() {
		BillingInfo info = new BillingInfo();
		assertFalse(info.isBillingValid());
		// An email needs exactly one @, and username and password need at least four characters.
		info.setEmail("ab.c");
		assertFalse(info.isEmailValid());
		info.setEmail("a@b@c");
		assertFalse(info.isEmailValid());
		info.setEmail("a@b.c");
		info.setUsername("abc");
		info.setPassword("abc");
		assertFalse(info.isUsernameValid() || info.isPasswordValid());
		info.setUsername("abcd");
		info.setPassword("abcd");
		info.setCardDigits1("4111");
		info.setCardDigits2("1111");
		info.setCardDigits3("1111");
		// The card number stays null until all four groups are set, and a three-digit last group
		// is invalid.
		assertNull(info.getCardNumber());
		info.setCardLastFour("123");
		assertFalse(info.isCardNumberValid());
		info.setCardLastFour("1234");
		info.setExpiryYear("2030");
		info.setExpiryMonth("05");
		info.setSecurityCode("12");
		// A two-character month and a two-digit security code both fail; with year "2030" and
		// month "1205", getExpiryDate gives "203005".
		assertFalse(info.isExpiryValid() || info.isSecurityCodeValid());
		info.setExpiryMonth("1205");
		info.setSecurityCode("123");
		assertEquals("203005", info.getExpiryDate());
		assertTrue(info.isEmailValid() && info.isUsernameValid() && info.isPasswordValid());
		assertTrue(info.isBillingValid());
	}

	@Test
	public void base64StreamEncodesWithLineBreaksAndDecodesSkippingWhitespace() throws IOException {
		// 61 bytes encode to 84 Base64 characters, more than 76, so the wrapped output needs
		// exactly one line break.
		byte[] data = new byte[61];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 37);
		}
		String plain = java.util.Base64.getEncoder().encodeToString(data);
		assertEquals(plain, new String(read(new ByteArrayInputStream(data), 1)));
		// Option 1 encodes with no line breaks; adding 8 breaks the output after 76 characters
		// with no newline at the end.
		assertEquals(plain.substring(0, 76) + "\n" + plain.substring(76), new String(read(new ByteArrayInputStream(data), 1 | 8)));
		// Decoding with option 0 skips spaces, CR, LF and tabs wherever they occur.
		String spaced = " " + plain.substring(0, 10) + "\r\n\t" + plain.substring(10) + "\n";
		assertArrayEquals(data, read(new ByteArrayInputStream(spaced.getBytes()), 0));
		// Each bad input throws IOException: a length that is not a multiple of four, data after
		// padding, and a character outside the alphabet.
		for (String bad : new String[] { "QUJDRA", "QQ=A", "QU*D" }) {
			assertThrows(IOException.class, () -> read(new ByteArrayInputStream(bad.getBytes()), 0));
		}
	}

	private static byte[] read(InputStream in, int options) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Seven is not a multiple of 3 or 4, so reads end in the middle of Base64 groups.
		byte[] buffer = new byte[7];
		Base64InputStream stream = new Base64InputStream(in, options);
		// The loop stops at the first count of zero or less, so both -1 at end of stream and a 0
		// read end it.
		for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void completedRequestReachesTheResultOfItsType() {
		InAppBillingActivity screen = open();
		BillingInfo user = screen.getUserInfo();
		user.setEmail("a@b.c");
		user.setPassword("pass");
		user.setCardDigits1("4111");
		user.setCardDigits2("1111");
		user.setCardDigits3("1111");
		user.setCardLastFour("1234");
		// With no request sent yet, onValidationHandled leaves purchasePending set.
		Model.purchasePending = true;
		Model.onValidationHandled();
		assertTrue(Model.purchasePending);

		// A forgot-password request shows the password-sent message and unlocks nothing.
		Model.sendForgotPasswordRequest();
		Model.onValidationHandled();
		assertEquals(screen.getString(R.string.billing_password_sent), message(screen));
		assertEquals(-1, LicenseManagement.decryptType());

		// Buying the full version stores payment type 1, marks no previous purchase, unlocks type
		// 1 and clears purchasePending.
		Model.buyFullVersion();
		Model.purchasePending = true;
		Model.onValidationHandled();
		assertEquals(1, LicenseManagement.GetUserPaymentType());
		assertFalse(LicenseManagement.PreviousPurchase());
		assertEquals(1, LicenseManagement.decryptType());
		assertFalse(Model.purchasePending);

		// A login request stores payment type 0 and the email with an empty card number; the
		// new-user bill request after it stores the joined card number.
		Model.sendLoginRequest();
		Model.purchasePending = true;
		Model.onValidationHandled();
		assertEquals(0, LicenseManagement.GetUserPaymentType());
		assertEquals("a@b.c", LicenseManagement.GetUserName());
		assertEquals("", LicenseManagement.GetUserCC());

		Model.sendNewUserBillRequest();
		Model.purchasePending = true;
		Model.onValidationHandled();
		assertEquals("4111111111111234", LicenseManagement.GetUserCC());
	}

	@Test
	public void cancellingTheFormReportsNothingAndSendsNothing() {
		InAppBillingActivity screen = open();
		buy(screen);
		Dialog form = ShadowDialog.getLatestDialog();
		// Dialog's private mCancelMessage, read by reflection, carries a CancelListener.
		assertTrue(((Message) ReflectionHelpers.getField(form, "mCancelMessage")).obj instanceof CancelListener);
		// Cancelling closes the form, starts no request and leaves the screen's message empty.
		form.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isShowing());
		assertNull(ReflectionHelpers.getStaticField(Model.class, "player"));
		assertEquals("", message(screen));
	}
}
