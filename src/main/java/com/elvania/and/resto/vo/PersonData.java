/*
 * Holds a customer's ids, name, e-mail, phone, referral status, social source, referral code and
 * creation time, read and written through getters and setters with no logic.
 */
package com.elvania.and.resto.vo;

public class PersonData {

	/**
	 * No setter exists, so apart from its default 0 it can only get a value by reflection, as
	 * RowVO.fill does with a column of this name.
	 */
	private int appPersonId;
	private int personId;
	private String customerName;
	private String emailId;
	private String phoneNumber;
	private String referralBenefitStatus;
	private String socialSource;
	private String referralCode;
	/**
	 * A long: RowVO.toLong parses "1500" directly, and for text like "1.5E3" falls back to double
	 * parsing, giving 1500.
	 */
	private long createdTime;

	public int getAppPersonId() {
		return appPersonId;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getReferralBenefitStatus() {
		return referralBenefitStatus;
	}

	public String getSocialSource() {
		return socialSource;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
