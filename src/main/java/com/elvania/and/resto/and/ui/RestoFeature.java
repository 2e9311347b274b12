package com.elvania.and.resto.and.ui;

/**
 * The features a drawer or profile row can open.
 */
public enum RestoFeature {
	MYORDER, FAVORITE_ORDER, LOYALTY_POINT, DELIVERY_ADDRESS, CHANGE_PASSWORD, LOGOUT, REGISTER, BUY_VOUCHER, GIFT_CARD, COUPONS, FACEBOOK_LIKESHARE, LOGIN, FEEDBACK, CREDIT
}
