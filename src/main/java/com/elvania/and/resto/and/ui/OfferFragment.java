/*
 * Shows the coupons and offers available to the user and routes them into login, adding a coupon,
 * using a coupon or browsing master-app coupons. onActivityCreated reads theme colors, starts
 * CouponSyncTask and wires the floating menu buttons. The task's onPostExecute puts closing deals
 * ahead of the fetched coupons, then either fills the RecyclerView with OfferListBaseAdapter or
 * shows the no-data layout. Every confirm dialog answers through onDialogButtonClicked, and
 * currentDialogAction records which dialog was opened so that callback knows what a positive
 * answer means. Coupon row taps arrive through onUseCouponClicked.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.restaurant.victorskafe.R;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class OfferFragment extends Fragment implements RestoCustomListener,OfferListBaseAdapter.OnUseCouponClickListener{

	View rootView;
	RecyclerView listViewCoupons;
	int appThemeColor,appThemeAlterColor,appHeaderTxtColor;
	public static final int DIALOG_ACTION_login = 1;
	public static final int DIALOG_ACTION_ConfirmClearOrder = 2;
	public static final int DIALOG_ACTION_AddCoupon = 3;
	/**
	 * Holds the dialog that is currently open, as one of the DIALOG_ACTION constants, or 0 when
	 * none is open; it is set just before each dialog is shown and reset after the answer.
	 */
	int currentDialogAction = 0;
	FloatingActionMenu floatingMenuOffers;
	
	public OfferFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offer_layout, container, false);
		// Needed so that onCreateOptionsMenu is called, which is where the review-order item is
		// hidden.
		setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// appThemeColor and appHeaderTxtColor are used later to style the login button in the
		// empty state, so they must be read before the task finishes.
		appThemeColor = AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR");
		appThemeAlterColor = AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR_ALT");
		appHeaderTxtColor =  AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");

		listViewCoupons = (RecyclerView) rootView.findViewById(R.id.listViewCouponList);
        // The results of this load are applied in onPostExecute, which also decides between the
        // list and the no-data layout.
        new CouponSyncTask(getActivity()).execute();
		floatingMenuOffers = (FloatingActionMenu)rootView.findViewById(R.id.floatingMenuOffers);
		floatingMenuOffers.setClosedOnTouchOutside(true);
		// Shared by the add-coupon button and, outside the master app, by the menu button itself;
		// a logged-in user gets the add-coupon dialog, and anyone else gets a login prompt.
		View.OnClickListener addCouponClickListener =new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(AndroidAppUtil.isUserLoggedIn(getActivity())) {
					floatingMenuOffers.close(false);
					currentDialogAction = DIALOG_ACTION_AddCoupon;
					// The dialog gets this fragment as its listener, so a positive answer reaches
					// onDialogButtonClicked with DIALOG_ACTION_AddCoupon.
					new AddCouponDialog(getActivity(), OfferFragment.this,null).showDialog();
				} else {
					currentDialogAction = DIALOG_ACTION_login;
					new CommonAlertDialog(OfferFragment.this).showDialog(getActivity()
							,getResources().getString(R.string.msgLoginUser),"Login","OK");
				}
			}
		};

		rootView.findViewById(R.id.fabAddCoupon).setOnClickListener(addCouponClickListener);

		//If it is master App for the restaurant chain then show button to show coupons from other restaurants
		if(AndroidAppUtil.isMasterApp()) {
			rootView.findViewById(R.id.fabOtherRestCoupons).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long orderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
					//If there is any active order then confirm with user that this would delete current order
					if(orderId > 0) {
						// Nothing is cleared here; only a positive answer in onDialogButtonClicked
						// deletes the order and navigates.
						currentDialogAction = DIALOG_ACTION_ConfirmClearOrder;
						new CommonAlertDialog(OfferFragment.this).showDialog(getActivity()
								,"There is currently active order.This will clear current order.Do you want to continue?"
								,getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));
					} else {
						// With no order in progress (id 0 or less), navigation happens at once
						// without a confirmation.
						floatingMenuOffers.close(false);
						CouponService couponService = new CouponService(getActivity());
						couponService.navigate2Coupons4MasterApp(true);
					}
				}
			});

		} else {
			// Outside the master app both sub-buttons are hidden, and tapping the menu button runs
			// the add-coupon logic directly.
			rootView.findViewById(R.id.fabAddCoupon).setVisibility(View.GONE);
			rootView.findViewById(R.id.fabOtherRestCoupons).setVisibility(View.GONE);
			floatingMenuOffers.setOnMenuButtonClickListener(addCouponClickListener);
		}
    }

    /**
     * Fetches the coupon list in doInBackground and builds either the list or the empty or error
     * state in onPostExecute. The couponList and errorMsg fields carry the result from one step to
     * the next.
     */
    public class CouponSyncTask extends RestoCommonTask {

		View progressBar4Coupon;
		String errorMsg = null;
		ArrayList<CouponData> couponList = null;
        public CouponSyncTask(Activity context) {
            super(context, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
			progressBar4Coupon = rootView.findViewById(R.id.progressBar4Coupon);
       }

        @Override
        protected Void doInBackground(Void... params) {

			try {
				CouponService couponService = new CouponService(appContext);
				// If the fetch fails, couponList stays null and the exception message is kept in
				// errorMsg, which selects the error view rather than the "No Offer Found" view.
				couponList = couponService.getCouponList_sync(null,"N","Y");
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
			// Returns early once the fragment is detached, because the steps below need its
			// activity and views.
			if(OfferFragment.this.getActivity()==null) {
				return;
			}

			progressBar4Coupon.setVisibility(View.GONE);
			MenuItemService menuItemService = new MenuItemService(appContext);
			ArrayList<CouponData> closingDealList = menuItemService.getCouponListClosingDeals();
			if(closingDealList != null && closingDealList.size() > 0) {
				// Closing deals are inserted at index 0 so they come before the fetched coupons; a
				// failed fetch gets a new list so the deals still show.
				couponList = (couponList == null) ? new ArrayList<CouponData>() : couponList;
				couponList.addAll(0, closingDealList);
			}

			// Any non-null list, even an empty one, takes this branch and hides the no-data
			// layout.
			if(couponList!=null) {
                listViewCoupons.setVisibility(View.VISIBLE);
				listViewCoupons.setLayoutManager(new LinearLayoutManager(OfferFragment.this.getActivity()));
				// use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
				listViewCoupons.setHasFixedSize(true);
				OfferListBaseAdapter offerListBaseAdapter = new OfferListBaseAdapter(couponList,OfferFragment.this.getActivity(),OfferFragment.this);
				listViewCoupons.setAdapter(offerListBaseAdapter);
				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
			} else {

				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
				Button btnNALogo = (Button) rootView.findViewById(R.id.btnNALogo);
				if (!AndroidAppUtil.isBlank(errorMsg)) {
					btnNALogo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_black, 0, 0);
					btnNALogo.setText(errorMsg);
					View imgViewRetry = rootView.findViewById(R.id.imgViewRetry);
					imgViewRetry.setVisibility(View.VISIBLE);
					// Retry hides itself and the no-data layout, then starts a fresh task that
					// repeats the whole load.
					imgViewRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							view.setVisibility(View.GONE);
							rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
							new CouponSyncTask(OfferFragment.this.getActivity()).execute();
						}
					});
				} else {
					// Reached when there was no error and no list; users who are not logged in
					// also get a login button in the theme colors.
					btnNALogo.setText("No Offer Found");

					if (!AndroidAppUtil.isUserLoggedIn(OfferFragment.this.getActivity())) {
						TextView tvMsgNA = (TextView) rootView.findViewById(R.id.txtViewMsgNA);
						tvMsgNA.setText("Login into app to get more exciting offers.");
						Button btnLoginRegister = (Button) rootView.findViewById(R.id.btnLoginRegister);
						btnLoginRegister.setBackgroundColor(appThemeColor);
						btnLoginRegister.setTextColor(appHeaderTxtColor);
						btnLoginRegister.setVisibility(View.VISIBLE);

						btnLoginRegister.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								PersonService personService = new PersonService(OfferFragment.this.getActivity());
								personService.navigateToUserLoginActivity(false);
							}
						});
					}
				}
			}
		}
    }

	/**
	 * RestoCustomListener callbacks that this screen does not use are left empty.
	 */
	@Override
	public void onItemSelected(int pos, int groupPos, int childPos) {

	}

	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClicked) {
		// A negative answer only resets currentDialogAction.
		if(isPositiveBtnClicked) {
			switch (currentDialogAction) {
				case DIALOG_ACTION_ConfirmClearOrder:
					floatingMenuOffers.close(false);
					OrderService orderService = new OrderService(getActivity());
					// Deletes the order that is in progress before showing the master-app coupons,
					// matching the warning given in the confirmation dialog.
					orderService.deleteOrderData(0, RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess());
					CouponService couponService = new CouponService(getActivity());
					couponService.navigate2Coupons4MasterApp(true);
					break;

				case DIALOG_ACTION_login:
					floatingMenuOffers.close(false);
					PersonService personService = new PersonService(getActivity());
					personService.navigateToUserLoginActivity(false);
					break;

				case DIALOG_ACTION_AddCoupon:
					// After the add-coupon dialog is confirmed, the coupon list is fetched again
					// by a new task.
					new CouponSyncTask(getActivity()).execute();
					break;
			}
		}
		currentDialogAction = 0;
	}
	@Override
	public void onDateTimeSelected(long systemTime) {

	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData selectedAddress) {

	}

	@Override
	public void onPaymentCompleted(boolean paymentStatus, String failureMsg) {

	}

	@Override
	public void onPaymentTokenCreated(String paymentToken, String authToken) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the review-order action while this screen is showing.
		menu.findItem(R.id.action_review_order).setVisible(false);
	}

	@Override
	public void onUseCouponClicked(CouponData coupon) {
		// Coupons with usage type "C" need a logged-in user. Any other coupon opens
		// UseCouponDialogFragment, which receives the coupon as a Parcelable under "couponData".
		if("C".equalsIgnoreCase(coupon.getUsageType()) && !AndroidAppUtil.isUserLoggedIn(getActivity())) {
			currentDialogAction = DIALOG_ACTION_login;
			CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this);
			commonAlertDialog.showDialog(getActivity(),getString(R.string.offercopun_msg),"Login",getResources().getString(R.string.lblOk));
		} else  {
			floatingMenuOffers.close(false);
			UseCouponDialogFragment useCouponDialog = new UseCouponDialogFragment();
			Bundle args = new Bundle();
			args.putParcelable("couponData", coupon);
			useCouponDialog.setArguments(args);
			useCouponDialog.show(getActivity().getSupportFragmentManager(), "");
		}
	}
}
