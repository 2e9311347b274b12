/*
 * Loads the stored person into three fields, or leaves at once with a toast when nobody is logged
 * in or no person is stored. Saving trims the fields, has them validated and requires a
 * connection. It then copies the values into the same personData object, normalizing the phone
 * number, and hands that object to SaveProfileTask. The task sends it off the main thread and
 * closes the screen only on success.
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
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;

/**
 * The logged-in person's name, e-mail id (the login id) and phone; saved on the server and here.
 */
public class UserProfileActivity extends CommonActionBarActivity {

	EditText editTxtName, editTxtEmailId, editTxtMobileNo;
	/**
	 * Shared by onCreate, the save handler and the task, which all work on this one object.
	 */
	PersonData personData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblMyProfile));

		editTxtName = (EditText) findViewById(R.id.editTxtProfileName);
		editTxtEmailId = (EditText) findViewById(R.id.editTxtProfileEmailId);
		editTxtMobileNo = (EditText) findViewById(R.id.editTxtProfileMobileNo);

		personData = new PersonService(getApplicationContext()).getPersonDetail();
		// The return skips filling the fields, which would fail on a null personData.
		if (!AndroidAppUtil.isUserLoggedIn(getApplicationContext()) || personData == null) {
			Toast.makeText(this, R.string.msgLoginUser, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		editTxtName.setText(personData.getCustomerName());
		editTxtEmailId.setText(personData.getEmailId());
		editTxtMobileNo.setText(personData.getPhoneNumber());
	}

	public void onClickOfSaveProfileButton(View view) {
		String name = editTxtName.getText().toString().trim();
		String emailId = editTxtEmailId.getText().toString().trim();
		String mobileNo = editTxtMobileNo.getText().toString().trim();

		// The check is given the views themselves; the trimmed values read above are used only
		// after it passes.
		if (!isValidPersonDetails(editTxtName, editTxtEmailId, editTxtMobileNo)) {
			return;
		}
		if (!AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())) {
			return;
		}
		AndroidAppUtil.hideKeyboard(this);
		// The object is changed in place before the server answers, so after a failed save it
		// still holds the typed values.
		personData.setCustomerName(name);
		personData.setEmailId(emailId);
		personData.setPhoneNumber(AndroidAppUtil.normalizePhoneNumber(mobileNo));
		new SaveProfileTask(this, personData).execute();
	}

	/**
	 * Sends the profile to the server, then keeps it here; a server error (e.g. an e-mail id
	 * already registered) is shown and the screen stays.
	 */
	class SaveProfileTask extends RestoCommonTask {

		PersonData personData;
		/**
		 * Stays false unless createNewPerson returns true; errorMsg is set only when it throws.
		 */
		boolean result;
		String errorMsg;

		SaveProfileTask(Activity activity, PersonData personData) {
			// Shows the progress dialog; the two-argument constructor makes it cancelable.
			super(activity, true);
			this.personData = personData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sends the GCM registration id from the cached config along with the person.
				result = new PersonService(appContext).createNewPerson(personData, true, true,
						RestoAppCache.getAppConfig(appContext).getGcmAppRegId());
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The superclass dismisses the progress dialog before the result is shown.
			super.onPostExecute(aVoid);
			if (result) {
				Toast.makeText(actContext, R.string.msgProfileUpdated, Toast.LENGTH_LONG).show();
				finish();
			} else {
				// With no error text (createNewPerson returned false without throwing), the
				// generic login message is shown and the screen stays open.
				Toast.makeText(actContext, AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgLoginUser) : errorMsg,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
