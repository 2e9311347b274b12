package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.restaurant.victorskafe.R;

/**
 * A message with one or two buttons (layout common_alert_dialog). The pressed button goes to the
 * listener's onDialogButtonClicked: true for the positive button, false for the negative one.
 */
public class CommonAlertDialog {

	RestoCustomListener listener;
	/**
	 * Back and a touch outside don't close the dialog: one of its buttons must be pressed.
	 */
	boolean mustAnswer;
	/**
	 * Shows the header with the selected restaurant's name (the app name when none).
	 */
	boolean showTitle;
	/**
	 * Closing the dialog with back counts as the negative button. Otherwise it reports nothing.
	 */
	boolean cancelMeansNo;
	AlertDialog dialog;

	public CommonAlertDialog(RestoCustomListener listener) {
		this(listener, false, true, false);
	}

	public CommonAlertDialog(RestoCustomListener listener, boolean mustAnswer) {
		this(listener, mustAnswer, true, false);
	}

	public CommonAlertDialog(RestoCustomListener listener, boolean mustAnswer, boolean showTitle, boolean cancelMeansNo) {
		this.listener = listener;
		this.mustAnswer = mustAnswer;
		this.showTitle = showTitle;
		this.cancelMeansNo = cancelMeansNo;
	}

	/**
	 * A null negativeBtnText shows the positive button only.
	 */
	public void showDialog(Activity activity, String message, String positiveBtnText, String negativeBtnText) {
		showDialog(activity, null, message, positiveBtnText, negativeBtnText);
	}

	/**
	 * title null: the selected restaurant's name, or the app name.
	 */
	protected void showDialog(Activity activity, String title, String message, String positiveBtnText, String negativeBtnText) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(layout, 0, 0, 0, 0);

		TextView txtViewHeaderTitle = (TextView) layout.findViewById(R.id.txtViewHeaderTitle);
		if (showTitle) {
			if (AndroidAppUtil.isBlank(title)) {
				title = RestoAppCache.getAppState(activity).getSelectedRestoName();
			}
			txtViewHeaderTitle.setText(AndroidAppUtil.isBlank(title) ? activity.getString(R.string.app_name) : title);
			txtViewHeaderTitle.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR"));
			txtViewHeaderTitle.setTextColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR"));
		} else {
			txtViewHeaderTitle.setVisibility(View.GONE);
		}

		setMessage((TextView) layout.findViewById(R.id.txtViewDialogContent), message == null ? "" : message);

		Button btnPositive = (Button) layout.findViewById(R.id.btnPositive);
		btnPositive.setText(AndroidAppUtil.isBlank(positiveBtnText) ? activity.getString(R.string.lblOk) : positiveBtnText);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(true);
			}
		});

		Button btnNegative = (Button) layout.findViewById(R.id.btnNegative);
		if (negativeBtnText == null) {
			btnNegative.setVisibility(View.GONE);
		} else {
			btnNegative.setText(negativeBtnText);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(false);
				}
			});
		}

		dialog.setCancelable(!mustAnswer);
		dialog.setCanceledOnTouchOutside(!mustAnswer);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (cancelMeansNo && listener != null) {
					listener.onDialogButtonClicked(false);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Closes the dialog first, so the listener may open the next one.
	 */
	private void answer(boolean positive) {
		dialog.dismiss();
		if (listener != null) {
			listener.onDialogButtonClicked(positive);
		}
	}

	protected void setMessage(TextView txtViewMessage, String message) {
		txtViewMessage.setText(message);
	}
}
