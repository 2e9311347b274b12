/*
 * Writes exceptions to the Android error log under one tag; a null caller message is logged as "",
 * and a null getMessage as "null".
 */
package com.elvania.and.common.util;

import android.content.Context;
import android.util.Log;

public class AppLoggingUtility {

	private static final String TAG = "RestoApp";

	public static void logError(Context context, Exception e, String message) {
		Log.e(TAG, message == null ? "" : message, e);
	}

	public static void logError(Context context, Exception e) {
		Log.e(TAG, e == null ? "" : String.valueOf(e.getMessage()), e);
	}
}
