/*
 * Collects or confirms the customer's name, mobile number, e-mail and business name for the order
 * in progress, then hands control to the host through OnClickOfContinueListener. onCreateView
 * picks a layout from the login status, and onActivityCreated loads the current order and fills
 * either the registered or the guest form; both set the shared checkbox, TextInputLayout and
 * personData fields that the validation methods read. The guest Continue button validates and
 * saves the person, then either rechecks an applied coupon with ApplyCouponByCodeTask or goes to
 * the summary. The registered Continue button pushes the merged details with
 * SyncPersonDataToServerAsynkTask, whose success path calls isGiftMeal to pick the next screen.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * All RestoCustomListener callbacks below are left empty; the fragment itself is passed to
 * CommonAlertDialog when a coupon is removed.
 */
public class UserDetailFragment extends Fragment  implements RestoCustomListener{

	private View rootView;
	/**
	 * Assigned in onAttach from the host context; if the host does not implement the interface the
	 * cast exception is caught and printed, and this stays null.
	 */
	OnClickOfContinueListener callback;
	/**
	 * Decided once in onCreateView and then selects the layout, the form setup and the gift-meal
	 * branch.
	 */
	boolean isLoggedInUser ;
	/**
	 * Loaded in onActivityCreated; the permission checkboxes, business name and coupon steps all
	 * dereference it without a null check.
	 */
	OrderData orderData;

