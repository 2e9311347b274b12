// Stand-in for Google Play services: the outcome of a failed GoogleApiClient connection, given to
// OnConnectionFailedListener. Carries only the error code.
package com.google.android.gms.common;

public class ConnectionResult {

	/** The client needs a signed-in Google account; sign-in never succeeds here. */
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}
}
