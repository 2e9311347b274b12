package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.vo.CouponData;

import java.util.ArrayList;

/**
 * Fetches the selected restaurant's coupons usable now and shows them in a CouponDialog: isEnabled
 * to apply one to the order in progress (the cart), otherwise the user's coupons to order with.
 */
public class ShowCouponDialogTask extends RestoCommonTask {

	RestoCustomListener listener;
	boolean isEnabled;
	ArrayList<CouponData> couponList;
	String errorMsg;

	public ShowCouponDialogTask(Activity activity, RestoCustomListener listener, boolean isEnabled) {
		super(activity, true);
		this.listener = listener;
		this.isEnabled = isEnabled;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			couponList = new CouponService(appContext).getCouponList_sync(null, "N", "N");
		} catch (ApplicationException e) {
			errorMsg = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (errorMsg != null) {
			Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
		}
		new CouponDialog(actContext, listener, couponList, isEnabled).showDialog();
	}
}
