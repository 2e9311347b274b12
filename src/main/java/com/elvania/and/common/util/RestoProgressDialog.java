package com.elvania.and.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog. Neither constructor shows it; callers call show().
 */
public class RestoProgressDialog extends ProgressDialog {

	public RestoProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Sets the message and makes the dialog non-cancelable, so a request in progress cannot be
	 * dismissed with the back key.
	 */
	public RestoProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		setMessage(message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
