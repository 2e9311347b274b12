/*
 * Sends the forgot-password request in the background and then shows one long toast, on success or
 * failure.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.PersonService;
import com.elvania.restaurant.victorskafe.R;

/**
 * Asks the server to send a new password for the login id, and tells the user how it went.
 */
public class ForgotPwdTask extends RestoCommonTask {

	String loginId;
	boolean result = false;
	String errorMsg = null;

	public ForgotPwdTask(Activity activity, String loginId) {
		super(activity, true);
		// A null id becomes "", which doInBackground treats as blank.
		this.loginId = loginId == null ? "" : loginId.trim();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Checked again here because the task can be started directly; a blank id never reaches
		// the server.
		if (AndroidAppUtil.isBlank(loginId)) {
			errorMsg = appContext.getString(R.string.msgEnterLoginId);
			return null;
		}
		try {
			// result can be false with no exception, which leaves errorMsg null.
			result = new PersonService(appContext).forgotPassword_sync(loginId);
		} catch (ApplicationException e) {
			errorMsg = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		String msg;
		if (result) {
			msg = actContext.getString(R.string.msgForgotPwdSent);
		} else {
			// Falls back to the network message when the service gave no reason, whether it
			// returned false or its exception had an empty message.
			msg = AndroidAppUtil.isBlank(errorMsg) ? actContext.getString(R.string.msgCheckNetworkConnection) : errorMsg;
		}
		Toast.makeText(actContext, msg, Toast.LENGTH_LONG).show();
	}
}
