// Stand-in for Google Play services: an API call's result that is handed to the callback later,
// posted to the main looper (never inside setResultCallback), once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {

	private final R result;
	private boolean delivered;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		if (delivered) {
			throw new IllegalStateException("Result has already been consumed.");
		}
		delivered = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
