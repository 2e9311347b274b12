package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;

/**
 * Registers a new person (the e-mail id is the login id), who is then logged in and goes on as
 * after a login. Extra "isFromRestaurantSelection" as for the login screens.
 */
public class RegisterUserActivity extends CommonActionBarActivity {

	EditText editTxtName, editTxtEmailId, editTxtMobileNo, editTxtPwd, editTxtReferralCode;
	boolean isFromRestaurantSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblRegNewUser));
		isFromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", false);

		editTxtName = (EditText) findViewById(R.id.editTxtRegName);
		editTxtEmailId = (EditText) findViewById(R.id.editTxtRegEmailId);
		editTxtMobileNo = (EditText) findViewById(R.id.editTxtRegMobileNo);
		editTxtPwd = (EditText) findViewById(R.id.editTxtRegPwd);
		editTxtReferralCode = (EditText) findViewById(R.id.editTxtRegReferralCode);
	}

	public void onClickOfRegisterButton(View view) {
		String name = editTxtName.getText().toString().trim();
		String emailId = editTxtEmailId.getText().toString().trim();
		String mobileNo = editTxtMobileNo.getText().toString().trim();
		String password = editTxtPwd.getText().toString();
		String referralCode = editTxtReferralCode.getText().toString().trim();

		if (!isValidPersonDetails(editTxtName, editTxtEmailId, editTxtMobileNo)) {
			return;
		}
		if (AndroidAppUtil.isBlank(password)) {
			showError(editTxtPwd, getString(R.string.msgEnterPassword));
			return;
		}
		if (!AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())) {
			return;
		}
		AndroidAppUtil.hideKeyboard(this);
		PersonData personData = new PersonData();
		personData.setCustomerName(name);
		personData.setEmailId(emailId);
		personData.setPhoneNumber(AndroidAppUtil.normalizePhoneNumber(mobileNo));
		personData.setReferralCode(referralCode);
		new RegisterTask(this, personData, password).execute();
	}

	/**
	 * As the login screens after a login: the master app goes back to restaurant selection when
	 * it came from there and no order is in progress; otherwise the menu home opens.
	 */
	private void navigate() {
		if (AndroidAppUtil.isMasterApp() && isFromRestaurantSelection
				&& RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess() <= 0) {
			navigateToRestaurantSelectionActivity();
		} else {
			new OrderService(this).navigate2MenuHomeActivity();
		}
		finish();
	}

	/**
	 * Registers and logs in; a server error (e-mail id taken, wrong referral code) is shown and
	 * the screen stays.
	 */
	class RegisterTask extends RestoCommonTask {

		PersonData personData;
		String password;
		PersonData registered;
		String errorMsg;

		RegisterTask(Activity activity, PersonData personData, String password) {
			super(activity, true);
			this.personData = personData;
			this.password = password;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				registered = new PersonService(appContext).registerUser_sync(personData, password);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (isFinishing()) {
				return;
			}
			if (registered != null) {
				Toast.makeText(actContext, R.string.msgRegisterSuccess, Toast.LENGTH_LONG).show();
				navigate();
			} else {
				Toast.makeText(actContext, AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgErrorOccured) : errorMsg,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
