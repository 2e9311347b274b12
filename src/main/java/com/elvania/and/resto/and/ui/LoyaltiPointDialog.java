/*
 * showDialog only stores the mode and starts LoyaltyPointTask. The task reads the order in
 * progress and asks LoyaltyPointService for the points against its total. When it finishes, it
 * either calls show with the result or opens a CommonAlertDialog with the error. show builds the
 * dialog from dialog_loyalti_point and reveals optional lines through showText, so a line stays
 * hidden unless its value applies.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.LoyaltiPointResult;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * The user's loyalty points as the server counts them (LoyaltyPointService): available points,
 * how points are redeemed, the restaurant's formula and, in the order flow, what the order in
 * progress can redeem.
 */
public class LoyaltiPointDialog {

	Activity activity;
	/**
	 * Kept in a field because show runs later, from the task, and reads it to pick the title and
	 * the order-related text.
	 */
	boolean ownPoints;

	public LoyaltiPointDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * ownPoints true: the user's own balance (profile). False: help in the discounts step, with
	 * the order's redeemable points.
	 */
	public void showDialog(boolean ownPoints) {
		this.ownPoints = ownPoints;
		new LoyaltyPointTask(activity).execute();
	}

	private void show(LoyaltiPointResult result, boolean hasOrder) {
		if (activity.isFinishing()) {
			return;
		}
		String currency = RestoAppCache.getAppState(activity).getCurrency();
		// A missing currency becomes empty text so the amounts don't read "null" before the
		// number.
		if (currency == null) {
			currency = "";
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_loyalti_point, null);
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(layout, 0, 0, 0, 0);

		TextView txtViewHeaderTitle = (TextView) layout.findViewById(R.id.txtViewHeaderTitle);
		txtViewHeaderTitle.setText(ownPoints ? R.string.lblLoyaltiPoint : R.string.lblGuestUserLoyaltiPoint);
		txtViewHeaderTitle.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR"));
		txtViewHeaderTitle.setTextColor(AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR"));

		((TextView) layout.findViewById(R.id.txtViewAvailablePoints)).setText(activity.getString(R.string.msgAvailablePoints, result.getAvailablePoints()));

		if (result.getMinRedeemPoint() > 0) {
			showText(layout, R.id.txtViewRedeemRule, activity.getString(R.string.msgRedeemRule, result.getMinRedeemPoint(),
					currency + AppUtil.formatNumber(result.getMaxRedeemAmount())));
		}

		String redeemText = null;
		// Only one redeem line is shown, chosen in this order. First comes what the current order
		// can redeem (in the discounts step, with an order and redeemable points). Next comes how
		// many points are missing, e.g. a minimum of 100 with 40 available shows 60. Last comes
		// the server's error message, which the profile view never shows.
		if (!ownPoints && hasOrder && result.getRedemablePoints() > 0) {
			redeemText = activity.getString(R.string.msgRedeemable4Order, result.getRedemablePoints(),
					currency + AppUtil.formatNumber(result.getRedemableDiscount()));
		} else if (result.getAvailablePoints() < result.getMinRedeemPoint()) {
			redeemText = activity.getString(R.string.msgEarnMorePoints, result.getMinRedeemPoint() - result.getAvailablePoints());
		} else if (!ownPoints && !AndroidAppUtil.isBlank(result.getErrorMessage())) {
			redeemText = result.getErrorMessage();
		}
		if (redeemText != null) {
			showText(layout, R.id.txtViewRedeemable, redeemText);
		}

		if (!AndroidAppUtil.isBlank(result.getLpFormulaDescription())) {
			showText(layout, R.id.txtViewFormula, result.getLpFormulaDescription());
		}

		layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sets the text and makes the line visible; a line never passed here keeps the visibility the
	 * layout gives it.
	 */
	private void showText(View layout, int id, String text) {
		TextView textView = (TextView) layout.findViewById(id);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the server for the points, against the total of the order in progress (0 without one).
	 */
	public class LoyaltyPointTask extends RestoCommonTask {

		LoyaltiPointResult result;
		boolean hasOrder;
		String errorMsg;

		public LoyaltyPointTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			int appOrderId = RestoAppCache.getAppState(appContext).getCurrentAppOrderIdInProgess();
			// With an order id of 0 or less no order is read, hasOrder is false, and the points
			// are asked against a total of 0.
			OrderData orderData = appOrderId > 0 ? new OrderService(appContext).getOrderData(appOrderId, null, -1, false, 0) : null;
			hasOrder = orderData != null;
			try {
				result = new LoyaltyPointService(appContext).getRedemableLoyaltyPoints4Order_sync(hasOrder ? orderData.getTotalAmount() : 0);
			} catch (ApplicationException e) {
				// result stays null on failure, and onPostExecute uses that to choose the alert
				// over the dialog.
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (result != null) {
				show(result, hasOrder);
			} else {
				new CommonAlertDialog(null).showDialog(actContext,
						AndroidAppUtil.isBlank(errorMsg) ? actContext.getString(R.string.msgErrorOccured) : errorMsg,
						actContext.getString(R.string.lblOk), null);
			}
		}
	}
}
