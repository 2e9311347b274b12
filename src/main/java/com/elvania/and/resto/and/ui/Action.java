package com.elvania.and.resto.and.ui;

/**
 * The steps of checkout.
 */
public enum Action {
	TIMESELECTOR, TIP, BENEFIT, DETAILS, GIFTAMEAL, SUMMARY, PAYMENT
}
