/*
 * Mutable record of one order: its ids, dates, order and delivery type, customer choices, payment
 * state, every money component and loyalty points, plus getCardConvChargesDesc, which builds a
 * card-fee label from a fee string and a currency. Money amounts are floats and times are longs;
 * asapFlag, favouriteOrder, the two permissions and tipInCash are Strings, while adhocPayment is
 * the only boolean. customerFName, customerLName and favouriteOrderTag have setters but no
 * getters. No method relates the amounts to each other, so any total must be set in agreement with
 * its parts by the caller.
 */
package com.elvania.and.resto.vo;

import com.elvania.common.util.AppUtil;

public class OrderData {

	/**
	 * orderId, appOrderId and displayOrderId are three independent ints; setting one never changes
	 * the others, and each reads 0 until set.
	 */
	private int orderId;
	private int appOrderId;
	private int displayOrderId;
	private int restaurantId;
	private int personId;
	/**
	 * orderDate and expDelivery are longs stored as given, with no unit conversion and no check
	 * that the expected delivery comes after the order date.
	 */
	private long orderDate;
	private long expDelivery;
	private String orderType;
	private String deliveryType;
	private int deliveryAddressId;
	private int numberOfGuest;
	/**
	 * asapFlag and the other text-valued choices below are compared as Strings, so readers must
	 * match the exact text used when the value was set; null is the default.
	 */
	private String asapFlag;
	private String favouriteOrder;
	private String smsPermission;
	private String emailPermission;
	private String bussinessName;
	private String tipInCash;
	private String paymentStatus;
	private String paymentComment;
	private String orderStatus;
	/**
	 * Both closedDeal_ message fields are plain strings that stay null until set; their names are
	 * used as they stand by the accessors.
	 */
	private String closedDeal_CouponValMsg;
	private String closedDeal_DelAddressValMsg;
	/**
	 * Money fields are floats defaulting to 0.0 and are never rounded here, so sums over many
	 * amounts can differ from the exact decimal in the last digits.
	 */
	private float totalAmount;
	private float totalBill;
	private float taxAmount;
	private float tipAmount;
	private float deliveryCharges;
	private float discountAmt;
	private float creditApplied;
	private float cardConvCharges;
	private float adhocDiscount;
	private float loyaltiAmtApplied;
	private float netOrderSubTotal4LP;
	/**
	 * appliedCouponId defaults to 0, and this class does not tell that apart from a coupon id of
	 * 0.
	 */
	private int appliedCouponId;
	/**
	 * The two point counts are ints while loyaltiAmtApplied is a float, so points and their money
	 * value are stored separately and nothing keeps them consistent.
	 */
	private int loyaltyPointConsumed;
	private int loyaltyPointEarned;
	private String token;
	private String isAndroidPayPayment;
	/**
	 * adhocPayment is read through isAdhocPayment, following the boolean accessor pattern, unlike
	 * the String-valued isAndroidPayPayment, which uses getIsAndroidPayPayment.
	 */
	private boolean adhocPayment;
	private String receiptEmail;
	private String customerFName;
	private String customerLName;
	private String favouriteOrderTag;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(int appOrderId) {
		this.appOrderId = appOrderId;
	}

	public int getDisplayOrderId() {
		return displayOrderId;
	}

