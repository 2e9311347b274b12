/*
 * A screen lists the friends the logged-in user has referred and lets the user share a referral
 * message. onCreate loads the selected restaurant into restaurantData and starts
 * SyncReferralFriendList. That task's onPostExecute fills the list, then either marks the program
 * as ended or builds the invitation text in showRefFrdTitleMsg. The refer button leads to a login
 * prompt, an ended notice or the share dialog. The app picked in that dialog comes back through
 * onSelectApp4Share, which sends the text from getRefShareMsg and may start
 * AllocateRegBenifitOnShareTask. Every later step reads restaurantData, so it depends on onCreate
 * having run first.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ReferralFriendListResponse;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Of the many listener callbacks implemented, only onDialogButtonClicked and onSelectApp4Share do
 * any work; the rest are empty.
 */
public class ReferralFriendListActivity extends CommonActionBarActivity implements RestoCustomListener
								, RefShareDialogFragment.OnSelectApp4Share{

	/**
	 * This value is stored in currentDialogAction while the login prompt is open; 0 means no
	 * pending action, so a positive click does nothing.
	 */
	private static final int DIALOG_ACTION_login		= 1;
	/**
	 * Set once in onCreate and dereferenced without a null check by the click handler, the share
	 * message, the task result and the title builder.
	 */
	RestaurantData restaurantData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_referralfriend_layout);
		
		findViewById(R.id.parentLayout).setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_BACKGROUND_COLOR"));
		setUpToolbar();
		setCustomTitle4ActionBar("Referral Friend List");
		Button btnReferFriend = (Button)findViewById(R.id.btnReferFriend);

		RestaurantService restaurantService = new RestaurantService(
				getApplicationContext());
		// The restaurant is looked up by the restaurant id selected in RestoAppCache, so this
		// screen always reflects that restaurant.
		restaurantData = restaurantService.getRestaurantData(RestoAppCache
				.getAppState(getApplicationContext()).getSelectedRestoId());

		// The fetch runs off the UI thread with a progress indicator; all view updates wait for
		// onPostExecute.
		new SyncReferralFriendList(ReferralFriendListActivity.this, true).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Asks for login, reports an ended referral program, or opens the share dialog.
	 */
	public void onClickOfReferFriendButton(View view) {
		if (AndroidAppUtil.getUserLogInStatus(getApplicationContext()) != USER_LOGIN_STATUS_LoggedIn)  {
			currentDialogAction  = DIALOG_ACTION_login;
			new CommonAlertDialog(this).showDialog(ReferralFriendListActivity.this,
					getResources().getString(R.string.msgLoginUser),
					getResources().getString(R.string.lblYesNo_Yes),
					getResources().getString(R.string.lblYesNo_NO)
					);
		} else if (restaurantData.getReferralEndDate() > 0 
				&& DateUtil.getCurrentTime(ReferralFriendListActivity.this).getTime() > restaurantData.getReferralEndDate()) {
			// A referral end date of 0 or less means no end. Otherwise the program has ended once
			// the current time is past it: end 1000 and now 1500 means ended. Resetting
			// currentDialogAction to 0 makes the OK tap on this notice a no-op in
			// onDialogButtonClicked.
			currentDialogAction = 0;
			new CommonAlertDialog(
					ReferralFriendListActivity.this).showDialog(
					ReferralFriendListActivity.this,
					"Referral program ended on " +DateUtil.getDateFormatter(ReferralFriendListActivity.this, "dd MMM yyyy").format(new Date(restaurantData.getReferralEndDate())),
							getString(R.string.lblOk), null);
		} else {
			//Let the user pick an app to share the referral message
			RefShareDialogFragment shareDialog = new RefShareDialogFragment();
			// The fragment reports the chosen app back through onSelectApp4Share.
			shareDialog.show(getSupportFragmentManager(), "Refer a Friend");
		}
	}
	
	/**
	 * Fills the restaurant's referral template by chained replace calls, each replacing every
	 * occurrence of its placeholder. The referral code is built from the selected restaurant id
	 * and the logged-in person id. Both benefits read as currency type + formatted amount + "
	 * discount", for example "$" and 5 give "$" + formatNumber(5) + " discount".
	 * <REFERRAL_BENEFIT_EVENT> becomes "registration" only when the benefits code equals "REG";
	 * any other value, null included, gives "first order".
	 */
	public String getRefShareMsg() {
		return restaurantData.getReferralMsg()
				.replace("<APP_NAME>", getString(R.string.app_name))
				.replace("<ANDROID_URL>", restaurantData.getAppMarketURL())
				.replace("<IOS_URL>", restaurantData.getiOsAppURL())
				.replace("<REFERRAL_CODE>", AppUtil.getReferralCode(
						RestoAppCache.getAppState(getApplicationContext())
								.getSelectedRestoId(),
						RestoAppCache.getAppConfig(getApplicationContext())
								.getCurrentLoginPersonId()))
				.replace(
						"<FRIEND_BENEFIT>",
						restaurantData.getCurrencyType() +
						AppUtil.formatNumber(restaurantData
								.getReferralCustFrndDisc()) + " discount")
				.replace(
						"<REFERRAL_BENEFIT_EVENT>",
						"REG".equals(restaurantData
								.getReferralBenefits()) ? "registration"
								: "first order")
				.replace(
						"<REFERRAL_BENEFIT>",
						restaurantData.getCurrencyType() +
						AppUtil.formatNumber(restaurantData
								.getReferralCustDisc()) + " discount")
				.replace(
						"<REFERRAL_ENDDATE>",
						DateUtil.getDateFormatter(ReferralFriendListActivity.this, "dd MMM yyyy")
								.format(new Date(restaurantData
										.getReferralEndDate())));
	}

	/**
	 * This method overridden from interface. The Parent Activity who loads this
	 * view is suppose to impl this method.
	 */
	@Override
	public void onDialogButtonClicked(boolean isPositiveClick) {
		// Acts only on a positive click while the login prompt is pending. Clearing the action
		// afterwards stops a later, unrelated dialog from opening the login screen again.
		if (isPositiveClick && currentDialogAction == DIALOG_ACTION_login) {
			PersonService personService = new PersonService(
					ReferralFriendListActivity.this);
			personService.navigateToUserLoginActivity(false);
			currentDialogAction = 0;
		}
	}

	/**
	 * Empty: this screen has no delivery, date, payment or item selection, so these callbacks are
	 * ignored.
	 */
	@Override
	public void onDeliveryOptionSelected(DelAddressData addressData) {
	}

	@Override
	public void onDateTimeSelected(long forDateTime) {
	}

	@Override
	public void onPaymentTokenCreated(String token,
			String errorMsg) {
	}

	@Override
	public void onPaymentCompleted(boolean success, String paymentResponseJSON) {
	}

	@Override
	public void onItemSelected(int itemId, int childItemId, int quantity) {
	}

	/**
	 * The fields are written in doInBackground and read in onPostExecute, which runs on the UI
	 * thread after the background work.
	 */
	private class SyncReferralFriendList extends RestoCommonTask {

		ArrayList<PersonData> refFriendList = null;
		String error = null;
		/**
		 * It is passed to the service and read afterwards for the customer's loyalty points and
		 * referral coupon.
		 */
		ReferralFriendListResponse friendListResponse = new ReferralFriendListResponse();

		public SyncReferralFriendList(Activity actContext, boolean showProgress) {
			super(actContext, showProgress);
		}

		protected Void doInBackground(Void... args) {
			try {
				PersonService personService = new PersonService(appContext);
				// If ApplicationException is thrown, refFriendList stays null and error keeps the
				// message, so onPostExecute shows a toast and skips the list.
				refFriendList = personService.getReferralFriendList(friendListResponse);
			} catch (ApplicationException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The error toast does not stop the rest of this method; the end-date check and the
			// title message below still run.
			if (!AndroidAppUtil.isBlank(error)) {
				Toast.makeText(actContext, error, Toast.LENGTH_LONG).show();
			}
			if (refFriendList != null) {
				// An empty list leaves the ListView without an adapter or header row.
				if (refFriendList.size() > 0) {
					RefFriendListBaseAdapter adapter = new RefFriendListBaseAdapter(
							refFriendList, actContext, ReferralFriendListActivity.this
								, infoPopupWindow, friendListResponse.getLoyaltyPoints4Customer()
								, restaurantData, friendListResponse.getReferralCouponCustomer());

					ListView listView = (ListView) findViewById(R.id.listViewReferralFriendList);
					View listHeader = getLayoutInflater().inflate(R.layout.listview_referralfriends_layout, null);
					// The header row is added before setAdapter, and the column labels are then
					// set in code.
					listView.addHeaderView(listHeader);
					listView.setAdapter(adapter);
					
					TextView txtViewFriendHeader = (TextView)findViewById(R.id.txtViewCustomerName);
					txtViewFriendHeader.setText("Referred Friend");
					txtViewFriendHeader.setTypeface(null, Typeface.BOLD);
					
					TextView txtViewBenefitHeader = (TextView)findViewById(R.id.txtViewReferralBenifit);
					txtViewBenefitHeader.setText("Benefit");
					txtViewBenefitHeader.setTypeface(null, Typeface.BOLD);
					txtViewBenefitHeader.setTextColor(Color.BLACK);
				} 
			}
			// This runs whatever the fetch returned. An ended program replaces the message and
			// hides the refer button, so the share path cannot be reached.
			if (restaurantData.getReferralEndDate() > 0 
					&& DateUtil.getCurrentTime(ReferralFriendListActivity.this).getTime() > restaurantData.getReferralEndDate()) {
				TextView txtReferralFriendMsg = (TextView) findViewById(R.id.txtReferralFriendMsg);
				txtReferralFriendMsg.setText("Referral program is not available now.");
				findViewById(R.id.btnReferFriend).setVisibility(View.GONE);
			} else {
				showRefFrdTitleMsg(friendListResponse);
			}
		}
	}
	
	/**
	 * Builds the benefit sentence from the benefits type ("L" loyalty points, "D" coupon, "C"
	 * credit) and the event ("REG" or "OFO"). Any other type leaves the sentence empty, and any
	 * other event gets no "when" clause. For example type "C", currency "$", amount 10 and "REG"
	 * give "\n\nRefer a friend and get $" + formatNumber(10) + " credit when your friend register
	 * successfully".
	 */
	private void showRefFrdTitleMsg(ReferralFriendListResponse friendListResponse) {
		CharSequence displayMessage = "";
		String refBenifitMsg = "";
		if ("L".equals(restaurantData.getReferralBenefitsType())) {
			refBenifitMsg = "\n\nRefer a friend and get loyalty points worth "
					+ restaurantData.getCurrencyType() + AppUtil.formatNumber(restaurantData.getReferralCustDisc());
					
			if ("REG".equals(restaurantData.getReferralBenefits())) {
				refBenifitMsg += " when your friend register successfully";
																			
			} else if ("OFO".equals(restaurantData.getReferralBenefits())) {
				refBenifitMsg += " when your friend's first order delivered successfully";
			}
			displayMessage = refBenifitMsg;
		} else if ("D".equals(restaurantData.getReferralBenefitsType())) {
			// The coupon code comes from the fetch response and is bolded over its full length;
			// CharSequence concatenation keeps the span.
			SpannableString couponCodeStr = new SpannableString(friendListResponse.getReferralCouponCustomer());
			couponCodeStr.setSpan(new StyleSpan(Typeface.BOLD), 0, couponCodeStr.length(), 0);
			
			refBenifitMsg = "\n\nRefer a friend and get discount coupon ";
			displayMessage = TextUtils.concat(refBenifitMsg, couponCodeStr);
			if ("REG".equals(restaurantData.getReferralBenefits())) {
				displayMessage = TextUtils.concat(displayMessage, " when your friend register successfully");//Register
			} else if ("OFO".equals(restaurantData.getReferralBenefits())) {
				displayMessage = TextUtils.concat(displayMessage, " when your friend's first order delivered successfully");//OFO
			}
		} else if ("C".equals(restaurantData.getReferralBenefitsType())){
			refBenifitMsg = "\n\nRefer a friend and get "
					+ restaurantData.getCurrencyType() + AppUtil.formatNumber(restaurantData.getReferralCustDisc()) + " credit";

			if ("REG".equals(restaurantData.getReferralBenefits())) {
				refBenifitMsg += " when your friend register successfully";//Register
			} else if ("OFO".equals(restaurantData.getReferralBenefits())) {
				refBenifitMsg += " when your friend's first order delivered successfully";//OFO
			}
			displayMessage = refBenifitMsg;
		}
		
		TextView txtReferralFriendMsg = (TextView) findViewById(R.id.txtReferralFriendMsg);
		
		// Logged-in users see their bold referral code before the benefit sentence; others see a
		// login notice. Both end with ".".
		if (AndroidAppUtil.getUserLogInStatus(getApplicationContext()) == USER_LOGIN_STATUS_LoggedIn) {
			SpannableString textToBeBold = new SpannableString(
					AppUtil.getReferralCode(RestoAppCache
										.getAppState(getApplicationContext())
										.getSelectedRestoId(),
								RestoAppCache.getAppConfig(
										getApplicationContext()).getCurrentLoginPersonId()));
			textToBeBold.setSpan(new StyleSpan(Typeface.BOLD), 0, textToBeBold.length(), 0);

			SpannableString referralCodeLabel = new SpannableString("Your referral code is ");        
			CharSequence messageCharSequence = TextUtils.concat(referralCodeLabel, textToBeBold, displayMessage, ".");
			txtReferralFriendMsg.setText(messageCharSequence);
		} else {
			txtReferralFriendMsg.setText(TextUtils.concat("This feature requires user login.", displayMessage, "."));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // Home and review-order items are hidden on this screen before the superclass prepares
		 // the rest.
		 menu.findItem(R.id.action_home).setVisible(false);			
		 menu.findItem(R.id.action_review_order).setVisible(false);
		 
		 return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSelectApp4Share(ResolveInfo resolveInfo) {
		Intent share = new Intent();
		// Setting the package sends the share straight to the app picked in the dialog instead of
		// showing a system chooser.
		share.setPackage(resolveInfo.activityInfo.packageName);
		share.setAction(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Try out " + getString(R.string.app_name) + " app");
		share.putExtra(Intent.EXTRA_TEXT, getRefShareMsg());
		ReferralFriendListActivity.this.startActivity(share);
		
		// The allocation task runs only when the benefits code in the app state, not in
		// restaurantData, is "SRM"; it runs without a progress indicator after the share activity
		// has been started.
		if ("SRM".equals(RestoAppCache.getAppState(
				getApplicationContext()).getReferralBenefits())) {
			new AllocateRegBenifitOnShareTask(this, false).execute();
		}
	}

	private class AllocateRegBenifitOnShareTask extends RestoCommonTask {

		String error = null;
		/**
		 * Defaults to false, so an ApplicationException in the service leaves it false and
		 * produces the error toast.
		 */
		boolean result;
		
		public AllocateRegBenifitOnShareTask(Activity actContext, boolean showProgress) {
			super(actContext, showProgress);
		}

		protected Void doInBackground(Void... args) {
			try {
				PersonService personService = new PersonService(appContext);
				result = personService.allocateRefBenifitOnShareMsg();
			} catch (ApplicationException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A false result shows the stored error text, which is set only when the service
			// threw; otherwise the general error text.
			if (!this.result) {
				Toast.makeText(actContext, AndroidAppUtil.isBlank(error) ? actContext.getString(R.string.msgErrorOccured) : error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
