/*
 * Builds and shows a new AlertDialog from dialog_lp_description on each showDialog call. The
 * header takes its background and text colors from the app configuration, a null description shows
 * as empty text, and OK dismisses the dialog.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Shows the restaurant's loyalty formula (LoyaltiPointResult.getLpFormulaDescription()).
 */
public class LPDescriptionDialog {

	Activity activity;
	String description;

	public LPDescriptionDialog(Activity activity, String description) {
		this.activity = activity;
		this.description = description;
	}

	public void showDialog() {
		// A finishing activity can no longer host a dialog, so nothing is shown.
		if (activity.isFinishing()) {
			return;
		}
		// Inflated without a parent because the AlertDialog, not the activity, holds this layout.
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_lp_description, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// Zero spacing lets the custom layout fill the dialog.
		dialog.setView(layout, 0, 0, 0, 0);
		TextView txtViewHeaderTitle = (TextView) layout.findViewById(R.id.txtViewHeaderTitle);
		txtViewHeaderTitle.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR"));
		txtViewHeaderTitle.setTextColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR"));
		((TextView) layout.findViewById(R.id.txtViewDescription)).setText(description == null ? "" : description);
		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
