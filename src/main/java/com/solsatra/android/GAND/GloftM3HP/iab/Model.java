/*
 * Runs one server request at a time through XPlayer. Each send method builds a fresh XPlayer from
 * the static device, copies the activity's user info into it, records a request type and sends it.
 * onValidationHandled is polled: once the player reports completion, it routes the result to the
 * activity callback for that type and resets purchasePending. The constructor must run before any
 * send, because it sets the static device and activity.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.Config;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.XPlayer;

public class Model implements Config {

	private static Device device;
	private static XPlayer player;
	private static int requestType;
	public static boolean purchasePending = false;
	private static String logTag = "MODEL";
	private static InAppBillingActivity activity;

	public Model(InAppBillingActivity uiActivity, Device newDevice) {
		device = newDevice;
		activity = uiActivity;
		purchasePending = false;
	}

	public static void buyFullVersion() {
		player = new XPlayer(device);
		// Type 0 is the only request sent without user info.
		requestType = 0;
		player.sendRequest(requestType);
	}

	public static void onValidationHandled() {
		if (player != null && player.isRequestCompleted()) {
			// Types 1 and 2 have no branch, and 0, 3 to 7 match the send methods below.
			switch (requestType) {
			case 0:
				// Type 0 reports a message id; the other types report an error code.
				activity.onBuyFullVersionResult(purchasePending, XPlayer.getLastErrorMessageId());
				break;
			case 3:
				activity.onLoginResult(purchasePending, XPlayer.getLastErrorCode());
				break;
			case 4:
				activity.onUserBillResult(purchasePending, XPlayer.getLastErrorCode());
				break;
			case 5:
				activity.onNewUserBillResult(purchasePending, XPlayer.getLastErrorCode());
				break;
			case 6:
				activity.onSingleBillResult(purchasePending, XPlayer.getLastErrorCode());
				break;
			case 7:
				// The error code is read but dropped, so the callback receives only the pending
				// flag.
				XPlayer.getLastErrorCode();
				activity.onForgotPasswordResult(purchasePending);
				break;
			}
			// The callback has already received purchasePending's value, so it is reset only
			// afterwards.
			purchasePending = false;
		}
	}

	/**
	 * After release, every send method except buyFullVersion dereferences the null activity, so a
	 * new Model must be built before sending again.
	 */
	public static void release() {
		player = null;
		device = null;
		activity = null;
	}

	public static void sendForgotPasswordRequest() {
		player = new XPlayer(device);
		player.setUserInfo(activity.getUserInfo());
		requestType = 7;
		player.sendRequest(requestType);
	}

	public static void sendLoginRequest() {
		player = new XPlayer(device);
		player.setUserInfo(activity.getUserInfo());
		requestType = 3;
		player.sendRequest(requestType);
	}

	public static void sendNewUserBillRequest() {

		player = new XPlayer(device);
		player.setUserInfo(activity.getUserInfo());
		requestType = 5;
		player.sendRequest(requestType);
	}

	public static void sendSingleBillRequest() {
		player = new XPlayer(device);
		player.setUserInfo(activity.getUserInfo());
		requestType = 6;
		player.sendRequest(requestType);
	}

	public static void sendUserBillRequest() {
		player = new XPlayer(device);
		player.setUserInfo(activity.getUserInfo());
		requestType = 4;
		player.sendRequest(requestType);
	}
}
