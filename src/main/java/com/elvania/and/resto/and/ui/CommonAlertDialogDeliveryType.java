package com.elvania.and.resto.and.ui;

import android.app.Activity;

import com.elvania.restaurant.victorskafe.R;

/**
 * Asked when the restaurant doesn't deliver to the address: "Change Address" answers
 * onDialogButtonClicked(true) (the address form stays open), the carry-out button answers false
 * (the caller switches the order to carry out).
 */
public class CommonAlertDialogDeliveryType extends CommonAlertDialog {

	public CommonAlertDialogDeliveryType(RestoCustomListener listener) {
		super(listener, true, true, false);
	}

	@Override
	public void showDialog(Activity activity, String title, String message, String carryOutBtnText) {
		showDialog(activity, title, message, activity.getString(R.string.lblChangeAddress), carryOutBtnText);
	}
}
