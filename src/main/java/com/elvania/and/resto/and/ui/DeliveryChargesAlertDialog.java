package com.elvania.and.resto.and.ui;

import android.app.Activity;

import com.elvania.restaurant.victorskafe.R;

/**
 * Tells what delivery costs (charges, minimum order or the restaurant's delivery note); one
 * button that only closes it.
 */
public class DeliveryChargesAlertDialog extends CommonAlertDialog {

	Activity activity;

	public DeliveryChargesAlertDialog(Activity activity) {
		super(null);
		this.activity = activity;
	}

	public void showDialog(String message, String btnText) {
		showDialog(activity, activity.getString(R.string.lblDeliveryCharges), message, btnText, null);
	}
}
