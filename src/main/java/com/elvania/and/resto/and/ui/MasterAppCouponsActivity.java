/*
 * onCreate starts CouponListTask, which fetches the coupons from CouponService, keeps them in
 * couponList and hands them to CouponList4MasterAppBaseAdapter, or shows a message instead. A tap
 * picks the coupon at the same position in couponList. onCouponSelected checks login and the
 * coupon's restaurant and asks for confirmation. useCoupon then stores the coupon and either opens
 * the restaurant through SelectRestaurantTask or returns to restaurant selection.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * The coupons of every restaurant (master app). Ordering with one keeps it for the next order
 * (CouponService.setInProgressCoupon) and opens its restaurant's menu; a coupon usable at any
 * restaurant goes back to restaurant selection to pick one. Extra "isFromRestaurantSelection"
 * (CouponService.navigate2Coupons4MasterApp).
 */
public class MasterAppCouponsActivity extends CommonActivity4MasterApp {

	ListView listViewCoupons;
	TextView txtViewMsgNA;
	/**
	 * Set only when the list loads, just before the adapter; rows exist only after that, so a tap
	 * finds it filled.
	 */
	ArrayList<CouponData> couponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_app_coupons);
		setUpToolbar();
		setCustomTitleWithoutRestName(getString(R.string.lblCoupons));

		listViewCoupons = (ListView) findViewById(R.id.listViewCoupons);
		txtViewMsgNA = (TextView) findViewById(R.id.txtViewMsgNA);
		listViewCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCouponSelected(couponList.get(position));
			}
		});
		new CouponListTask(this).execute();
	}

	/**
	 * Asks whether to order with the coupon; a registered-users coupon first needs a login.
	 */
	private void onCouponSelected(final CouponData coupon) {
		// The usage type is compared ignoring case. Without a login the method returns before the
		// coupon is stored or any dialog shows.
		if ("C".equalsIgnoreCase(coupon.getUsageType()) && !AndroidAppUtil.isUserLoggedIn(getApplicationContext())) {
			Toast.makeText(this, R.string.offercopun_msg, Toast.LENGTH_LONG).show();
			new PersonService(this).navigateToUserLoginActivity(true);
			return;
		}
		// A positive master coupon link id marks a coupon for any restaurant, so no restaurant is
		// looked up. Otherwise the restaurant comes from the coupon's resto id and must be known
		// locally.
		final RestaurantDeploymentData deploymentData = coupon.getMasterCouponLinkId() > 0 ? null
				: new RestaurantDeploymentService(this).getRestaurantDeploymentData(coupon.getRestoId());
		// A restaurant-bound coupon whose restaurant is not found stops here with a toast, before
		// any dialog.
		if (coupon.getMasterCouponLinkId() <= 0 && deploymentData == null) {
			Toast.makeText(this, R.string.msgCouponRestaurantNA, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(coupon.getCouponCode())
				.setMessage(deploymentData != null ? getString(R.string.msgOrderWithCouponAt, deploymentData.getRestaurantName())
						: getString(R.string.msgOrderWithCouponAnyRest))
				.setPositiveButton(R.string.lblOrderWithCoupon, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						useCoupon(coupon, deploymentData);
					}
				})
				.setNegativeButton(R.string.lblCancel, null)
				.show();
	}

	/**
	 * Keeps the coupon for the next order and selects its restaurant, as restaurant selection does;
	 * without one (any restaurant) the user picks the restaurant.
	 */
	private void useCoupon(CouponData coupon, RestaurantDeploymentData deploymentData) {
		// The coupon is stored before either path, so it is kept whether the user picks a
		// restaurant or one is opened here.
		new CouponService(this).setInProgressCoupon(coupon, false);
		if (deploymentData == null) {
			navigateToRestaurantSelectionActivity();
			return;
		}
		OrderService orderService = new OrderService(getApplicationContext());
		// These three calls run before SelectRestaurantTask, so it starts from the reset order
		// state.
		orderService.saveOrderInfo(0, 0, "N", true);
		orderService.resetNavigation();
		orderService.setOnlyFirstTime(true);
		new SelectRestaurantTask(this, true, deploymentData, true).execute();
	}

	class CouponListTask extends RestoCommonTask {

		ArrayList<CouponData> list;
		String errorMsg;

		CouponListTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On an ApplicationException, list stays null and errorMsg keeps the message for
				// the screen.
				list = new CouponService(appContext).getCouponList_sync(null, "Y", "Y");
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list == null) {
				// Without a list the screen shows the server message, or the no-coupons text when
				// there is none.
				txtViewMsgNA.setText(AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.lblNoCouponAvailable) : errorMsg);
				txtViewMsgNA.setVisibility(View.VISIBLE);
				return;
			}
			couponList = list;
			txtViewMsgNA.setVisibility(View.GONE);
			listViewCoupons.setAdapter(new CouponList4MasterAppBaseAdapter(list, MasterAppCouponsActivity.this));
		}
	}
}
