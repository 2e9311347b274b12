/*
 * Holds one restaurant's settings: name, address and contact, currency, tax, delivery charges and
 * minimum, the order types it offers, advance-order limits, referral terms, app links, payment
 * processor, location and last change time. It only stores values behind getters and setters. Many
 * fields have getters alone, so their values come from reflection, as in RowVO.fill matched by
 * field name, or stay at 0 or null.
 */
package com.elvania.and.resto.vo;

public class RestaurantData {

	private int restoId;
	private String restoName;
	private String address1line;
	private String address1;
	private String state;
	private String zipCode;
	private String phoneNo;
	private String currencyType;
	/**
	 * Floats: RowVO casts the parsed double down, and blank or unparseable text gives 0.
	 */
	private float tax;
	private float deliveryCharges;
	private float minimumDelAmount;
	/**
	 * These option flags are kept as raw text; nothing here interprets them, and RowVO stores
	 * String columns untrimmed.
	 */
	private String showDelTypeIcons;
	private String deliveryOptnDineIn;
	private String deliveryOptnCarryOut;
	private String deliveryOptnDelivery;
	private String deliveryOptnCorporateDelivery;
	private String isTodaysOrder4RestoSpecific;
	/**
	 * RowVO fills int fields through double parsing and a cast, so "3.9" becomes 3 and "" becomes
	 * 0.
	 */
	private int maxDays4AdvanceOrder;
	private int maxDays4AdvanceCateringOrder;
	private long referralEndDate;
	private String referralMsg;
	private String referralBenefits;
	private String referralBenefitsType;
	/**
	 * Discounts are plain floats; nothing in this class tells a percentage from an amount.
	 */
	private float referralCustDisc;
	private float referralCustFrndDisc;
	private String appMarketURL;
	/**
	 * Reflection maps by field name, so the column must be iOsAppURL with this exact casing, not
	 * the name its getter suggests.
	 */
	private String iOsAppURL;
	private String paymentProcessor;
	private String publishableKey;
	/**
	 * Doubles keep full precision here, unlike the float money fields.
	 */
	private double lat;
	private double lng;
	private long lastModified;

	public int getRestoId() {
		return restoId;
	}

	public void setRestoId(int restoId) {
		this.restoId = restoId;
	}

	public String getRestoName() {
		return restoName;
	}

	public String getAddress1line() {
		return address1line;
	}

	public String getAddress1() {
		return address1;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public float getTax() {
		return tax;
	}

	public float getDeliveryCharges() {
		return deliveryCharges;
	}

	public void setDeliveryCharges(float deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}

	public float getMinimumDelAmount() {
		return minimumDelAmount;
	}

	public String getShowDelTypeIcons() {
		return showDelTypeIcons;
	}

	public String getDeliveryOptnDineIn() {
		return deliveryOptnDineIn;
	}

	public String getDeliveryOptnCarryOut() {
		return deliveryOptnCarryOut;
	}

	public String getDeliveryOptnDelivery() {
		return deliveryOptnDelivery;
	}

	public String getDeliveryOptnCorporateDelivery() {
		return deliveryOptnCorporateDelivery;
	}

	public String getIsTodaysOrder4RestoSpecific() {
		return isTodaysOrder4RestoSpecific;
	}

	public int getMaxDays4AdvanceOrder() {
		return maxDays4AdvanceOrder;
	}

	public int getMaxDays4AdvanceCateringOrder() {
		return maxDays4AdvanceCateringOrder;
	}

	public long getReferralEndDate() {
		return referralEndDate;
	}

	public String getReferralMsg() {
		return referralMsg;
	}

	public String getReferralBenefits() {
		return referralBenefits;
	}

	public void setReferralBenefits(String referralBenefits) {
		this.referralBenefits = referralBenefits;
	}

	public String getReferralBenefitsType() {
		return referralBenefitsType;
	}

	public float getReferralCustDisc() {
		return referralCustDisc;
	}

	public float getReferralCustFrndDisc() {
		return referralCustFrndDisc;
	}

	public String getAppMarketURL() {
		return appMarketURL;
	}

	public void setAppMarketURL(String appMarketURL) {
		this.appMarketURL = appMarketURL;
	}

	public String getiOsAppURL() {
		return iOsAppURL;
	}

	public String getPaymentProcessor() {
		return paymentProcessor;
	}

	public void setPaymentProcessor(String paymentProcessor) {
		this.paymentProcessor = paymentProcessor;
	}

	public String getPublishableKey() {
		return publishableKey;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
