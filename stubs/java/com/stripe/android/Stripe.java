// Stand-in for the Stripe Android SDK (the card payment gateway; billing can't run here).
// API:
//   new Stripe(String publishableKey)
//   void createToken(Card card, TokenCallback callback)
// The callback runs later on the main thread (posted to the main looper), never inside createToken.
// Outcome, first match wins:
//   blank publishable key          -> onError(Exception "No API key provided.")
//   card.validateCard() false      -> onError(Exception "Your card's details are invalid.")
//   otherwise, by default          -> onError(Exception "Your card was declined.")  (the order stays unpaid)
//   only if approveForTests is set -> onSuccess(Token with id "tok_<n>", n counting up from 1)
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.concurrent.atomic.AtomicLong;

public class Stripe {

	/** Set only by tests (never by main code): when true, valid cards get a token instead of a decline. */
	public static boolean approveForTests;

	private static final AtomicLong tokenSequence = new AtomicLong();

	private final String publishableKey;

	public Stripe(String publishableKey) {
		this.publishableKey = publishableKey;
	}

	public void createToken(Card card, final TokenCallback callback) {
		final Exception error;
		final Token token;
		if (publishableKey == null || publishableKey.trim().length() == 0) {
			error = new Exception("No API key provided.");
			token = null;
		} else if (!card.validateCard()) {
			error = new Exception("Your card's details are invalid.");
			token = null;
		} else if (!approveForTests) {
			error = new Exception("Your card was declined.");
			token = null;
		} else {
			error = null;
			token = new Token("tok_" + tokenSequence.incrementAndGet());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					callback.onSuccess(token);
				} else {
					callback.onError(error);
				}
			}
		});
	}
}
