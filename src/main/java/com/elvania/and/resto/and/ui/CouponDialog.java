/*
 * Shows a coupon popup over an Activity in one of two modes chosen by isEnabled: an apply mode,
 * where the user picks a listed coupon or types a code, and a browse mode, which offers placing an
 * order with a picked coupon, adding a coupon, registering, or opening coupons for all
 * restaurants. showDialog builds the view and routes button clicks to onClick. The shared
 * selectedCouponData is set by list taps, cleared by typing, and filled by ApplyCouponByCodeTask
 * from a code lookup. applyCoupon checks that selection against the in-progress order and reports
 * success to the caller's listener. Confirmation popups answer through onDialogButtonClicked,
 * which reads currentDialogAction to know which question was asked.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class CouponDialog implements View.OnClickListener, RestoCustomListener  {
	
	/**
	 * Values for currentDialogAction that tell onDialogButtonClicked whether the confirmation was
	 * about logging in or about clearing the active order.
	 */
	public static final int DIALOG_ACTION_login = 1;
	public static final int DIALOG_ACTION_ConfirmClearOrder = 2;
	
	/**
	 * Coupon currently chosen. When it is null, Apply falls back to the typed code.
	 */
	CouponData selectedCouponData = null;
	/**
	 * Becomes true once the place-order button has been revealed, so later list taps only change
	 * the selection.
	 */
	boolean isShown = false; 
	boolean isEnabled = false;
	int noOfCoupons = 0;
	
	int themeColor;
	int headerTxtColor;
	
	/**
	 * 0 means no confirmation is pending. onDialogButtonClicked resets it after every answer.
	 */
	int currentDialogAction = 0;

	AlertDialog dialog;
	/**
	 * Assigned only in apply mode. In browse mode it stays null, which is fine because only the
	 * isEnabled branches touch it.
	 */
	EditText editTxtCouponCode;

	Activity activity;
	RestoCustomListener listener;
	ArrayList<CouponData> couponList;
	ListView listViewCoupons;
	
	public CouponDialog(Activity activity, RestoCustomListener listener, ArrayList<CouponData> couponList, boolean isEnabled) {
		this.activity = activity;
		this.listener = listener;
		this.couponList = couponList;
		this.isEnabled = isEnabled;
		// Counted once here, with a null list counted as 0. Later changes to the list do not
		// update it.
		this.noOfCoupons = this.couponList != null ? this.couponList.size() : 0   ;
	}
	
	/**
	 * Must run before any click handling, because it assigns the dialog field that onClick,
	 * applyCoupon and onDialogButtonClicked dismiss.
	 */
	public void showDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		final View layout = inflater.inflate(R.layout.popup_coupon_layout, null);
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(layout, 0, 0, 0, 0);
		headerTxtColor = AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_HEADER_TEXT_COLOR");
		themeColor = AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_THEME_COLOR");
		View view =layout.findViewById(R.id.layoutHeader);
		view.setBackgroundColor(themeColor);
		
		TextView textViewHeader = (TextView)layout.findViewById(R.id.txtViewHeaderTitle);
		// The master app always uses white header text, whatever colour is configured.
		textViewHeader.setTextColor(AndroidAppUtil.isMasterApp() ? Color.WHITE : headerTxtColor);
		textViewHeader.setText((isEnabled ? activity.getResources().getString(R.string.lblApplyCoupon) : activity.getResources().getString(R.string.lblCoupons)));
		listViewCoupons = (ListView)layout.findViewById(R.id.listViewCoupons);
		
		// Passing false and no order puts the adapter in browse layout, so every row is enabled
		// and shows its expiry text.
		CouponListBaseAdapter couponAdapter = new CouponListBaseAdapter(couponList, activity, false, null);
		listViewCoupons.setAdapter(couponAdapter);
		listViewCoupons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		Button appBtn = (Button)layout.findViewById(R.id.btnApplyCoupon);
		appBtn.setBackgroundColor(themeColor);
		appBtn.setTextColor(headerTxtColor);
		
		Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
		btnCancel.setBackgroundColor(themeColor);
		btnCancel.setTextColor(headerTxtColor);
		
		final boolean isLoggedInUser = AndroidAppUtil.getUserLogInStatus(activity) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;
		
		// With an empty coupon list no item listener is installed at all.
		listViewCoupons.setOnItemClickListener(noOfCoupons > 0 ? new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	        	selectedCouponData = (CouponData)parent.getItemAtPosition(position);
				if (isEnabled) {
					// The watcher is detached while the field is cleared; otherwise setText("")
					// would fire onTextChanged and null the coupon just selected on the line
					// above.
					editTxtCouponCode.removeTextChangedListener(textWatcher);
					editTxtCouponCode.setText("");
					editTxtCouponCode.addTextChangedListener(textWatcher);
					((Button)layout.findViewById(R.id.btnApplyCoupon)).setVisibility(View.VISIBLE);
				} else if (!isShown) {
					// Guarded by isShown so the button is styled and wired only on the first tap.
					isShown = true;
					Button btn = ((Button)layout.findViewById(R.id.btnPlaceOrderWithCoupon));
					btn.setVisibility(View.VISIBLE);
					btn.setBackgroundColor(themeColor);
					btn.setTextColor(headerTxtColor);
					btn.setOnClickListener(CouponDialog.this);
				}
	        }
	    } : null);
		
		if (isEnabled)  {
			editTxtCouponCode = (EditText)layout.findViewById(R.id.editTxtCouponCode);
			editTxtCouponCode.addTextChangedListener(textWatcher);
			// The "select a coupon" label appears only when there are coupons to pick from.
			layout.findViewById(R.id.txtViewLblSelectCoupon).setVisibility(noOfCoupons > 0 ? View.VISIBLE : View.GONE);
			appBtn.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			layout.findViewById(R.id.btnQuitPopup).setVisibility(View.GONE);

		} else {
			// Browse mode hides every apply control and offers only the close image button, which
			// dismisses without any other action.
			appBtn.setVisibility(View.GONE);
			layout.findViewById(R.id.cardViewCouponCode).setVisibility(View.GONE);
			layout.findViewById(R.id.txtViewLblSelectCoupon).setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			ImageButton imgBtn = (ImageButton)layout.findViewById(R.id.btnQuitPopup);
			imgBtn.setVisibility(View.VISIBLE);
			imgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// Logged-in users always get the add-coupon button, plus a "not available" note when
			// the list is empty. Guests get a registration button, and only when they have no
			// coupons.
			if (isLoggedInUser) {
				layout.findViewById(R.id.txtCouponNotAvailable).setVisibility(noOfCoupons > 0 ? View.GONE : View.VISIBLE );
				Button btnAddCoupon = (Button)layout.findViewById(R.id.btnAddCoupon);
				btnAddCoupon.setVisibility(View.VISIBLE);
				btnAddCoupon.setBackgroundColor(themeColor);
				btnAddCoupon.setTextColor(headerTxtColor);
				btnAddCoupon.setOnClickListener(this);
				
			} else {
				if (noOfCoupons <= 0) {
					Button btn = (Button)layout.findViewById(R.id.btnRegnSeeCoupon);
					btn.setVisibility(View.VISIBLE);
					btn.setBackgroundColor(themeColor);
					btn.setTextColor(headerTxtColor);
					btn.setOnClickListener(this);
				}
			}
			
			// Only the master app offers the coupons-for-all-restaurants button.
			if (AndroidAppUtil.isMasterApp()) {
				Button btn = (Button)layout.findViewById(R.id.btnCoupon4AllRest);
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundColor(themeColor);
				btn.setTextColor(headerTxtColor);
				btn.setOnClickListener(this);
			}
		}
		
		// The dialog is not shown if the activity is already finishing.
		if (activity.isFinishing()== false)
			dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPlaceOrderWithCoupon: {
				
				// With no order in progress (id <= 0), the coupon is stored as in-progress and the
				// user goes to the menu home. Otherwise the user goes to review that order, with
				// FLAG_ACTIVITY_CLEAR_TOP removing activities above it.
				if (RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess() <= 0) {
					new CouponService(activity).setInProgressCoupon(selectedCouponData, false);
					new OrderService(activity).navigate2MenuHomeActivity();
				} else {
					new CouponService(activity).setInProgressCoupon(selectedCouponData, false);
					Intent nxtIntent = new Intent(activity, ReviewOrderActivity.class);
					nxtIntent.putExtra("appOrderId", RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess());
					nxtIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(nxtIntent);
				}
				dialog.dismiss();
				break;
			}
			case R.id.btnRegnSeeCoupon: {
				new PersonService(activity).navigateToRegisterActivity(false);
				break;
			}
			case R.id.btnAddCoupon: {
				// Login status is checked again at click time rather than using the value captured
				// in showDialog.
				if (AndroidAppUtil.getUserLogInStatus(activity) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn) {
					new AddCouponDialog(activity, listener, dialog).showDialog();
				} else {
					// Records the question so the confirmation callback knows to open the login
					// screen.
					currentDialogAction = DIALOG_ACTION_login;
					CommonAlertDialog dialogPopup = new CommonAlertDialog(this);
					dialogPopup.showDialog(activity, activity.getResources().getString(R.string.msgLoginUser),"Login", "OK");
				}
				break;
			}
			// Precedence: a picked coupon is applied directly. With nothing picked, a non-blank
			// code starts the asynchronous lookup. A blank code goes to applyCoupon, which then
			// shows the "enter a valid code" message.
			case R.id.btnApplyCoupon: {					
				if (selectedCouponData == null) {
					String couponCode = editTxtCouponCode.getText().toString();
					if (!AndroidAppUtil.isBlank(couponCode)) {
						new ApplyCouponByCodeTask(activity, true, couponCode).execute();//applyCoupon - Called from onPostExecute
					} else {
						applyCoupon();
					}
				} else {
					applyCoupon();
				}
				
				break;
			}
			case R.id.btnCancel: {
				dialog.dismiss();
				break;
			}
			case R.id.btnCoupon4AllRest: {
				// An active order must be cleared first, so the user is asked to confirm.
				// Otherwise the popup closes and navigation happens at once.
				if (RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess() > 0) {
					currentDialogAction = DIALOG_ACTION_ConfirmClearOrder;
					CommonAlertDialog dialogPopup = new CommonAlertDialog(this);
					dialogPopup.showDialog(activity,
								"There is currently active order.This will clear current order.Do you want to continue?",
								activity.getResources().getString(R.string.lblYesNo_Yes), activity.getResources().getString(R.string.lblYesNo_NO));
				} else {
					dialog.dismiss();
					new CouponService(activity).navigate2Coupons4MasterApp(true);
				}
				break;
			}
		}
	}
	
	/**
	 * Loads the in-progress order for the selected restaurant and checks, in order: a missing
	 * selection or order, a coupon already applied to it, and a validation error. Only when all
	 * three pass is the coupon applied, the listener told with ACTION_OrderUpdated, and the popup
	 * dismissed. Failures leave the popup open so the user can retry.
	 */
	private void applyCoupon() {
		OrderData currentOrderData = new OrderService(activity).getOrderData(RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess(), null, -1, false, RestoAppCache.getAppState(activity).getSelectedRestoId());
		if (selectedCouponData == null || currentOrderData == null) {
			// The hint mentions selecting a coupon only when the list has coupons.
			new CommonAlertDialog(this).showDialog(activity, noOfCoupons > 0 ? "Please enter the valid coupon code or select the coupon." : "Please enter the valid coupon code.", "OK", null);
		} else if (currentOrderData.getAppliedCouponId() == selectedCouponData.getCouponId()) {
			CommonAlertDialog alertDialog = new CommonAlertDialog(this);
			alertDialog.showDialog(activity, activity.getResources().getString(R.string.msgCouponAlreadyApplied), "OK", null);
		} else {
			// validateCoupon is treated here as returning null on success and a user-facing
			// message otherwise.
			String errorMessage = new CouponService(activity).validateCoupon(selectedCouponData, currentOrderData);
			if (errorMessage != null) {
				// This local dialog shadows the field, so this branch shows only the error.
				CommonAlertDialog dialog = new CommonAlertDialog(this);
				dialog.showDialog(activity, errorMessage, "Ok", null);
			} else {
				new CouponService(activity).applyCoupon(selectedCouponData, currentOrderData);
				CommonAlertDialog alertDialog = new CommonAlertDialog(this);
				alertDialog.showDialog(activity, activity.getResources().getString(R.string.msgCouponApplySuccess), "OK", null);						
				// Position and value 0 are sent with ACTION_OrderUpdated so the caller can refresh
				// the order.
				listener.onItemSelected(0, AndroidAppConstants.ACTION_OrderUpdated, 0);
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onItemSelected(int position, int value, int action) {}

	@Override
	public void onDialogButtonClicked(boolean isConfirmed) {
		if (isConfirmed) {
			switch (currentDialogAction)  {
				case DIALOG_ACTION_login: {
					new PersonService(activity).navigateToUserLoginActivity(false);
					break;
				}
				case DIALOG_ACTION_ConfirmClearOrder: {
					dialog.dismiss();
					// The order is deleted with the current in-progress id before navigating, so
					// the coupons screen starts without it.
					new OrderService(activity).deleteOrderData(0, RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess());
					new CouponService(activity).navigate2Coupons4MasterApp(true);
					break;
				}
			}
		}
		// Reset whether the user confirmed or declined, so a later plain message cannot replay the
		// old action.
		currentDialogAction = 0;
	}
	
	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {}
	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {}
	public void onDateTimeSelected(long targetDateTime) {}
	@Override
	public void onPaymentCompleted(boolean isSuccess, String errorMessage) {}
	
	/**
	 * Created as a field initializer, so it exists before showDialog attaches it. Any edit clears
	 * both the list's checked row and selectedCouponData, so a typed code and a picked coupon
	 * never both count.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			listViewCoupons.clearChoices();
			// Requests a new layout pass after clearing choices so the checked mark disappears.
			listViewCoupons.requestLayout();
			selectedCouponData = null;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Looks up a typed code and writes the result straight into the outer selectedCouponData, then
	 * either applies it or explains the failure in onPostExecute.
	 */
	public class ApplyCouponByCodeTask extends RestoCommonTask {
		
		String couponCode;
		String errorMsg = null;
		public ApplyCouponByCodeTask(Activity appContext, boolean showDialog, String couponCode) {
			super(appContext, showDialog);
			this.couponCode = couponCode;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If getCoupon4Apply throws, the assignment is skipped and selectedCouponData
				// keeps the null it had when the task was started from btnApplyCoupon.
				selectedCouponData = new CouponService(appContext).getCoupon4Apply(couponCode, null);
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (selectedCouponData != null) {
				applyCoupon();
			} else {
				// Shows the exception message when there is one. A lookup that returns null
				// without throwing falls back to "Invalid Coupon Code".
				new CommonAlertDialog(CouponDialog.this).showDialog(CouponDialog.this.activity, (!AndroidAppUtil.isBlank(errorMsg) ? errorMsg : "Invalid Coupon Code"), CouponDialog.this.activity.getResources().getString(R.string.lblOk), null);
			}
		}
	}	
}
