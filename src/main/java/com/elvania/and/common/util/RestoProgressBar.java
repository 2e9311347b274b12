/*
 * Indeterminate progress dialog that appears as soon as it is constructed.
 */
package com.elvania.and.common.util;

import android.content.Context;

import com.elvania.restaurant.victorskafe.R;

public class RestoProgressBar extends RestoProgressDialog {

	Context context;
	public RestoProgressBar(Context context, String message) {
		super(context, R.style.AppCompatAlertDialogStyle, message);
		this.context = context;
		start(message);
	}

	public RestoProgressBar(Context context) {
		this(context, AndroidAppUtil.getString(context, R.string.requestInProgressString));
	}

	public void start(String message) {
		setIndeterminate(true);
		show();
	}

	/**
	 * Dismisses only while showing, so calling it twice is harmless.
	 */
	public void stop() {
		if (isShowing()) {
			dismiss();
		}
	}
}
