/*
 * showDialog inflates the layout, colours the header from the app configuration and routes both
 * buttons to onClick, so it must run before any click, because onClick uses the views it stores. A
 * tap on Add checks that the code is not blank, then starts AddCouponTask, which does the lookup
 * in the background. The task then reports back through the outer fields dialog, parentDialog,
 * listener and txtViewErrorMsg. On failure the dialog stays open with an error line, so the user
 * can correct the code and try again.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;

/**
 * Adds a coupon code to the logged-in user's account: the server looks the code up for the user
 * (CouponService.getCoupon4Apply). Once found, this dialog and parentDialog (the coupon list, when
 * given) close and the listener gets onDialogButtonClicked(true); Cancel answers false.
 */
public class AddCouponDialog implements View.OnClickListener {

	Activity activity;
	RestoCustomListener listener;
	AlertDialog parentDialog;
	AlertDialog dialog;
	EditText editTxtCouponCode;
	TextView txtViewErrorMsg;

	public AddCouponDialog(Activity activity, RestoCustomListener listener, AlertDialog parentDialog) {
		this.activity = activity;
		this.listener = listener;
		this.parentDialog = parentDialog;
	}

	public void showDialog() {
		// A finishing activity cannot show a window, so nothing is built and the listener is not
		// told.
		if (activity.isFinishing()) {
			return;
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_add_coupon, null);
		dialog = new AlertDialog.Builder(activity).create();
		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		dialog.setView(layout, 0, 0, 0, 0);
		TextView txtViewHeaderTitle = (TextView) layout.findViewById(R.id.txtViewHeaderTitle);
		txtViewHeaderTitle.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR"));
		txtViewHeaderTitle.setTextColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR"));
		editTxtCouponCode = (EditText) layout.findViewById(R.id.editTxtCouponCode);
		txtViewErrorMsg = (TextView) layout.findViewById(R.id.txtViewErrorMsg);
		layout.findViewById(R.id.btnAddCoupon).setOnClickListener(this);
		layout.findViewById(R.id.btnCancel).setOnClickListener(this);
		// The back key does not close it, so the listener hears only from Cancel or a found
		// coupon.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			dialog.dismiss();
			if (listener != null) {
				listener.onDialogButtonClicked(false);
			}
		} else if (v.getId() == R.id.btnAddCoupon) {
			// Trimming first means a code of only spaces counts as blank and surrounding spaces
			// are never sent.
			String couponCode = editTxtCouponCode.getText().toString().trim();
			if (AndroidAppUtil.isBlank(couponCode)) {
				showError(activity.getString(R.string.msgEnterCouponCode));
			} else {
				AndroidAppUtil.hideEditTextKeyboard(activity, editTxtCouponCode);
				// The old error is hidden first so it does not stay on screen while the lookup
				// runs.
				txtViewErrorMsg.setVisibility(View.GONE);
				new AddCouponTask(activity, couponCode).execute();
			}
		}
	}

	private void showError(String message) {
		txtViewErrorMsg.setText(message);
		txtViewErrorMsg.setVisibility(View.VISIBLE);
	}

	public class AddCouponTask extends RestoCommonTask {

		String couponCode;
		CouponData couponData;
		String errorMsg;

		public AddCouponTask(Activity activity, String couponCode) {
			super(activity, true);
			this.couponCode = couponCode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The user's phone number is sent with the code; with no person record, null is
				// sent instead.
				PersonData person = new PersonService(appContext).getPersonDetail();
				couponData = new CouponService(appContext).getCoupon4Apply(couponCode, person != null ? person.getPhoneNumber() : null);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no coupon, an error message from the exception is shown as it is; if it is
			// blank or there was none, the invalid-code text is shown instead.
			if (couponData == null) {
				showError(AndroidAppUtil.isBlank(errorMsg) ? activity.getString(R.string.msgInvalidCouponCode) : errorMsg);
				return;
			}
			dialog.dismiss();
			// Both windows close before the toast and before the listener hears true.
			if (parentDialog != null) {
				parentDialog.dismiss();
			}
			// msgCouponAdded takes the code as its format argument, so the toast names the code
			// that was added.
			Toast.makeText(activity, activity.getString(R.string.msgCouponAdded, couponCode), Toast.LENGTH_LONG).show();
			if (listener != null) {
				listener.onDialogButtonClicked(true);
			}
		}
	}
}