	public void setDisplayOrderId(int displayOrderId) {
		this.displayOrderId = displayOrderId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public long getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(long orderDate) {
		this.orderDate = orderDate;
	}

	public long getExpDelivery() {
		return expDelivery;
	}

	public void setExpDelivery(long expDelivery) {
		this.expDelivery = expDelivery;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getDeliveryAddressId() {
		return deliveryAddressId;
	}

	public void setDeliveryAddressId(int deliveryAddressId) {
		this.deliveryAddressId = deliveryAddressId;
	}

	public int getNumberOfGuest() {
		return numberOfGuest;
	}

	public void setNumberOfGuest(int numberOfGuest) {
		this.numberOfGuest = numberOfGuest;
	}

	public String getAsapFlag() {
		return asapFlag;
	}

	public void setAsapFlag(String asapFlag) {
		this.asapFlag = asapFlag;
	}

	public String getFavouriteOrder() {
		return favouriteOrder;
	}

	public void setFavouriteOrder(String favouriteOrder) {
		this.favouriteOrder = favouriteOrder;
	}

	public String getSmsPermission() {
		return smsPermission;
	}

	public void setSmsPermission(String smsPermission) {
		this.smsPermission = smsPermission;
	}

	public String getEmailPermission() {
		return emailPermission;
	}

	public void setEmailPermission(String emailPermission) {
		this.emailPermission = emailPermission;
	}

	public String getBussinessName() {
		return bussinessName;
	}

	public void setBussinessName(String bussinessName) {
		this.bussinessName = bussinessName;
	}

	public String getTipInCash() {
		return tipInCash;
	}

	public void setTipInCash(String tipInCash) {
		this.tipInCash = tipInCash;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getPaymentComment() {
		return paymentComment;
	}

	public void setPaymentComment(String paymentComment) {
		this.paymentComment = paymentComment;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getClosedDeal_CouponValMsg() {
		return closedDeal_CouponValMsg;
	}

	public void setClosedDeal_CouponValMsg(String closedDeal_CouponValMsg) {
		this.closedDeal_CouponValMsg = closedDeal_CouponValMsg;
	}

	public String getClosedDeal_DelAddressValMsg() {
		return closedDeal_DelAddressValMsg;
	}

	public void setClosedDeal_DelAddressValMsg(String closedDeal_DelAddressValMsg) {
		this.closedDeal_DelAddressValMsg = closedDeal_DelAddressValMsg;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}

	public float getTotalBill() {
		return totalBill;
	}

	public void setTotalBill(float totalBill) {
		this.totalBill = totalBill;
	}

	public float getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(float taxAmount) {
		this.taxAmount = taxAmount;
	}

	public float getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(float tipAmount) {
		this.tipAmount = tipAmount;
	}

	public float getDeliveryCharges() {
		return deliveryCharges;
	}

	public void setDeliveryCharges(float deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}

	public float getDiscountAmt() {
		return discountAmt;
	}

	public void setDiscountAmt(float discountAmt) {
		this.discountAmt = discountAmt;
	}

	public float getCreditApplied() {
		return creditApplied;
	}

	public void setCreditApplied(float creditApplied) {
		this.creditApplied = creditApplied;
	}

	public float getCardConvCharges() {
		return cardConvCharges;
	}

	public void setCardConvCharges(float cardConvCharges) {
		this.cardConvCharges = cardConvCharges;
	}

	public float getAdhocDiscount() {
		return adhocDiscount;
	}

	public void setAdhocDiscount(float adhocDiscount) {
		this.adhocDiscount = adhocDiscount;
	}

	public float getLoyaltiAmtApplied() {
		return loyaltiAmtApplied;
	}

	public void setLoyaltiAmtApplied(float loyaltiAmtApplied) {
		this.loyaltiAmtApplied = loyaltiAmtApplied;
	}

	public float getNetOrderSubTotal4LP() {
		return netOrderSubTotal4LP;
	}

	public void setNetOrderSubTotal4LP(float netOrderSubTotal4LP) {
		this.netOrderSubTotal4LP = netOrderSubTotal4LP;
	}

	public int getAppliedCouponId() {
		return appliedCouponId;
	}

	public void setAppliedCouponId(int appliedCouponId) {
		this.appliedCouponId = appliedCouponId;
	}

	public int getLoyaltyPointConsumed() {
		return loyaltyPointConsumed;
	}

	public void setLoyaltyPointConsumed(int loyaltyPointConsumed) {
		this.loyaltyPointConsumed = loyaltyPointConsumed;
	}

	public int getLoyaltyPointEarned() {
		return loyaltyPointEarned;
	}

	public void setLoyaltyPointEarned(int loyaltyPointEarned) {
		this.loyaltyPointEarned = loyaltyPointEarned;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsAndroidPayPayment() {
		return isAndroidPayPayment;
	}

	public void setIsAndroidPayPayment(String isAndroidPayPayment) {
		this.isAndroidPayPayment = isAndroidPayPayment;
	}

	public boolean isAdhocPayment() {
		return adhocPayment;
	}

	public void setAdhocPayment(boolean adhocPayment) {
		this.adhocPayment = adhocPayment;
	}

	public String getReceiptEmail() {
		return receiptEmail;
	}

	public void setReceiptEmail(String receiptEmail) {
		this.receiptEmail = receiptEmail;
	}

	public void setCustomerFName(String customerFName) {
		this.customerFName = customerFName;
	}

	public void setCustomerLName(String customerLName) {
		this.customerLName = customerLName;
	}

	public void setFavouriteOrderTag(String favouriteOrderTag) {
		this.favouriteOrderTag = favouriteOrderTag;
	}

	/**
	 * The label of the card fee: a percentage fee names its rate, a flat one its amount.
	 */
	public String getCardConvChargesDesc(String fees, String currency) {
		// A fee that ends in % after trimming is treated as a rate and echoed in its trimmed form:
		// " 2.5% " gives "Card fee (2.5%)". The null test comes first, so a null fee skips this
		// branch rather than throwing here.
		if (fees != null && fees.trim().endsWith("%")) {
			return "Card fee (" + fees.trim() + ")";
		}
		// Otherwise the untrimmed fee goes through AppUtil.parseFloat and AppUtil.formatNumber,
		// and the currency is put in front. For fees "1.5" and currency "$", the result is "Card
		// fee ($" followed by formatNumber's text for 1.5 and ")". A null fee also reaches this
		// line, so its result depends on how AppUtil.parseFloat handles null.
		return "Card fee (" + currency + AppUtil.formatNumber(AppUtil.parseFloat(fees)) + ")";
	}
}
