package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.RestoProgressBar;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Base of the login screens. The subclass sets the layout (editTxtLoginId, editTxtPwd,
 * sign_in_button), handles clicks and dialog answers, and says in navigate() where a logged-in
 * user goes. A failed login shows dialog action 1: Retry (positive) or Forgot password (negative).
 */
public abstract class CommonLoginActivity extends CommonActionBarActivity implements View.OnClickListener, RestoCustomListener {

	protected static final int DIALOG_ACTION_WrongPassword = 1;

	private GoogleApiClient googleApiClient;
	private RestoProgressBar googleProgressBar;

	/**
	 * Where the user goes once logged in.
	 */
	protected abstract void navigate();

	/**
	 * The Google sign-in button answers to this screen's onClick.
	 */
	protected void setSocialAccountButtons() {
		View signInButton = findViewById(R.id.sign_in_button);
		if (signInButton != null) {
			signInButton.setOnClickListener(this);
		}
	}

	/**
	 * Checks that login id and password are entered, then logs in with the server.
	 */
	protected void validateUser() {
		String loginId = ((EditText) findViewById(R.id.editTxtLoginId)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.editTxtPwd)).getText().toString();
		if (AndroidAppUtil.isBlank(loginId)) {
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(this, getString(R.string.msgEnterLoginId), getString(R.string.lblOk), null);
		} else if (AndroidAppUtil.isBlank(password)) {
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(this, getString(R.string.msgEnterPassword), getString(R.string.lblOk), null);
		} else if (AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())) {
			AndroidAppUtil.hideKeyboard(this);
			new LoginTask(this, loginId, password).execute();
		}
	}

	public void navigateToForgotPwd(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		startActivity(intent);
	}

	/**
	 * Connects to Google with the Plus API; the outcome arrives in the listeners below.
	 */
	protected void proceedGoogleLogin() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(googleCallbacks)
					.addOnConnectionFailedListener(googleFailedListener)
					.addApi(Plus.API, Plus.PlusOptions.builder().build())
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.build();
		}
		googleProgressBar = new RestoProgressBar(this);
		googleApiClient.connect();
	}

	private GoogleApiClient.ConnectionCallbacks googleCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {
			// A client with Plus.API connects only with a signed-in Google account, which this
			// app never has; without one there is nobody to log in.
			googleApiClient.disconnect();
			onGoogleSignInFailed();
		}

		@Override
		public void onConnectionSuspended(int cause) {
			googleApiClient.connect();
		}
	};

	private GoogleApiClient.OnConnectionFailedListener googleFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			onGoogleSignInFailed();
		}
	};

	private void onGoogleSignInFailed() {
		if (googleProgressBar != null) {
			googleProgressBar.stop();
			googleProgressBar = null;
		}
		if (!isFinishing()) {
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(this, getString(R.string.msgGoogleSignInFailed), getString(R.string.lblOk), null);
		}
	}

	@Override
	protected void onDestroy() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Logs in with the server, which stores the login; then navigate(). A wrong login shows the
	 * server's message with Retry and Forgot password.
	 */
	class LoginTask extends RestoCommonTask {

		String loginId, password;
		PersonData personData;
		String errorMsg;

		LoginTask(Activity activity, String loginId, String password) {
			super(activity, true);
			this.loginId = loginId;
			this.password = password;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				personData = new PersonService(appContext).loginUser_sync(loginId, password);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			if (personData != null) {
				navigate();
			} else {
				currentDialogAction = DIALOG_ACTION_WrongPassword;
				new CommonAlertDialog(CommonLoginActivity.this).showDialog(CommonLoginActivity.this,
						AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgLoginFailed) : errorMsg,
						getString(R.string.lblRetry), getString(R.string.lblForgotPassword));
			}
		}
	}
}
