/*
 * Holds one build's billing settings and the SIM operator code split in two. Device.init builds
 * the single instance from billing.properties and TelephonyManager.getSimOperator, and callers
 * only read it afterwards. Nothing is parsed or checked: each value is the raw property text.
 */
package com.solsatra.android.GAND.GloftM3HP.GLUtils;

import java.util.Properties;

/**
 * How this build is paid for (billing.properties) and the SIM operator the licence SMS names.
 */
public class BillingProfile {
	/**
	 * The SIM operator's codes: the first is the MCC (three digits), the second the MNC (the rest).
	 */
	public static class OperatorInfo {
		private String firstCode;
		private String secondCode;

		OperatorInfo(String simOperator) {
			String code = (simOperator != null) ? simOperator : "";
			// A code of four or more characters is split after the third, so "310260" gives "310"
			// and "260". A null, empty or shorter code such as "31" stays whole in firstCode, and
			// secondCode is then "". A code of exactly three characters also stays whole.
			firstCode = (code.length() > 3) ? code.substring(0, 3) : code;
			secondCode = (code.length() > 3) ? code.substring(3) : "";
		}

		public String getFirstCode() {
			return firstCode;
		}

		public String getSecondCode() {
			return secondCode;
		}
	}

	private String billingType;
	private String serverNumber;
	private String smsKeyword;
	private String smsCode;
	private String smsParameter;
	private OperatorInfo operatorInfo;

	BillingProfile(Properties settings, String simOperator) {
		// A missing key reads as "", so no getter of this class ever returns null.
		billingType = settings.getProperty("type", "");
		serverNumber = settings.getProperty("server_number", "");
		smsKeyword = settings.getProperty("sms_keyword", "");
		smsCode = settings.getProperty("sms_code", "");
		smsParameter = settings.getProperty("sms_parameter", "");
		operatorInfo = new OperatorInfo(simOperator);
	}

	/**
	 * "http" (card form sent to the billing server), "wap" (the billing server bills the line) or
	 * "sms" (licence request by SMS).
	 */
	public String getBillingType() {
		return billingType;
	}

	public String getServerNumber() {
		return serverNumber;
	}

	public String getSmsKeyword() {
		return smsKeyword;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public String getSmsParameter() {
		return smsParameter;
	}

	public OperatorInfo getOperatorInfo() {
		return operatorInfo;
	}
}
