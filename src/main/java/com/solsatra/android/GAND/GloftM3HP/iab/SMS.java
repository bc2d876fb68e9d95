/*
 * Sends the license unlock request by SMS. sendLicenseSms builds a space-separated message from
 * the billing profile, the device format codes, the stored random code, the caller's two texts,
 * the IMEI and an optional serial key. It then saves the server number and sends the message
 * through SmsManager. All state is static and shared, and the constructor sets the device, so it
 * must run before any static call.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftM3HP.GloftM3HP;

public class SMS {

	private static Device device;
	private static int sendState;
	private static int sentCount;
	private static int deliveredCount;

	public SMS(Device newDevice) {
		device = newDevice;
		sendState = 0;
		sentCount = 0;
		deliveredCount = 0;

	}

	public static String getServerNumber() {
		// The empty-string prefix turns the number into a String; a null number becomes "null".
		return "" + device.getBillingProfile().getServerNumber();
	}

	public static boolean isCompleted() {
		boolean finished = true;
		if (sendState == 2) {
			return finished;
		}
		return false;
	}

	private static void sendSMS(String number, String smsMessage) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		// Both PendingIntents use request code 0, one with the "SMS_SENT" action and one with
		// "SMS_DELIVERED", so receivers for those actions can follow the result.
		PendingIntent sentAction = PendingIntent.getBroadcast(
				GloftM3HP.getActivityContext(), 0, new Intent(SENT), 0);
		PendingIntent deliverAction = PendingIntent.getBroadcast(
				GloftM3HP.getActivityContext(), 0, new Intent(DELIVERED), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(number, null, smsMessage, sentAction, deliverAction);
		// State 2 is set as soon as the message is handed to SmsManager, so isCompleted means
		// submitted, not delivered.
		sendState = 2;

	}

	// Builds the space-separated unlock request and sends it to the server number
	public final void sendLicenseSms(String messageText1, String messageText2) {
		String messageText = "";
		// With an empty keyword, the keyword and its space are left out and the message begins
		// with the unlock word.
		if (device.getBillingProfile().getSmsKeyword().length() == 0) {
			messageText = messageText + Device.getFormatUnlockWord();
		} else {
			messageText = messageText + device.getBillingProfile().getSmsKeyword() + " "
					+ Device.getFormatUnlockWord();
		}
		messageText = messageText + " " + Device.getFormatVersion();

		messageText = messageText + " " + Device.getDemoCode();

		messageText = messageText + " "
				+ LicenseManagement.getRandomCodeNumber();

		messageText = messageText + " " + device.getBillingProfile().getOperatorInfo().getFirstCode();

		messageText = messageText + " " + device.getBillingProfile().getSmsCode();

		messageText = messageText + " " + device.getBillingProfile().getOperatorInfo().getSecondCode();

		messageText = messageText + " " + device.getBillingProfile().getSmsParameter();

		messageText = messageText + " " + messageText1;

		messageText = messageText + " " + Device.getIMEI();

		messageText = messageText + " " + messageText2;

		// The serial key is appended only when it is not null, so the message has one field fewer
		// without it.
		if (SUtils.GetSerialKey() != null) {
			messageText = messageText + " " + SUtils.GetSerialKey();
		}
		// The number is saved before sending, so LicenseManagement keeps it even if the send
		// throws.
		LicenseManagement.setServerNumber("" + device.getBillingProfile().getServerNumber());
		sendSMS(device.getBillingProfile().getServerNumber(), messageText);

	}

}
