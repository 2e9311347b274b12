// Stand-in for the Facebook SDK entry point: sdkInitialize keeps the application context; nothing
// connects to Facebook. getApplicationContext before sdkInitialize throws, as the SDK does.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static volatile Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		Context context = applicationContext;
		if (context == null) {
			throw new IllegalStateException("The Facebook SDK has not been initialized: call FacebookSdk.sdkInitialize() first.");
		}
		return context;
	}
}
