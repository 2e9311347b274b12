/*
 * Shows one coupon's code, description and expiry in a dialog with no title bar, and on "Use" runs
 * the checks in useCoupon in a fixed order: login requirement, order in progress, coupon already
 * applied, service validation, then apply. A refused coupon keeps the dialog open, and showError
 * puts the reason inside it so the user can cancel. Each other outcome shows a toast and dismisses
 * the dialog. onCreateView sets couponData and txtViewErrorMsg, and useCoupon reads them later.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

import java.util.Date;

/**
 * One offer of the Offers tab (argument "couponData") with "Use this Coupon": the coupon is
 * checked against the order in progress and applied to it; without an order it is kept for the
 * next one and the menu opens. A coupon for registered users sends a guest to login.
 */
public class UseCouponDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Read from the arguments in onCreateView; the buttons only exist after that, so useCoupon
	 * always sees it set.
	 */
	CouponData couponData;
	TextView txtViewErrorMsg;

	public UseCouponDialogFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getDialog() != null) {
			// The title feature has to be requested before the dialog gets its content;
			// getDialog() is null when the fragment is embedded rather than shown as a dialog.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The fragment must be created with arguments that hold a parcelable under "couponData";
		// otherwise the calls below fail on null.
		couponData = getArguments().getParcelable("couponData");
		View rootView = inflater.inflate(R.layout.dialog_use_coupon, container, false);

		TextView txtViewHeaderTitle = (TextView) rootView.findViewById(R.id.txtViewHeaderTitle);
		txtViewHeaderTitle.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR"));
		txtViewHeaderTitle.setText(couponData.getCouponCode());
		// BG coupons are described without the currency, as in the offer list.
		((TextView) rootView.findViewById(R.id.txtViewCouponDesc)).setText("BG".equalsIgnoreCase(couponData.getCouponType())
				? couponData.getCouponDesc() : couponData.getCouponDesc(RestoAppCache.getAppState(getActivity()).getCurrency()));
		((TextView) rootView.findViewById(R.id.txtViewExpiry)).setText("Valid till "
				+ DateUtil.getDateFormatter(getActivity(), "dd MMM yyyy").format(new Date(couponData.getEndDate())));
		// Hidden until showError fills it.
		txtViewErrorMsg = (TextView) rootView.findViewById(R.id.txtViewErrorMsg);

		rootView.findViewById(R.id.btnUseCoupon).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id decides the action.
		if (v.getId() == R.id.btnCancel) {
			dismiss();
		} else if (v.getId() == R.id.btnUseCoupon) {
			useCoupon();
		}
	}

	private void useCoupon() {
		// This check comes before the order lookup, so a guest never gets a coupon saved or
		// applied.
		if ("C".equalsIgnoreCase(couponData.getUsageType()) && !AndroidAppUtil.isUserLoggedIn(getActivity())) {
			Toast.makeText(getActivity(), R.string.offercopun_msg, Toast.LENGTH_LONG).show();
			new PersonService(getActivity()).navigateToUserLoginActivity(false);
			dismiss();
			return;
		}
		// An id of 0 or less means no order is in progress, and the lookup is skipped.
		int appOrderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
		OrderData orderData = appOrderId > 0 ? new OrderService(getActivity()).getOrderData(appOrderId, null, -1, false, 0) : null;
		CouponService couponService = new CouponService(getActivity());
		// Both "no id" and a lookup that returns null end here: the coupon is kept for the next
		// order.
		if (orderData == null) {
			couponService.setInProgressCoupon(couponData, false);
			Toast.makeText(getActivity(), R.string.msgCouponSaved4NextOrder, Toast.LENGTH_LONG).show();
			new OrderService(getActivity()).navigate2MenuHomeActivity();
			dismiss();
			return;
		}
		// Reapplying the coupon the order already carries is refused before validation runs.
		if (orderData.getAppliedCouponId() == couponData.getCouponId()) {
			showError(getString(R.string.msgCouponAlreadyApplied));
			return;
		}
		// A null or blank message means the coupon passes for this order.
		String errorMsg = couponService.validateCoupon(couponData, orderData);
		if (!AndroidAppUtil.isBlank(errorMsg)) {
			showError(errorMsg);
			return;
		}
		couponService.applyCoupon(couponData, orderData);
		Toast.makeText(getActivity(), R.string.msgCouponApplySuccess, Toast.LENGTH_LONG).show();
		dismiss();
	}

	/**
	 * Does not dismiss; a later error replaces the earlier text.
	 */
	private void showError(String message) {
		txtViewErrorMsg.setText(message);
		txtViewErrorMsg.setVisibility(View.VISIBLE);
	}
}
