/*
 * Carries a customer's loyalty points and referral coupon; with no setters, these hold defaults
 * unless reflection sets them.
 */
package com.elvania.and.resto.vo;

public class ReferralFriendListResponse {

	private float loyaltyPoints4Customer;
	private String referralCouponCustomer;

	public float getLoyaltyPoints4Customer() {
		return loyaltyPoints4Customer;
	}

	public String getReferralCouponCustomer() {
		return referralCouponCustomer;
	}
}
