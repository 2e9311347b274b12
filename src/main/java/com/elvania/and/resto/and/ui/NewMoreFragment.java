/*
 * Builds the "more" tab as a list of seven rows with a label and an icon, and turns a tapped row's
 * position into a screen, a service call, a share chooser or the coupons dialog. The labels and
 * icons go to the adapter as two lists paired by index, and the ListView's item click passes the
 * raw position to onMoreItemClick, so both lists and the ITEM_ constants must stay in the same
 * order. The fragment is also the RestoCustomListener handed to ShowCouponDialogTask; only its
 * dialog-button callback acts, opening the coupons dialog again.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.restaurant.victorskafe.R;

import java.util.Arrays;

/**
 * "More" tab of the menu home: feedback, refer a friend, notifications, the restaurant's hours,
 * calling the restaurant, sharing the app and the user's coupons (CouponDialog, read only: order
 * with one, add one).
 */
public class NewMoreFragment extends Fragment implements RestoCustomListener {

	/**
	 * Row positions in the list built in onActivityCreated: each must equal the index of its label
	 * and icon there, because onMoreItemClick switches on the position alone.
	 */
	private static final int ITEM_Feedback = 0;
	private static final int ITEM_ReferFriend = 1;
	private static final int ITEM_Notifications = 2;
	private static final int ITEM_RestaurantHours = 3;
	private static final int ITEM_CallRestaurant = 4;
	private static final int ITEM_ShareApp = 5;
	private static final int ITEM_Coupons = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_more, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is set here because onCreateView has already returned the inflated layout by
		// the time onActivityCreated runs.
		ListView listViewMore = (ListView) getView().findViewById(R.id.listViewMore);
		// The label-and-icon constructor sets no per-row click listener, so taps reach the
		// ListView's OnItemClickListener below; adding a row means inserting a label and an icon
		// at the same index and adding a matching ITEM_ constant.
		listViewMore.setAdapter(new NewMoreAdapter(getActivity(),
				Arrays.asList(getString(R.string.lblFeedback), getString(R.string.lblReferFriend), getString(R.string.lblNotifications),
						getString(R.string.lblOpeningHours), getString(R.string.lblCallRestaurant), getString(R.string.lblShareApp),
						getString(R.string.lblCoupons)),
				Arrays.asList(R.drawable.rate, R.drawable.user, R.drawable.im_notification, R.drawable.clock, R.drawable.ic_delphone,
						android.R.drawable.ic_menu_share, R.drawable.coupon)));
		listViewMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMoreItemClick(position);
			}
		});
	}

	/**
	 * A position outside 0 to 6 matches no case and does nothing.
	 */
	private void onMoreItemClick(int position) {
		switch (position) {
			// The host activity must be a CommonActionBarActivity here, or the cast throws
			// ClassCastException.
			case ITEM_Feedback:
				((CommonActionBarActivity) getActivity()).navigateToFeedbackActivity(false);
				break;
			case ITEM_ReferFriend:
				startActivity(new Intent(getActivity(), ReferralFriendListActivity.class));
				break;
			case ITEM_Notifications:
				startActivity(new Intent(getActivity(), NewNotificationActivity.class));
				break;
			case ITEM_RestaurantHours:
				new CalenderService(getActivity()).navigateToRestaurantHrsActivity(0, 0, 0, false, null);
				break;
			case ITEM_CallRestaurant:
				new RestaurantService(getActivity()).makeCallToRestaurant(getActivity());
				break;
			case ITEM_ShareApp:
				shareApp();
				break;
			case ITEM_Coupons:
				// This fragment is passed as the listener so that a positive button in the dialog
				// comes back to onDialogButtonClicked.
				new ShowCouponDialogTask(getActivity(), this, false).execute();
				break;
		}
	}

	/**
	 * A coupon added from the coupons dialog (which it closed): the dialog shows again with it.
	 */
	@Override
	public void onDialogButtonClicked(boolean isPositive) {
		// The fragment may be detached by the time the dialog reports back; without the check the
		// task would be given a null activity.
		if (isPositive && getActivity() != null) {
			new ShowCouponDialogTask(getActivity(), this, false).execute();
		}
	}

	/**
	 * The remaining RestoCustomListener callbacks have no use on this tab and are left empty.
	 */
	@Override
	public void onItemSelected(int position, int action, int value) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	}

	@Override
	public void onDateTimeSelected(long selectedTime) {
	}

	@Override
	public void onPaymentCompleted(boolean isSuccess, String message) {
	}

	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {
	}

	private void shareApp() {
		// The share text is the stored share text, or the app name when that is blank, with the
		// share URL added on its own line when set; for example text "Try us" and URL "u" give
		// "Try us\nu", and both blank give just the app name.
		AppState appState = RestoAppCache.getAppState(getActivity());
		String text = AndroidAppUtil.isBlank(appState.getFacebookShareText()) ? getString(R.string.app_name) : appState.getFacebookShareText();
		if (!AndroidAppUtil.isBlank(appState.getFacebookShareURL())) {
			text = text + "\n" + appState.getFacebookShareURL();
		}
		// A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app each
		// time under the share label.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.lblShareApp)));
	}
}
