// Stand-in for the client of the game maker's billing server, which is not rebuilt. It sends
// nothing: every request completes at once as unpaid, with an error code set, and leaves
// Model.purchasePending untouched.
package com.solsatra.android.GAND.GloftM3HP.GLUtils;

import com.solsatra.android.GAND.GloftM3HP.iab.BillingInfo;
import com.solsatra.android.GAND.GloftM3HP.iab.GLOFTHelper;

public class XPlayer {
	// What a request ends with when no billing server answers
	private static final int ERROR_NO_SERVER = 1;

	private static Device device = GLOFTHelper.GetDevice();
	private static int lastErrorCode = 0;
	private static int lastErrorMessageId = 0;

	private BillingInfo userInfo;
	private boolean requestCompleted = false;

	public XPlayer(Device newDevice) {
		device = newDevice;
	}

	public static Device getDevice() {
		return device;
	}

	public static int getLastErrorCode() {
		return lastErrorCode;
	}

	public static int getLastErrorMessageId() {
		return lastErrorMessageId;
	}

	public void setUserInfo(BillingInfo info) {
		userInfo = info;
	}

	public void sendRequest(int requestType) {
		lastErrorCode = ERROR_NO_SERVER;
		lastErrorMessageId = ERROR_NO_SERVER;
		requestCompleted = true;
	}

	public boolean isRequestCompleted() {
		return requestCompleted;
	}
}
