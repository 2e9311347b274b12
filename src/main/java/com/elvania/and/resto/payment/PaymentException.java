package com.elvania.and.resto.payment;

/**
 * A card payment that could not be started, e.g. card details the gateway refuses.
 */
public class PaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public PaymentException(String message) {
		super(message);
	}
}
