// Stand-in for Google Play services Plus.AccountApi. No Google account is ever signed in here, so
// there is nothing to clear or revoke: both calls need a connected client (IllegalStateException
// otherwise); revokeAccessAndDisconnect disconnects it and answers Status SIGN_IN_REQUIRED (failure).
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Account {

	Account() {
	}

	public void clearDefaultAccount(GoogleApiClient client) {
		checkConnected(client);
	}

	public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
		checkConnected(client);
		client.disconnect();
		return new PendingResult<Status>(new Status(ConnectionResult.SIGN_IN_REQUIRED));
	}

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
