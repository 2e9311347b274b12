/*
 * Lets the user choose a discount for the order in progress: a coupon from a list, a coupon
 * entered by code, or a loyalty-point redemption option. onActivityCreated loads the order and app
 * settings, then starts CouponSyncTask, which fills the coupon list and then starts
 * GetRedemableLoyaltyPointTask. That second task adds header rows above the coupons: either
 * loyalty options or a login prompt. List clicks, the code field's watcher and the loyalty rows
 * all share selectedCouponData, selectedLPResult and lastSelectedPosition, and when
 * allowCouponLoyaltyBoth is false, choosing one kind of discount clears the other. continueClick
 * writes the loyalty choice to the order, applies the coupon and then notifies the host activity,
 * but it refuses while requestInProgress is set.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.LoyaltiPointResult;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BenefitsFragment extends Fragment implements RestoCustomListener {

	/**
	 * Value of currentDialogAction for which onDialogButtonClicked opens the login screen on a
	 * positive answer.
	 */
	private static final int DIALOG_ACTION_login = 1;
	
	View rootView;
	EditText editTxtCouponCode;	
	ListView listViewCoupons;
	/**
	 * The current coupon choice and loyalty choice, where null means none; the click and text
	 * handlers clear the other one when allowCouponLoyaltyBoth is false.
	 */
	CouponData selectedCouponData = null;
	LoyaltiPointResult selectedLPResult = null;
	
	OrderData orderData;
	String currency;
	/**
	 * True only when the app state setting is exactly "Y"; it lets a coupon and a loyalty
	 * redemption be chosen together.
	 */
	boolean allowCouponLoyaltyBoth = false;
	int headerTxtColor;
	Button btnContinue;
	CouponListBaseAdapter adapter;
	/**
	 * Maps each loyalty option row in the header to the points and amount it redeems; the keys are
	 * used to uncheck every row or to find the chosen option.
	 */
	HashMap<CheckedTextView,LPResult> loyaltyPointCheckableMap;
	int themeColor;
	
	Button btnSelectLoyaltyPoint;
	LinearLayout header,couponHeader;
	LinearLayout.LayoutParams layoutParams;
	boolean isLoggedInUser = false;
	/**
	 * Zero means no dialog action is pending.
	 */
	int currentDialogAction = 0;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated without a parent, and its child views are looked up later in
		// onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_benefits, null);
		return rootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AndroidAppUtil.hideKeyboard(getActivity());
		// The order is reloaded from storage by the id of the order in progress, so the discounts
		// below act on the saved order.
		int appOrderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
		orderData = new OrderService(getActivity()).getOrderData(appOrderId,null,-1,false,0);
		currency = RestoAppCache.getAppState(getActivity()).getCurrency();
		headerTxtColor = AppCustomizationUtil.getAppConfigMapValue(getActivity(),"APP_CUST_HEADER_TEXT_COLOR");
		themeColor = AppCustomizationUtil.getAppConfigMapValue(getActivity(),"APP_CUST_THEME_COLOR");
		String loyaltyBothCoupon = RestoAppCache.getAppState(getActivity()).getAllowCouponAndLoyaltyPoint();
		// "Y".equals with a null setting gives false, so a missing setting keeps the two discounts
		// exclusive.
		allowCouponLoyaltyBoth = "Y".equals(loyaltyBothCoupon) ? true : false;
		int userLogInStatus = AndroidAppUtil.getUserLogInStatus(getActivity());
		isLoggedInUser = userLogInStatus == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn ? true : false;

		listViewCoupons = (ListView) rootView.findViewById(R.id.listViewCoupons);
		loyaltyPointCheckableMap = new HashMap<CheckedTextView, LPResult>();

		//Setting Footer
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View footerView = inflater.inflate(R.layout.footer_coupon, null);
		// The footer is added as non-selectable, so it takes no part in the single-choice checks.
		listViewCoupons.addFooterView(footerView,null,false);

		editTxtCouponCode = (EditText) rootView.findViewById(R.id.editTxtCouponCode);
		// The same watcher instance is detached and re-attached around programmatic text changes
		// further down, so it must stay a single field.
		editTxtCouponCode.addTextChangedListener(textWatcher);

		// Clicking the row at lastSelectedPosition deselects it, and clicking any other row
		// selects it. A row whose item is not a CouponData is treated as a LoyaltiPointResult.
		listViewCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Without the "both" setting, any list click first unchecks every loyalty row and
				// drops the loyalty choice.
				if (!allowCouponLoyaltyBoth)
				{
					for (CheckedTextView checkTxtView:loyaltyPointCheckableMap.keySet()){
						if(checkTxtView.isChecked()){
							checkTxtView.setChecked(false);
						}
					}
					selectedLPResult = null;
				}

				// For example, clicking row 3 selects it and sets lastSelectedPosition to 3;
				// clicking row 3 again takes the else branch, unchecks it and resets the position
				// to -1.
				if(lastSelectedPosition != position){

					Object item = parent.getItemAtPosition(position);
					if (item instanceof CouponData){
						selectedCouponData = (CouponData)item;
						selectedLPResult = allowCouponLoyaltyBoth ? selectedLPResult : null;
						lastSelectedPosition = position;
					}else{
						selectedLPResult = (LoyaltiPointResult)item;

						// A loyalty result with a blank success message cannot be redeemed, so the
						// choice is dropped, the row is unchecked and the loyalty info dialog is
						// shown instead.
						if (AndroidAppUtil.isBlank(selectedLPResult.getSuccessMessage())){
							selectedLPResult = null;
							lastSelectedPosition = -1;
							new LoyaltiPointDialog(getActivity()).showDialog(false);
							listViewCoupons.setItemChecked(position, false);
						}else{
							selectedCouponData = allowCouponLoyaltyBoth ? selectedCouponData : null;
							lastSelectedPosition = position;
						}
					}

					// The watcher is detached while the code field is cleared; otherwise
					// onTextChanged would run and wipe the selection that was just made.
					editTxtCouponCode.removeTextChangedListener(textWatcher);
					editTxtCouponCode.setText("");
					editTxtCouponCode.addTextChangedListener(textWatcher);

				}else{
					listViewCoupons.setItemChecked(position, false);
					Object item = parent.getItemAtPosition(position);
					if (item instanceof CouponData){
						selectedCouponData = null;
						selectedLPResult = allowCouponLoyaltyBoth ? selectedLPResult : null;
					}else{
						selectedLPResult = null;
						selectedCouponData = allowCouponLoyaltyBoth ? selectedCouponData : null;
					}
					lastSelectedPosition = -1;
				}
			}
		});

		btnContinue = (Button) rootView.findViewById(R.id.btnContinueOnCoupon);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host receives Action.DETAILS once both the loyalty and coupon discounts have
				// been applied.
				continueClick(Action.DETAILS);
			}
		});

		// The coupon fetch runs when either feature is on, and it chains the loyalty fetch.
		// Otherwise the benefit layout is hidden and requestInProgress is never raised.
		if (FeatureUtil.isLoyaltyPointFeatureEnabled(getActivity()) || FeatureUtil.isCouponFeatureEnabled(getActivity())){
			CouponSyncTask task = new CouponSyncTask(getActivity());
			task.execute();
		} else {
			((TextView)rootView.findViewById(R.id.txtViewNoDiscount)).setText("No Discount Available.");
			rootView.findViewById(R.id.txtViewNoDiscount).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutBenefit).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches coupons in the background, removes free-delivery coupons that don't apply, binds the
	 * adapter, re-checks the coupon already applied to the order and then starts the loyalty task.
	 * On failure couponList stays null, errorMsg is shown as a toast, and the adapter is still
	 * built.
	 */
	public class CouponSyncTask extends RestoCommonTask {
		String errorMsg = null;
		ArrayList<CouponData> couponList = null;

		public CouponSyncTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the fetch and cleared only at the end of
			// GetRedemableLoyaltyPointTask.onPostExecute, so continueClick waits for both tasks to
			// finish.
			requestInProgress = true;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				couponList = new CouponService(appContext).getCouponList_sync(null,"N","N");
			}catch(ApplicationException ae){
				errorMsg = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the fragment has detached, nothing is bound and the loyalty task is not started.
			if(getActivity() == null){
				return;
			}

			if (!AndroidAppUtil.isBlank(errorMsg)){
				Toast.makeText(getActivity(),errorMsg,Toast.LENGTH_LONG).show();
			}
			
			// For example, a home-delivery order ("H") with delivery charges of 0 loses every "FD"
			// coupon, while the same order with charges of 5 keeps them; removal goes through the
			// iterator so the list can change during the loop.
			if (couponList != null && "H".equalsIgnoreCase(orderData.getDeliveryType()) && orderData.getDeliveryCharges() <= 0){
				//Drop FD coupons for home delivery orders without delivery charges.
				Iterator<CouponData> itr = couponList.iterator();
				while(itr.hasNext()){
					CouponData data = itr.next();
					if ("FD".equalsIgnoreCase(data.getCouponType())){
						itr.remove();
					}
				}
			}
			
			adapter = new CouponListBaseAdapter(couponList, getActivity(),true,orderData);
			listViewCoupons.setAdapter(adapter);
			// Single-choice mode makes each setItemChecked replace the previous check.
			listViewCoupons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// A positive applied coupon id means the order already carries a coupon; the first
			// list entry with that id becomes the selection.
			if (orderData.getAppliedCouponId() > 0 && couponList != null){
				int selItemIndex = -1;
				int couponCount = couponList.size();
				for (int i=0;i<couponCount;i++){
					if (orderData.getAppliedCouponId() == couponList.get(i).getCouponId()){
						selectedCouponData = couponList.get(i);
						selItemIndex = i; 
						break;
					}
				}
				
				// The row after the header that GetRedemableLoyaltyPointTask adds is checked; a
				// coupon missing from the list checks none. Any exception from checking the row is
				// ignored so loading continues.
				try{
					if (selItemIndex >= 0)
						listViewCoupons.setItemChecked(selItemIndex + 1, true);
				}catch(Exception e){}
			}

			// This is started only after the adapter is set, because the loyalty task reads
			// adapter.isEmpty() and adds headers to this list.
			new GetRedemableLoyaltyPointTask(getActivity()).execute();
		}

	}
	
	/**
	 * When no coupon is selected but a code is typed, the coupon is fetched by code and applied
	 * without continuing. Otherwise the loyalty choice, or zero, is written to both the stored
	 * order and orderData, the coupon is applied, and the host is called only if the coupon is
	 * valid. The early returns skip hiding the keyboard.
	 */
	public void continueClick(Action action){
		String couponCode = editTxtCouponCode.getText().toString();
		if (selectedCouponData == null && !AndroidAppUtil.isBlank(couponCode))
		{
			ApplyCouponByCodeTask task = new ApplyCouponByCodeTask(getActivity(), couponCode);
			task.execute();

		}else{
			// While the tasks are loading, nothing is written to the order.
			if (requestInProgress){
				Toast.makeText(getActivity(),"Please wait...",Toast.LENGTH_SHORT).show();
				return;
			}

			if (selectedLPResult != null)
			{
				new OrderService(getActivity()).changeLoyaltyDiscAndConsumedPoints4Order(orderData.getAppOrderId(),selectedLPResult.getRedemableDiscount(), selectedLPResult.getRedemablePoints());
				orderData.setLoyaltiAmtApplied(selectedLPResult.getRedemableDiscount());
				orderData.setLoyaltyPointConsumed(selectedLPResult.getRedemablePoints());

			}
			else
			{
				// With no loyalty choice, any earlier redemption is cleared in storage and in
				// memory.
				new OrderService(getActivity()).changeLoyaltyDiscAndConsumedPoints4Order(orderData.getAppOrderId(),0,0);
				orderData.setLoyaltiAmtApplied(0);
				orderData.setLoyaltyPointConsumed(0);
			}

			boolean couponStatus = applyCoupon();
			if (!couponStatus){
				return;
			}

			if (couponStatus){
				callback.onClickOfContinue(action);
			}
		}
		AndroidAppUtil.hideKeyboard(getActivity());
	}
	
	/**
	 * Returns false only when a selected coupon fails validation; in that case the list choice,
	 * the code field and the order's coupon are cleared and the error is shown. With no selection,
	 * any coupon is removed from the order and true is returned.
	 */
	private boolean applyCoupon() {
		if (selectedCouponData != null){
			new CouponService(getActivity()).setCouponData(selectedCouponData);
			String errorMsg = new CouponService(getActivity()).validateCoupon(selectedCouponData,orderData);
			if (errorMsg != null){		
				listViewCoupons.clearChoices();
				// The watcher is attached here, so clearing the field also runs onTextChanged.
				// Without the "both" setting, that resets any loyalty points saved on the order.
				editTxtCouponCode.setText("");
				listViewCoupons.setItemChecked(lastSelectedPosition, false);
				lastSelectedPosition = -1;
				
				new CouponService(getActivity()).applyCoupon(null,orderData);
				// The dialog reports back to onDialogButtonClicked on this fragment.
				CommonAlertDialog dialog = new CommonAlertDialog(this);
				dialog.showDialog(getActivity(), errorMsg, "Ok",null);
				return false;
			}else{
				new CouponService(getActivity()).applyCoupon(selectedCouponData,orderData);
				Toast.makeText(getActivity(),getResources().getString(R.string.msgCouponApplySuccess),Toast.LENGTH_LONG).show();
			}
		}else{
			new CouponService(getActivity()).applyCoupon(null,orderData);
		}
		return true;
	}

	/**
	 * Looks up a coupon by the typed code and the user's phone number. The background step writes
	 * its result straight into selectedCouponData, and onPostExecute applies that coupon through
	 * applyCoupon.
	 */
	public class ApplyCouponByCodeTask extends RestoCommonTask {
		String couponCode = null;
		PersonData personData;
		String errorMsg = null;
		String mobileNumber = null;

		public ApplyCouponByCodeTask(Activity activity, String couponCode) {
			super(activity, true);
			this.couponCode = couponCode;
			// When no person is stored, mobileNumber stays null for the lookup.
			personData = new PersonService(getActivity()).getPersonDetail();
			if (personData != null){
				mobileNumber = new PersonService(activity).getPersonDetail().getPhoneNumber();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				selectedCouponData = new CouponService(appContext).getCoupon4Apply(couponCode,mobileNumber);	
			}catch(ApplicationException ae){
				errorMsg = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When validation fails, applyCoupon has already shown the alert and reset the
			// selection.
			if (selectedCouponData != null){
				boolean couponStatus = applyCoupon();
				if (!couponStatus){
					return;
				}
				if (couponStatus){
					btnContinue.setText("Continue");
				}
			}else{
				// On a service error the coupon is removed from the order, the applied id and
				// discount are zeroed, and the typed code is kept. With no coupon and no error,
				// the field is cleared and the code is reported as invalid.
				if(AppUtil.isNotBlank(errorMsg)){
					new CouponService(getActivity()).applyCoupon(null,orderData);
					orderData.setAppliedCouponId(0);
					orderData.setDiscountAmt(0);					
					CommonAlertDialog dialog = new CommonAlertDialog(BenefitsFragment.this);
					dialog.showDialog(getActivity(), errorMsg, getResources().getString(R.string.lblOk),null);
				}else{
					btnContinue.setText("Continue");
					editTxtCouponCode.setText("");
					CommonAlertDialog dialog = new CommonAlertDialog(BenefitsFragment.this);
					dialog.showDialog(getActivity(), AndroidAppUtil.isBlank(errorMsg) ? "Invalid Coupon Code" : errorMsg, getResources().getString(R.string.lblOk),null);
				}
			}
		}

	}

	//=================================================== DialogOption call Back ===================================================
	
	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClick) {

		// The login screen opens only for a positive answer while the login action is pending;
		// every answer resets the action.
		if(isPositiveBtnClick && currentDialogAction == DIALOG_ACTION_login){
			new PersonService(getActivity()).navigateToUserLoginActivity(false);
		}
		currentDialogAction = 0;
	}
	@Override
	public void onDeliveryOptionSelected(DelAddressData deliveryAdd) {
		
	}
	@Override
	public void onPaymentCompleted(boolean status, String errMsg) {
		
	}
	@Override
	public void onDateTimeSelected(long selectedTime) {
		
	}
	@Override
	public void onPaymentTokenCreated(String dataKey, String paymentGateWay) {
		
	}
	
	@Override
	public void onItemSelected(int itemMasterId, int itemQty,int itemVarId) {
	}
	
	
	/**
	 * The list position of the selected row, or -1 when no row is selected.
	 */
	int lastSelectedPosition = -1;
	/**
	 * Typing a code drops the list selection. Without the "both" setting it also unchecks the
	 * loyalty rows and resets any saved loyalty redemption. afterTextChanged switches the button
	 * label between "Apply" and "Continue", matching the two branches of continueClick.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			listViewCoupons.clearChoices();
			selectedCouponData = null;
			selectedLPResult = allowCouponLoyaltyBoth ? selectedLPResult : null;
			// With both discounts allowed, position 0 is kept and any other position becomes -1;
			// without the setting the result is always -1.
			lastSelectedPosition = allowCouponLoyaltyBoth ? (lastSelectedPosition == 0 ? lastSelectedPosition : -1) : -1;

			if (!allowCouponLoyaltyBoth)
			{
				for (CheckedTextView checkTxtView:loyaltyPointCheckableMap.keySet()){
					if(checkTxtView.isChecked()){
						checkTxtView.setChecked(false);
					}
					selectedLPResult = null;
				}

				// The stored order is rewritten only when points were actually consumed.
				if(orderData.getLoyaltyPointConsumed() > 0){
					new OrderService(getActivity()).changeLoyaltyDiscAndConsumedPoints4Order(orderData.getAppOrderId(), 0, 0);
					orderData.setLoyaltiAmtApplied(0);
					orderData.setLoyaltyPointConsumed(0);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			String textStr = "";

			if (editTxtCouponCode != null){
				textStr = editTxtCouponCode.getText().toString();
			}

			if (AppUtil.isBlank(textStr)){
				btnContinue.setText("Continue");
			}else{
				btnContinue.setText("Apply");
			}
		}
	};


	/**
	 * Fetches the redeemable points for the order total and then builds the header. A logged-in
	 * user with a result gets loyalty option rows, a guest gets a login prompt, and otherwise no
	 * header is added. It also wires the expand/collapse toggle and finally clears
	 * requestInProgress.
	 */
	public class GetRedemableLoyaltyPointTask extends RestoCommonTask {
		String errorMsg = null;
		LoyaltiPointResult loyaltiPointResult;
		
		public GetRedemableLoyaltyPointTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				LoyaltyPointService loyaltyPointService = new LoyaltyPointService(appContext);
				loyaltiPointResult = loyaltyPointService.getRedemableLoyaltyPoints4Order_sync(orderData.getTotalAmount());
			}catch(ApplicationException ae){
				errorMsg = ae.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// For example, with a minimum of 100 points and 60 available, the loyalty header bar
			// is hidden.
			if (loyaltiPointResult == null || loyaltiPointResult.getMinRedeemPoint() > loyaltiPointResult.getAvailablePoints()){
				((LinearLayout)rootView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);
			}

			btnSelectLoyaltyPoint = (Button) rootView.findViewById(R.id.btnSelectLoyaltyPoint);
			// While the loyalty header is shown, a click swaps it for a coupon-title header, but
			// only when coupons exist; the next click restores it. Any Throwable is printed and
			// the header state is left as it was.
			View.OnClickListener btnClickLister = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(isVisibleHeader){
							((ImageView) rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_down_circle);
							listViewCoupons.removeHeaderView(header);
							if(!adapter.isEmpty()){
								couponHeader = new LinearLayout(getActivity());
								couponHeader.addView(CoupanView(), layoutParams);
								listViewCoupons.addHeaderView(couponHeader, loyaltiPointResult, false);
							}
							isVisibleHeader = false;
						}else{
							((ImageView) rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_up_circle);
							if (couponHeader!=null && !adapter.isEmpty()) {
								listViewCoupons.removeHeaderView(couponHeader);
							}
							listViewCoupons.addHeaderView(header, loyaltiPointResult, false);
							isVisibleHeader = true;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

			};
			btnSelectLoyaltyPoint.setOnClickListener(btnClickLister);

			Button btnLoyaltyHelp = (Button) rootView.findViewById(R.id.btnLoyaltyHelp);
			btnLoyaltyHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoyaltiPointDialog loyaltiPointDialog = new LoyaltiPointDialog(getActivity());
					loyaltiPointDialog.showDialog(false);

				}
			});

			Button btnLoyaltyInfo = (Button) rootView.findViewById(R.id.btnLoyaltyInfo);
			btnLoyaltyInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help text comes from the formula description in the fetched result.
					LPDescriptionDialog dialog = new LPDescriptionDialog(getActivity(),loyaltiPointResult.getLpFormulaDescription());
					dialog.showDialog();
				}
			});
			
			((ImageView) rootView.findViewById(R.id.imageViewExpandableList)).setOnClickListener(btnClickLister);
			
			if(getActivity() == null){
				return;
			}

			if (!AndroidAppUtil.isBlank(errorMsg)){
				Toast.makeText(getActivity(),errorMsg,Toast.LENGTH_LONG).show();
			}

			// For a logged-in user, the option rows and the coupon title go into a single
			// non-selectable header above the coupons.
			if (loyaltiPointResult != null && isLoggedInUser)
			{
				if (allowCouponLoyaltyBoth){
					btnSelectLoyaltyPoint.setVisibility(View.VISIBLE);
					view = getLoyaltyPointView();
					listViewCoupons.addHeaderView(view,loyaltiPointResult,false);
				}else{
					btnSelectLoyaltyPoint.setVisibility(View.VISIBLE);
					view = getLoyaltyPointView();
					listViewCoupons.addHeaderView(view,loyaltiPointResult,false);
				}
			}else if(!isLoggedInUser){

				((LinearLayout)rootView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);
				// The shared layoutParams assigned here are reused later when the toggle builds a
				// coupon-title header.
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				couponHeader = new LinearLayout(getActivity());
				couponHeader.setOrientation(LinearLayout.VERTICAL);
				layoutParams.setMargins(0, 0, 0, 2);
				LayoutInflater inflater = getActivity().getLayoutInflater();
				CheckedTextView checkTxtView = (CheckedTextView)inflater.inflate(R.layout.listview_benefit_lp, null);
				// Lifting a finger from the prompt opens login once; returning false leaves the touch
				// to the view's normal handling.
				checkTxtView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e){
						if (e.getAction() == MotionEvent.ACTION_UP) {
							new PersonService(getActivity()).navigateToUserLoginActivity(false);
						}
						return false;
					}
				});
				// A transparent check mark makes the prompt look like plain text rather than a
				// checkable option.
				ColorDrawable checkColor = new ColorDrawable(Color.TRANSPARENT);
				checkTxtView.setCheckMarkDrawable(checkColor);
				checkTxtView.setVisibility(View.VISIBLE);
				Typeface customfont = AndroidAppUtil.getTypeFaceAsset(getActivity(), null);
				checkTxtView.setTypeface(customfont);
				// Html.fromHtml turns the markup into underlined blue link-style text.
				checkTxtView.setText(Html.fromHtml("<u> <font color = \"blue\"> Login/Register </font> </u> and Start collecting loyalty reward point for every order"));
				couponHeader.addView(checkTxtView, layoutParams);
				if (!adapter.isEmpty()){
					couponHeader.addView(CoupanView(), layoutParams);
				}
				listViewCoupons.addHeaderView(couponHeader, loyaltiPointResult, false);	
			} else {
				// INVISIBLE hides the "or" label but keeps its space in the layout.
				rootView.findViewById(R.id.txtViewOr).setVisibility(View.INVISIBLE);
				// No header comes before the coupons, so the applied coupon's row is one up.
				if (selectedCouponData != null && listViewCoupons.getCheckedItemPosition() > 0)
					listViewCoupons.setItemChecked(listViewCoupons.getCheckedItemPosition() - 1, true);
			}
			
			listViewCoupons.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.progressBarCouponList).setVisibility(View.GONE);
			
			// The "only credit card" note appears when the setting equals "Y", ignoring case.
			if ("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getDiscountAllowOnlyCreditCard())){
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.GONE);
			}
			
			// From now on continueClick stops showing the wait toast.
			requestInProgress = false;
		}

		/**
		 * Builds a vertical header with an optional message row followed by one option row for
		 * each step of the minimum, counting down from the redeemable points. For example, with
		 * 200 points, a minimum of 100, a maximum of 5 and a total of 12, it builds a 200-point
		 * row worth 10 and a 100-point row worth 5.
		 */
		public View getLoyaltyPointView() {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 2);
			header = new LinearLayout(getActivity());
			header.setOrientation(LinearLayout.VERTICAL);
			// Without the "both" setting, a tap clears the coupon choice first. It then unchecks
			// the other rows and toggles this one; checking a row copies that row's points and
			// amount into the shared loyaltiPointResult, which becomes selectedLPResult.
			View.OnClickListener checkTxtViewListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(!allowCouponLoyaltyBoth){
						listViewCoupons.clearChoices();
						selectedCouponData = null;
						lastSelectedPosition = -1;
						listViewCoupons.setItemChecked(listViewCoupons.getSelectedItemPosition(), false);
					}

					for (CheckedTextView checkTxtView:loyaltyPointCheckableMap.keySet()){
						if(!checkTxtView.equals(view)){
							checkTxtView.setChecked(false);
						}
					}

					CheckedTextView chkTxtView = (CheckedTextView)view;
					if (chkTxtView.isChecked()){
						chkTxtView.setChecked(false);
						selectedLPResult = null;
					}else{
						chkTxtView.setChecked(true);
						LPResult lpResult = loyaltyPointCheckableMap.get(chkTxtView);
						loyaltiPointResult.setRedemablePoints(lpResult.getLoyaltyPoint());
						loyaltiPointResult.setRedemableDiscount(lpResult.getRedeemableAmount());
						selectedLPResult = loyaltiPointResult;
					}
				}	
			};

			int points = loyaltiPointResult.getRedemablePoints();
			if (loyaltiPointResult.getAvailablePoints() < loyaltiPointResult.getMinRedeemPoint()){
				View errView = getErrorMessageView(true);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				header.addView(errView, parms);
			}
			else if (!loyaltiPointResult.getErrorMessage().equals("")){
				View errView = getErrorMessageView(false);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				header.addView(errView, parms);
				// Setting points to 0 stops the option loop before it starts whenever the minimum
				// is positive.
				points = 0;
			}
			
			while(points >= loyaltiPointResult.getMinRedeemPoint()){
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View view = inflater.inflate(R.layout.listview_benefit_lp, null);
				CheckedTextView checkTxtView = (CheckedTextView)view.findViewById(R.id.checkTxtViewLoyaltyPoint);
				LPResult lpResult = new LPResult();
				// When the option would cover the whole order, the discount is capped. For
				// example, with a total of 8 and a maximum of 5 per 100 points, the 200-point row
				// offers 8 instead of 10, and with both discounts allowed it stores the
				// loyalty-eligible net subtotal as the amount.
				if (orderData.getTotalAmount() <= loyaltiPointResult.getMaxRedeemAmount() * (points/loyaltiPointResult.getMinRedeemPoint())){
					checkTxtView.setText("Get " + currency + AppUtil.formatNumber(orderData.getTotalAmount()) + " discount by redeeming " + points + " Loyalty Points");
					lpResult.setLoyaltyPoint(points);
					float lpAplicableAmt = allowCouponLoyaltyBoth ? orderData.getNetOrderSubTotal4LP() : (orderData.getTotalAmount());
					lpResult.setRedeemableAmount(lpAplicableAmt);
					loyaltyPointCheckableMap.put(checkTxtView, lpResult);
				}
				else{
					checkTxtView.setText("Get " + currency + AppUtil.formatNumber(loyaltiPointResult.getMaxRedeemAmount() * (points/loyaltiPointResult.getMinRedeemPoint())) + " discount by redeeming " + points + " Loyalty Points");
					lpResult.setLoyaltyPoint(points);
					lpResult.setRedeemableAmount(loyaltiPointResult.getMaxRedeemAmount() * (points/loyaltiPointResult.getMinRedeemPoint()));
					loyaltyPointCheckableMap.put(checkTxtView, lpResult);
				}
				
				checkTxtView.setOnClickListener(checkTxtViewListener);
				// Each pass lowers the points by one minimum, so the rows go from the largest
				// redemption to the smallest.
				points -= loyaltiPointResult.getMinRedeemPoint();
				header.addView(checkTxtView,layoutParams);
			}

			// Re-checks the option that matches the loyalty values already saved on the order.
			getExistingSelected(loyaltyPointCheckableMap);
			// Each call returns a fresh coupon-title view, because a view can have only one
			// parent.
			if(!adapter.isEmpty()){
				layoutParams.setMargins(0,2, 0, 2);
				header.addView(CoupanView(),layoutParams);
			}
			return header;
		}

		/**
		 * Reloads orderData from storage. Without the "both" setting, a checked coupon row clears
		 * the loyalty choice; otherwise the row whose points and amount exactly equal the order's
		 * saved values is checked and becomes selectedLPResult. For example, a saved 100 points
		 * and 5 checks the 100-point row worth 5.
		 */
		public void getExistingSelected(HashMap<CheckedTextView,LPResult> loyaltyPointCheckableMap)
		{
			int appOrderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
			orderData = new OrderService(getActivity()).getOrderData(appOrderId,null,-1,false,0);

			if (!allowCouponLoyaltyBoth && listViewCoupons.getCheckedItemCount() > 0){
				selectedLPResult = null;
			}else if (orderData!= null && loyaltyPointCheckableMap.size() > 0){
				for (Map.Entry<CheckedTextView, LPResult> entry:loyaltyPointCheckableMap.entrySet()){
					LPResult lpResult = entry.getValue();
					if (lpResult.getLoyaltyPoint() == orderData.getLoyaltyPointConsumed() && lpResult.getRedeemableAmount() == orderData.getLoyaltiAmtApplied()){
						CheckedTextView chkTxtView = entry.getKey();
						chkTxtView.setChecked(true);
						loyaltiPointResult.setRedemablePoints(orderData.getLoyaltyPointConsumed());
						loyaltiPointResult.setRedemableDiscount(orderData.getLoyaltiAmtApplied());
						selectedLPResult = loyaltiPointResult;
					}
				}
			}
		}

		public View CoupanView() {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_header_coupan, null);
			return view;
		}

		/**
		 * Hides the header bar and returns a message row that opens the loyalty dialog when
		 * tapped. For example, with a minimum of 100 and 60 available, the text reads "Earn 40
		 * points more".
		 */
		public View getErrorMessageView(boolean isMinLimitReached) {
			((LinearLayout)rootView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.listview_benefit_lp, null);
			CheckedTextView checkTxtView = (CheckedTextView)view.findViewById(R.id.checkTxtViewLoyaltyPoint);
			if(isMinLimitReached){
				checkTxtView.setText("Earn " + (loyaltiPointResult.getMinRedeemPoint() - loyaltiPointResult.getAvailablePoints()) + " points more to get " + currency + AppUtil.formatNumber(loyaltiPointResult.getMaxRedeemAmount()) + " discount...");	
			}else{
				checkTxtView.setText(loyaltiPointResult.getErrorMessage());
			}
			
			checkTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoyaltiPointDialog loyaltiPointDialog = new LoyaltiPointDialog(getActivity());
					loyaltiPointDialog.showDialog(false);

				}
			});
			return view;
		}
	}
	
	/**
	 * True from the start of the coupon fetch until the loyalty task finishes.
	 */
	boolean requestInProgress = false;
	/**
	 * True while the loyalty header, rather than the coupon-title header, is in the list.
	 */
	boolean isVisibleHeader = true;
	/**
	 * The loyalty header most recently added for a logged-in user.
	 */
	View view = null;

	OnClickOfContinueListener callback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {			
			// If the host activity does not implement the listener, the exception is printed and
			// callback stays null.
			callback = (OnClickOfContinueListener)activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes orderData with the same lookup that onActivityCreated uses.
	 */
	public void reloadOrderDataObj() {
		int appOrderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
		orderData = new OrderService(getActivity()).getOrderData(appOrderId,null,-1,false,0);
	}
	
	/**
	 * Holds the points and discount amount offered by one loyalty option row.
	 */
	public class LPResult{
		public float getRedeemableAmount() {
			return redeemableAmoout;
		}
		public void setRedeemableAmount(float redeemableAmount) {
			this.redeemableAmoout = redeemableAmount;
		}
		public int getLoyaltyPoint() {
			return loyaltyPoint;
		}
		public void setLoyaltyPoint(int loyaltyPoint) {
			this.loyaltyPoint = loyaltyPoint;
		}
		float redeemableAmoout;
		int loyaltyPoint;
	}
}
