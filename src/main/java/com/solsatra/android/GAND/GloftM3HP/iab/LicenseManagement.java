/*
 * Keeps billing and unlock state in the "GloftM3HPBInfo" preference store. Sensitive values go
 * through a StringEncrypter built from a constant plus the device IMEI. Each write stores a random
 * number, the IMEI and the value joined by '#'. getValue decrypts the text and takes the value
 * only when it splits into exactly three parts whose middle part equals this device's IMEI. The
 * static encrypter is rebuilt on every call, so no setup call is needed. Unlock codes are read
 * from the parentheses of a message and checked against the stored random code.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import com.solsatra.android.GAND.GloftM3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftM3HP.GLUtils.SUtils;

import java.util.Date;
import java.util.Random;

public class LicenseManagement
{
	private static String billingTag = "InAppBilling";
	private static StringEncrypter encrypter = null;
	private static boolean initialized = false;

	/**
	 * Clears only the valid flag, so PreviousPurchase returns false; the stored card and account
	 * values stay in place.
	 */
	static void AddNewCreditCard() {
		SUtils.setPreference("PREFERENCES_USER_IDVALID", false, "GloftM3HPBInfo");
	}

	public static boolean ContainsUnlockCode(String message) {
		boolean containsUnlockCode = false;
		try {
			// Takes the text between the first "(" and the first ")": "OK (1234)" gives true and
			// "(-1)" gives false, while missing parentheses or a non-number throw and give false.
			String result = message.substring(message.indexOf("(") + 1, message.indexOf(")"));
			int code = Integer.parseInt(result);
			containsUnlockCode = code != -1;
		} catch (Exception ex) {
		}
		return containsUnlockCode;
	}

	static String GetUserCC() {
		return getValue("PREFERENCES_USER_CC");
	}

	static String GetUserCCLastNumbers() {
		return getValue("PREFERENCES_USER_CC_LAST_NUMBERS");
	}

	public static String GetUserName() {
		return getValue("PREFERENCES_USER_EMAIL");
	}

	public static String GetUserPassword() {
		return getValue("PREFERENCES_USER_PASSWORD");
	}

	static int GetUserPaymentType() {
		// Returns -1 until SaveUserPaymentType has stored a type.
		int ret = SUtils.getPreferenceInt("PREFERENCES_USER_LAST_PAYMENT", -1, "GloftM3HPBInfo");
		return ret;
	}

	static boolean PreviousPurchase() {
		boolean ret = SUtils.getPreferenceBoolean("PREFERENCES_USER_IDVALID", false, "GloftM3HPBInfo");
		return ret;
	}

	static void SaveUserPaymentType(int type) {
		SUtils.setPreference("PREFERENCES_USER_LAST_PAYMENT", type, "GloftM3HPBInfo");
	}

	/**
	 * Stores the full card number, the last four digits and the account details. SecureUserValues
	 * below rewrites only the email and password. A null field is stored as the text "null"
	 * because it is concatenated.
	 */
	static void SecureNewUserValues(BillingInfo userInfo) {
		SUtils.setPreference("PREFERENCES_USER_IDVALID", true, "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_CC", getEncrypt(userInfo.getCardNumber()), "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_CC_LAST_NUMBERS", getEncrypt(userInfo.getCardLastFour()), "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_EMAIL", getEncrypt(userInfo.getEmail()), "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_PASSWORD", getEncrypt(userInfo.getPassword()), "GloftM3HPBInfo");
	}

	static void SecureUserValues(BillingInfo userInfo) {
		SUtils.setPreference("PREFERENCES_USER_IDVALID", true, "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_EMAIL", getEncrypt(userInfo.getEmail()), "GloftM3HPBInfo");
		SUtils.setPreference("PREFERENCES_USER_PASSWORD", getEncrypt(userInfo.getPassword()), "GloftM3HPBInfo");
	}

	public static int decryptType() {
		int gameType = getValue("PREFERENCES_GAME_UNLOCKED", -1);
		return gameType;
	}

	/**
	 * Both this method and encryptType use the int overload, so their results can only be read
	 * back through getValue(key, defaultValue).
	 */
	public static String encryptFreeCount(int count) {
		String encriptedCount = getEncrypt(count);
		return encriptedCount;
	}

	public static String encryptType(int type) {
		String encriptedType = getEncrypt(type);
		return encriptedType;
	}

	// Stored values have the form "<random>#<IMEI>#<value>"
	public static String getEncrypt(int value) {
		String sign = "ENCRYPTION_KEY_PLACEHOLDER" + GLOFTHelper.GetDevice().getIMEI();
		encrypter = new StringEncrypter(sign);
		// The leading random number is seeded from the clock, so two encryptions of the same value
		// give different stored text.
		long seed = System.currentTimeMillis();
		Random r = new Random(seed);
		long key = r.nextLong();
		String text = key + "#" + GLOFTHelper.GetDevice().getIMEI() + "#" + value;
		String encrypted = encrypter.encrypt(text);
		return encrypted;
	}

	public static String getEncrypt(String value) {
		String sign = "ENCRYPTION_KEY_PLACEHOLDER" + GLOFTHelper.GetDevice().getIMEI();
		encrypter = new StringEncrypter(sign);
		long seed = System.currentTimeMillis();

		Random r = new Random(seed);
		long key = r.nextLong();
		String text = key + "#" + GLOFTHelper.GetDevice().getIMEI() + "#" + value;
		String encrypted = encrypter.encrypt(text);
		return encrypted;
	}

	public static int getRandomCodeNumber() {
		int Code = SUtils.getPreferenceInt("PREFERENCES_GAME_RANDOM_CODE", -1, "GloftM3HPBInfo");
		return Code;
	}

	public static String getServerNumber() {
		String ServerNumber = SUtils.getPreferenceString("PREFERENCES_GAME_SERVER_NUMBER", "GloftM3HPBInfo");
		return ServerNumber;
	}

	public static int getUnlockCodeNumber() {
		int Code = SUtils.getPreferenceInt("PREFERENCES_GAME_UNLOCK_CODE", -1, "GloftM3HPBInfo");
		return Code;
	}

	/**
	 * Returns defaultValue when decryption or parsing fails, when the part count is not 3, or when
	 * the IMEI does not match. For example, a stored "<rand>#<this IMEI>#2" gives 2.
	 */
	public static int getValue(String key, int defaultValue) {
		String sign = "ENCRYPTION_KEY_PLACEHOLDER" + GLOFTHelper.GetDevice().getIMEI();
		encrypter = new StringEncrypter(sign);
		String strVal = SUtils.getPreferenceString(key, "GloftM3HPBInfo");
		int intVal = defaultValue;
		try {
			if (strVal != "") {
				strVal = encrypter.decrypt(strVal);
				String[] components = strVal.split("#");
				if (components.length == 3 && components[1].compareTo(GLOFTHelper.GetDevice().getIMEI()) == 0) {
					strVal = components[2];
					intVal = Integer.parseInt(components[2]);
					return intVal;
				}
				return intVal;
			}
			return intVal;
		} catch (Exception ex) {
			return intVal;
		}
	}

	public static String getValue(String key) {
		String sign = "ENCRYPTION_KEY_PLACEHOLDER" + GLOFTHelper.GetDevice().getIMEI();
		encrypter = new StringEncrypter(sign);
		String strVal = SUtils.getPreferenceString(key, "GloftM3HPBInfo");
		try {
			if (strVal != "") {
				strVal = encrypter.decrypt(strVal);
				String[] components = strVal.split("#");
				if (components.length == 3 && components[1].compareTo(GLOFTHelper.GetDevice().getIMEI()) == 0) {

					// Only the third part, the value, is returned; the random number and IMEI are
					// dropped.
					strVal = components[2];
					return strVal;

				}
				return strVal;
			}
			return strVal;
		} catch (Exception ex) {
			return strVal;
		}

	}

	// A valid unlock code is the stored random code XORed with a fixed mask
	public static boolean isValidCode(int code) {
		return code == (getRandomCodeNumber() ^ 0xd0a4);
	}

	/**
	 * Parses the code the same way ContainsUnlockCode does, and stores it as the unlock code only
	 * when isValidCode accepts it. An unparsable message returns false before any check is made.
	 */
	public static boolean readUnlockCode(String message) {
		boolean isValid = false;
		int code;
		try {
			String result = message.substring(message.indexOf("(") + 1, message.indexOf(")"));
			code = Integer.parseInt(result);
		} catch (Exception ex) {
			return isValid;
		}
		isValid = isValidCode(code);
		if (isValid) {
			setUnlockCodeNumber(code);
		}
		return isValid;
	}

	public static void setRandomCodeNumber(int Code) {
		SUtils.setPreference("PREFERENCES_GAME_RANDOM_CODE", Code, "GloftM3HPBInfo");
	}

	public static void setServerNumber(String ServerNumber) {
		SUtils.setPreference("PREFERENCES_GAME_SERVER_NUMBER", ServerNumber, "GloftM3HPBInfo");
	}

	public static void setUnlockCodeNumber(int Code) {
		SUtils.setPreference("PREFERENCES_GAME_UNLOCK_CODE", Code, "GloftM3HPBInfo");
	}

	public static long today() {
		// Milliseconds since the epoch.
		long currentTime = new Date().getTime();
		return currentTime;
	}
}
