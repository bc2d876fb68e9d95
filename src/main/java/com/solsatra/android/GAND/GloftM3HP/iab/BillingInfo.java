/*
 * Holds the billing entries as plain strings: the account's email, username and password, the card
 * number in four groups, the expiry and the security code. Each field is checked only by its
 * length or shape, and a null field is invalid everywhere. isBillingValid needs the card checks
 * and the account checks to pass together, so every field must be set first.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

public final class BillingInfo
{
	private String password = null;
	private String username = null;
	private String cardDigits1	= null;
	private String cardDigits2	= null;
	private String cardDigits3	= null;
	private String cardLastFour	= null;
	private String expiryYear   = null;
	private String expiryMonth 	= null;
	private String securityCode = null;	
	
	private String email = null;
	
	public String getEmail() { return email;}
	
	public void setEmail(String newEmail) { email = newEmail;}
	
	public void setPassword(String newPassword){ password = newPassword; }
	/**
	 * Returns a True if the email has the correct format
	 */
	public boolean isEmailValid() 
	{		
		String [] parts = null;
        // String.split drops trailing empty parts: "a@b" gives 2 parts and passes, "a@" gives 1
        // and fails, "@b" gives 2 and passes, and "a@b@c" gives 3 and fails.
        if (email != null) parts = email.split("\\@");
        return (parts == null) ? false : (parts.length == 2);
	}
	
	public String getPassword(){ return password; }
	
	public void setUsername(String newUsername){ username = newUsername;}
	
	/**
	 * "> 3" means at least 4 characters; "abc" fails and "abcd" passes.
	 */
	public boolean isPasswordValid() { return (password != null) ? (password.length() > 3) : false; }
	
	public String getUsername() { return username;}
	
	public boolean isUsernameValid() { return ((username != null) ? (username.length() > 3) : false); }
	
	
	/**
	 * Return the card number
	 */
	public String getCardNumber()
	{
		// The groups are joined with no separator; "1234"+"5678"+"9012"+"3456" gives a
		// 16-character number, which just meets isCardNumberValid's length of at least 16.
		if(cardDigits1 != null && cardDigits2 != null && cardDigits3 != null && cardLastFour != null)
			return cardDigits1 + cardDigits2 + cardDigits3 + cardLastFour;
		return null;
	}
	
	/**
	 * Set the first group of digits of the card
	 * @param Digit1 digits
	 */
	public void setCardDigits1(String Digit1){ cardDigits1 = Digit1;}
	
	/**
	 * Set the second group of digits of the card
	 * @param Digit2 digits
	 */
	public void setCardDigits2(String Digit2){ cardDigits2 = Digit2;}

	/**
	 * Set the third group of digits of the card
	 * @param Digit3 digits
	 */
	public void setCardDigits3(String Digit3){ cardDigits3 = Digit3;}
	
	/**
	 * Set the last group of digits of the card
	 * @param LastFour digits
	 */
	public void setCardLastFour(String LastFour){ cardLastFour = LastFour;}
	
	public String getCardLastFour() { return (cardLastFour == null)? null : cardLastFour; }
	
	
	public void setExpiryYear(String Year){ expiryYear = Year;}
	
	public String getCardDigits1(){ return cardDigits1;}
	
	public void setExpiryMonth(String Month){ expiryMonth = Month;}
		
	public String getCardDigits2(){ return cardDigits2;}
	
	public void setSecurityCode(String moneyCode){ securityCode = moneyCode;}
	
	public String getCardDigits3(){ return cardDigits3;}
	
	public String getCardTail(){ return cardLastFour;}
	
	/**
	 * Returns a True if the Credit Card number has the correct format
	 */
	public boolean isCardNumberValid() { return (getCardNumber() != null) ? (getCardNumber().length() >= 16) : false; }
	
	
	public String getExpiryYear(){ return expiryYear;}
	
	
	/**
	 * Return the expiry year followed by the third and fourth characters of the expiry month
	 */
	public String getExpiryDate()
	{
		// A month shorter than 4 characters yields null, which makes isExpiryValid false. For
		// example, year "27" with month "0312" gives "2712".
		if(expiryYear != null && expiryMonth != null && expiryMonth.length() >= 4)
			return (expiryYear + expiryMonth.substring(2, 4));
		return null;
	}	
	
	
	
	
	public String getExpiryMonth(){ return expiryMonth;}
	/**
	 * Two month characters are always added, so this passes whenever the year has at least 2
	 * characters; year "7" with "12" gives "712" and fails.
	 */
	public boolean isExpiryValid() { return getExpiryDate() != null ? (getExpiryDate().length() >= 4) : false; }
	public String getSecurityCode(){ return securityCode;}
	/**
	 * Needs at least 3 characters.
	 */
	public boolean isSecurityCodeValid() { return securityCode != null ? (securityCode.length() >= 3) : false; }
	public boolean isCardDetailsValid() { return (isCardNumberValid() && isExpiryValid() && isSecurityCodeValid() ); }
	
	/**
	 * && stops at the first failing check, starting with the card number.
	 */
	public boolean isBillingValid() { return isCardDetailsValid() && isEmailValid() && isUsernameValid() && isPasswordValid(); }
	
}
