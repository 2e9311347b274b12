/*
 * Validates the three fields in order, stopping at the first failure, then starts
 * ChangePasswordTask when the network is available. The task's onPostExecute ends the activity on
 * success. On failure it clears the current-password field and shows the error there and in a
 * toast.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.PersonService;
import com.elvania.restaurant.victorskafe.R;

/**
 * Changes the logged-in person's password: the current one, then the new one twice.
 */
public class ChangePasswordActivity extends CommonActionBarActivity {

	EditText editTxtOldPwd, editTxtNewPwd, editTxtConfirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblChangePassword));

		editTxtOldPwd = (EditText) findViewById(R.id.editTxtOldPwd);
		editTxtNewPwd = (EditText) findViewById(R.id.editTxtNewPwd);
		editTxtConfirmPwd = (EditText) findViewById(R.id.editTxtConfirmPwd);
	}

	/**
	 * The new password is only checked for being non-blank and equal to the confirmation; for
	 * example new "abc" with an empty confirmation fails on the confirmation field.
	 */
	public void onClickOfChangePasswordButton(View view) {
		String oldPwd = editTxtOldPwd.getText().toString();
		String newPwd = editTxtNewPwd.getText().toString();
		String confirmPwd = editTxtConfirmPwd.getText().toString();

		if (AndroidAppUtil.isBlank(oldPwd)) {
			showError(editTxtOldPwd, getString(R.string.msgEnterCurrentPassword));
		} else if (AndroidAppUtil.isBlank(newPwd)) {
			showError(editTxtNewPwd, getString(R.string.msgEnterNewPassword));
		} else if (!newPwd.equals(confirmPwd)) {
			showError(editTxtConfirmPwd, getString(R.string.msgPasswordMismatch));
		} else if (AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())) {
			AndroidAppUtil.hideKeyboard(this);
			new ChangePasswordTask(this, oldPwd, newPwd).execute();
		}
	}

	/**
	 * A wrong current password comes back as the server's message, shown on that field.
	 */
	class ChangePasswordTask extends RestoCommonTask {

		String oldPwd, newPwd;
		boolean result;
		String errorMsg;

		ChangePasswordTask(Activity activity, String oldPwd, String newPwd) {
			super(activity, true);
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// result stays false both when the service returns false and when it throws.
				result = new PersonService(appContext).changePassword_sync(oldPwd, newPwd);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (result) {
				Toast.makeText(actContext, R.string.msgPasswordChanged, Toast.LENGTH_LONG).show();
				finish();
			} else {
				String msg = AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgErrorOccured) : errorMsg;
				// The current password is cleared because every failure is reported against it, so
				// the user types it again before retrying.
				editTxtOldPwd.setText("");
				showError(editTxtOldPwd, msg);
				Toast.makeText(actContext, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
