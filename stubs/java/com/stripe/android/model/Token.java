// Stand-in for the Stripe Android SDK Token: the single-use token id ("tok_...") made by
// Stripe.createToken for an approved card.
package com.stripe.android.model;

public final class Token {

	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