	CheckBox checkBoxSMS, checkBoxEmail;
	TextInputLayout textInputLayoutEmailId, textInputLayoutMobileNo,textInputLayoutName;
	EditText editTxtRegUserName, editTxtRegUserEmailId, editTxtRegisterUserMobNo;
	TextView tvOR;
	/**
	 * Shared between form setup and validation; the guest path creates a fresh PersonData if none
	 * was found, the registered path reloads it from PersonService.
	 */
	PersonData personData;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		int status = AndroidAppUtil.getUserLogInStatus(getActivity());
		// Any status other than the logged-in constant gets the guest layout.
		isLoggedInUser = (status == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn) ;
		int layout = isLoggedInUser ? R.layout.include_registered_user_field:R.layout.fragment_guest_user;
		rootView = inflater.inflate(layout, null);
		return rootView;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OrderService orderService = new OrderService(getActivity());
		// Must run before smsEmailChek and the business-name lines below, which read orderData
		// directly.
		orderData = orderService.getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null, -1, false, 0);

		if(isLoggedInUser){
			showRegisterUserDetail();
		}else{
			renderGuestUserLayout();
		}
		// Runs after the form setup because it uses the checkBoxSMS and checkBoxEmail fields
		// assigned there.
		smsEmailChek();
		// business name is only shown for order type "C"
		rootView.findViewById(R.id.textInputLayoutBussName).setVisibility("C".equalsIgnoreCase(orderData.getOrderType()) ?  View.VISIBLE:View.GONE);
		((EditText)rootView.findViewById(R.id.etBussinessName)).setText(!AppUtil.isBlankCheckNullStr(orderData.getBussinessName())?orderData.getBussinessName(): "");
	}

	/**
	 * Binds the registered-user layout, prefills it from the stored person and wires Continue to
	 * validateRegisterUser; personData is dereferenced without a null check.
	 */
	private void showRegisterUserDetail(){

		checkBoxSMS = (CheckBox) rootView.findViewById(R.id.checkBoxSMS);
		checkBoxEmail = (CheckBox) rootView.findViewById(R.id.checkBoxEmail);

		textInputLayoutEmailId =  (TextInputLayout) rootView.findViewById(R.id.textInputLayoutEmailId);
		textInputLayoutMobileNo =  (TextInputLayout)  rootView.findViewById(R.id.textInputLayoutMobileNo);
		textInputLayoutName =  (TextInputLayout)  rootView.findViewById(R.id.textInputLayoutName);

		editTxtRegUserName =  (EditText) rootView.findViewById(R.id.editTxtRegUserName);
		editTxtRegUserEmailId =  (EditText) rootView.findViewById(R.id.editTxtRegUserEmailId);
		editTxtRegisterUserMobNo =  (EditText) rootView.findViewById(R.id.editTxtRegisterUserMobNo);
		PersonService personService = new PersonService(getActivity());
		personData = personService.getPersonDetail();
		editTxtRegisterUserMobNo.setText(personData.getPhoneNumber());
		editTxtRegUserEmailId.setText(personData.getEmailId());
		editTxtRegUserName.setText(personData.getCustomerName());
		// The mobile number is editable only while the stored number is blank, so once a number
		// exists the user cannot change it here.
		editTxtRegisterUserMobNo.setEnabled(AppUtil.isBlankCheckNullStr(personData.getPhoneNumber()));

		rootView.findViewById(R.id.btnRegUserContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateRegisterUser();
			}
		});
		tvOR = (TextView) rootView.findViewById(R.id.tvOR);
	}

	/**
	 * The guest layout uses different view ids, but they are stored in the same TextInputLayout
	 * fields so the shared checks in validateGuestUserInfo can set errors on them. Name and e-mail
	 * are prefilled only when non-blank, while the phone number is always written.
	 */
	private void renderGuestUserLayout(){

		checkBoxSMS = (CheckBox) rootView.findViewById(R.id.checkBoxSMS);
		checkBoxEmail = (CheckBox) rootView.findViewById(R.id.checkBoxEmail);
		textInputLayoutEmailId =  (TextInputLayout) rootView.findViewById(R.id.textInputLayoutGuestEmailId);
		textInputLayoutMobileNo =  (TextInputLayout)  rootView.findViewById(R.id.textInputLayoutRegUserMobNo);
		textInputLayoutName =  (TextInputLayout)  rootView.findViewById(R.id.textInputLayoutName);
		PersonService personService = new PersonService(getActivity());
		personData = personService.getPersonDetail();

		if (personData != null) {
			if (!AndroidAppUtil.isBlank(personData.getCustomerName()))
				((EditText) rootView.findViewById(R.id.editTxtRegUserName)).setText(personData.getCustomerName());
			if (!AndroidAppUtil.isBlank(personData.getEmailId()))
				((EditText) rootView.findViewById(R.id.editTxtGuestEmailId)).setText(personData.getEmailId());
			((EditText) rootView.findViewById(R.id.editTxtRegUserMobNo)).setText(personData.getPhoneNumber());
		}


		rootView.findViewById(R.id.layoutGuestUser).setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.btnLoginOrRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PersonService(getActivity()).navigateToUserLoginActivity(false);
			}
		});

		rootView.findViewById(R.id.btnGuestContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateGuestUserInfo()){

					// The coupon is rechecked only when the order has a positive applied coupon
					// id; the task uses the phone number that validateGuestUserInfo has just
					// stored in normalized form.
					if(orderData != null && orderData.getAppliedCouponId() > 0) {
						new ApplyCouponByCodeTask(getActivity(),
								personData.getPhoneNumber()).execute();
					} else {
						AndroidAppUtil.hideKeyboard(getActivity());
						callback.onClickOfContinue(Action.SUMMARY);
					}
				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure with nothing saved: blank mobile number,
	 * then validatePhoneNumber (a blank result means valid), then the e-mail, which may be empty
	 * but must be valid if given. After that the values go into personData, are persisted, and the
	 * permissions and business name are written to the order.
	 */
	private boolean validateGuestUserInfo(){

		String emailId = ((EditText) rootView.findViewById(R.id.editTxtGuestEmailId)).getText().toString().trim();
		String mobNo = ((EditText) rootView.findViewById(R.id.editTxtRegUserMobNo)).getText().toString().trim();
		String custName = ((EditText) rootView.findViewById(R.id.editTxtRegUserName)).getText().toString().trim();


		String bussinessName = ((EditText) rootView.findViewById(R.id.etBussinessName)).getText().toString().trim();

		if (AndroidAppUtil.isBlank(mobNo)) {
			textInputLayoutMobileNo.setError("Please enter Mobile Number");
			textInputLayoutMobileNo.requestFocus();
			return false;
		} else {
			// An empty string clears an error shown by an earlier attempt.
			textInputLayoutMobileNo.setError("");
			textInputLayoutMobileNo.requestFocus();
		}

		String errorMsg = AndroidAppUtil.validatePhoneNumber(mobNo);
		if (!AndroidAppUtil.isBlank(errorMsg)) {
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!AndroidAppUtil.isBlank(emailId) && !AndroidAppUtil.isvalidEmailAddress(emailId)) {
			textInputLayoutEmailId.setError("Please enter Email ID");
			textInputLayoutEmailId.requestFocus();
			return false;
		} else {
			textInputLayoutEmailId.setError("");
		}


		if (personData == null) {
			personData = new PersonData();
		}
		personData.setEmailId(emailId);
		// The number is stored normalized, which is the value the coupon task and
		// setPersonDataforMediaCoupon receive.
		personData.setPhoneNumber(AndroidAppUtil.normalizePhoneNumber(mobNo));
		personData.setCustomerName(custName);
		if (!isLoggedInUser) {
			// A positive app person id marks an existing record, which is updated; otherwise a new
			// person is created, and a creation failure is only printed while validation still
			// returns true.
			if (personData.getAppPersonId() > 0) {
				new PersonService(getActivity()).updatePersonData(personData);
			} else {
				try {
					new PersonService(getActivity()).createNewPerson(personData, false, false, RestoAppCache.getAppConfig(getActivity()).getGcmAppRegId());
				} catch (ApplicationException e) {
					e.printStackTrace();
				}
			}
		}
		//update personData for coupon usage
		new PersonService(getActivity()).setPersonDataforMediaCoupon(personData.getPhoneNumber(), personData.getEmailId());
		smsEmailPermission();
		new OrderService(getActivity()).updateBussinessName(orderData.getAppOrderId(), bussinessName);
		return true;

	}


	/**
	 * Runs the same three checks as the guest form, then merges the fields into personData.
	 * Because a blank mobile number has already returned false, the mobile branch always sets
	 * isChanged, so every successful validation starts the sync task and reaches isGiftMeal only
	 * through its onPostExecute. Permissions and business name are saved right after the task
	 * starts, without waiting for it.
	 */
	public boolean validateRegisterUser(){

		String name = editTxtRegUserName.getText().toString().trim();
		String emailId = editTxtRegUserEmailId.getText().toString().trim();
		String mobNo = editTxtRegisterUserMobNo.getText().toString().trim();

		String bussinessName = ((EditText) rootView.findViewById(R.id.etBussinessName)).getText().toString().trim();

		if (AndroidAppUtil.isBlank(mobNo)) {
			textInputLayoutMobileNo.setError("Please enter Mobile Number");
			textInputLayoutMobileNo.requestFocus();
			return false;
		} else {
			textInputLayoutMobileNo.setError("");
		}

		String errorMsg = AndroidAppUtil.validatePhoneNumber(mobNo);
		if (!AndroidAppUtil.isBlank(errorMsg)) {
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!AndroidAppUtil.isBlank(emailId) && !AndroidAppUtil.isvalidEmailAddress(emailId)) {
			textInputLayoutEmailId.setError("Please enter Email ID");
			textInputLayoutEmailId.requestFocus();
			return false;
		} else {
			textInputLayoutEmailId.setError("");
		}



		if(personData == null) {
			personData = new PersonService(getActivity()).getPersonDetail();
		}

		boolean isChanged = false;
		// A blank e-mail field clears a stored e-mail rather than keeping it; the name below
		// follows the same rule.
		if(!AndroidAppUtil.isBlank(emailId)){
			personData.setEmailId(emailId);
			isChanged = true;
		}else if(!AndroidAppUtil.isBlank(personData.getEmailId()) && AndroidAppUtil.isBlank(emailId)){
			personData.setEmailId("");
			isChanged = true;
		}

		if(!AndroidAppUtil.isBlank(mobNo)) {
			personData.setPhoneNumber(AndroidAppUtil.normalizePhoneNumber(mobNo));
			isChanged = true;
		}
		if (!AndroidAppUtil.isBlank(name)){
			personData.setCustomerName(name);
			isChanged = true;
		}else if(!AndroidAppUtil.isBlank(personData.getCustomerName()) && AndroidAppUtil.isBlank(name)){
			personData.setCustomerName("");
			isChanged = true;
		}

		if(isChanged){
			new SyncPersonDataToServerAsynkTask(getActivity(), true, personData).execute();
		}else{
			isGiftMeal();
		}
		smsEmailPermission();
		new OrderService(getActivity()).updateBussinessName(orderData.getAppOrderId(), bussinessName);
		return true;
	}

	/**
	 * Converts the two checkboxes to "Y" or "N" flags on the current order.
	 */
	private void smsEmailPermission(){
		String smsPermission = "N", emailPermission = "N";
		if(checkBoxSMS.isChecked())smsPermission = "Y";
		if(checkBoxEmail.isChecked())emailPermission = "Y";
		OrderService orderService = new OrderService(getActivity());
		orderService.updateSmsEmailPermission(orderData.getAppOrderId(), smsPermission, emailPermission);
	}

	/**
	 * A blank or null stored permission counts as consent: the box is unchecked only for a
	 * non-blank value other than "Y", so "n" unchecks it and "" or "y" checks it.
	 */
	private void smsEmailChek(){
		if(!AndroidAppUtil.isBlank(orderData.getSmsPermission()) && !orderData.getSmsPermission().equalsIgnoreCase("Y")){
			checkBoxSMS.setChecked(false);
		} else {
			checkBoxSMS.setChecked(true);
		}
		if(!AndroidAppUtil.isBlank(orderData.getEmailPermission()) && !orderData.getEmailPermission().equalsIgnoreCase("Y")){
			checkBoxEmail.setChecked(false);
		} else {
			checkBoxEmail.setChecked(true);
		}
	}

	/**
	 * GIFTAMEAL is chosen only for a logged-in user with the flag exactly "Y" (case-sensitive,
	 * unlike the permission flags); every other case goes to SUMMARY.
	 */
	private void isGiftMeal(){

		OrderService orderService = new OrderService(getActivity());
		String showGiftAMml = orderService.getGiftAMeal();

		if(!isLoggedInUser || !"Y".equals(showGiftAMml)){
			callback.onClickOfContinue(Action.SUMMARY);
		}else{
			callback.onClickOfContinue(Action.GIFTAMEAL);
		}
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callback = (OnClickOfContinueListener) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateTimeSelected(long selectedDateTmInMs) {

	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData addressData) {

	}

	@Override
	public void onDialogButtonClicked(boolean isPositiveButtonClicked) {

	}

    @Override
    public void onPaymentTokenCreated(String token, String errorMsg) {

    }

    @Override
    public void onPaymentCompleted(boolean isPaymentSucess, String message) {

    }

    @Override
	public void onItemSelected(int pos, int itemId, int actionType) {

	}


	/**
	 * Sends personData through createNewPerson off the UI thread and, on success, continues with
	 * isGiftMeal. On failure it shows the ApplicationException message, or a generic text when
	 * another exception left errorMsg null.
	 */
	public class SyncPersonDataToServerAsynkTask extends RestoCommonTask {
		boolean isSuccess = false;
		PersonData personData;
		String errorMsg = null;
		public SyncPersonDataToServerAsynkTask(Activity activity, boolean showProgress, PersonData personData) {
			super(activity, showProgress);
			this.personData = personData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// getActivity here is the outer fragment's, used to read the registration id from
				// the app config.
				isSuccess = new PersonService(actContext).createNewPerson(personData, true, true, RestoAppCache.getAppConfig(getActivity()).getGcmAppRegId());

			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isSuccess){
				isGiftMeal();
			}else {
				Toast.makeText(actContext, !AndroidAppUtil.isBlank(errorMsg) ? errorMsg:"Error  occured while updating profile", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Revalidates the order's stored coupon code for the given phone number. A failure removes the
	 * coupon from the order and shows a dialog, keeping the user on this screen; success hides the
	 * keyboard and goes to the summary.
	 */
	public class ApplyCouponByCodeTask extends RestoCommonTask {
		String errorMsg = null;
		String couponCode,phoneNumber ;


		CouponData selectedCouponData;


		public ApplyCouponByCodeTask(Activity activity, String phoneNumber) {
			super(activity, true);
			CouponService couponService = new CouponService(getActivity());
			CouponData couponData =  couponService .getCouonData() ;
			// With no stored coupon the code becomes an empty string and is still sent to
			// getCoupon4Apply.
			this.couponCode = couponData != null ? couponData.getCouponCode() : "";
			this.phoneNumber = phoneNumber;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				selectedCouponData = new CouponService(appContext).getCoupon4Apply(couponCode, phoneNumber);

			}catch(ApplicationException e){
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Only an ApplicationException with a non-blank message counts as failure; a blank
			// message is treated as success.
			if (AppUtil.isNotBlank(errorMsg)) {
				// coupon could not be applied: remove it from the order
				CouponService couponService = new CouponService(getActivity());
				couponService.applyCoupon(null, orderData);
				// The applied coupon id and discount are zeroed in the in-memory order as well, so
				// a later Continue skips the coupon check.
				orderData.setAppliedCouponId(0);
				orderData.setDiscountAmt(0);
				new CommonAlertDialog(UserDetailFragment.this).showDialog(getActivity(), ((!AndroidAppUtil.isBlank(errorMsg) ? "" :"") +"Coupon removed."+ errorMsg), getResources().getString(R.string.lblOk), null);

			} else {
				AndroidAppUtil.hideKeyboard(getActivity());
				callback.onClickOfContinue(Action.SUMMARY);
			}

		}
	}
}
