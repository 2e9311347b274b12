// Stand-in for Google Play services: names an API a GoogleApiClient is built with (LocationServices.API,
// Wallet.API, Plus.API). O is the type of the options given with addApi(api, options).
package com.google.android.gms.common.api;

public final class Api<O> {

	private final String name;
	private final boolean signInRequired;

	/** signInRequired: connecting a client with this API needs a signed-in Google account. */
	public Api(String name, boolean signInRequired) {
		this.name = name;
		this.signInRequired = signInRequired;
	}

	boolean isSignInRequired() {
		return signInRequired;
	}

	@Override
	public String toString() {
		return name;
	}
}
