// Stand-in for Google Play services Wallet payments (Wallet.Payments). No payment card can be set up
// here, so isReadyToPay answers, on the main looper, a successful BooleanResult whose value is false.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Payments {

	Payments() {
	}

	public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
		return new PendingResult<BooleanResult>(new BooleanResult(new Status(0), false));
	}
}
