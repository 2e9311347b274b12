/*
 * Checks the login id and connectivity before starting ForgotPwdTask. The override of that task
 * closes the screen only when the server reports success.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Asks for the login id and has the server send a new password (ForgotPwdTask); on success the
 * user is back on the login screen.
 */
public class ForgotPasswordActivity extends CommonActionBarActivity {

	EditText editTxtLoginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblForgotPassword));
		editTxtLoginId = (EditText) findViewById(R.id.editTxtLoginId);
	}

	public void onClickOfSendPasswordButton(View view) {
		String loginId = editTxtLoginId.getText().toString().trim();
		// A blank id is flagged on the field itself and no request is sent.
		if (AndroidAppUtil.isBlank(loginId)) {
			editTxtLoginId.setError(getString(R.string.msgEnterLoginId));
			editTxtLoginId.requestFocus();
		} else if (AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())) {
			AndroidAppUtil.hideKeyboard(this);
			new ForgotPwdTask(this, loginId) {
				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					// result is set by the task's background step. On failure the screen stays
					// open so the user can retry, and the task's own toast gives the reason.
					if (result && !isFinishing()) {
						finish();
					}
				}
			}.execute();
		}
	}
}
