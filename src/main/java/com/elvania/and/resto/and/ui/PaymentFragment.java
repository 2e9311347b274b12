/*
 * Runs the checkout payment screen for the order already in progress. It loads the current order,
 * the payment setting for its delivery type, the test-mode flag and the available credit. Feature
 * flags and that setting then decide which options appear: card entry, pay at restaurant, Android
 * Pay, and gift card or credit. Before showing a confirmation dialog, each path stores an action
 * code in currentDialogAction, and onDialogButtonClicked dispatches on that code. Card payment
 * runs through validation, confirmation and PaymentProcessorUtil, and ends in
 * onPaymentTokenCreated. That method either places a new order with ProcessOrderAsynkTask or
 * retries payment on a stored order with OrderRepaymentTask, and both tasks finish on the
 * order-placed screen or a failure alert.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.payment.PaymentException;
import com.elvania.and.resto.payment.PaymentProcessorUtil;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.CreditService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.expandablelayout.ExpandableRelativeLayout;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialogs and helpers created here are given this fragment, so they report back through
 * onDialogButtonClicked, onPaymentTokenCreated, onTextClickListener, onApplyCredit and
 * onGetGiftCardCode.
 */
public class PaymentFragment extends Fragment implements RestoCustomListener, AndroidAppConstants, SpannableListener {

	/**
	 * Codes kept in currentDialogAction that tell onDialogButtonClicked what a Yes or OK answer
	 * continues with; 0 means the answer has no follow-up.
	 */
	private static final int DIALOG_ACTION_placeOrder	   		       = 1;
	private static final int DIALOG_ACTION_NavigateToOrderInfo	       = 2;
	private static final int DIALOG_ACTION_CreditCardNavigate          = 3;
	private static final int DIALOG_ACTION_PayByCreditCard             = 4; 
	private static final int  DIALOG_ACTION_showRestHrs				   = 5; 
	
	PersonData personData = null;
	/**
	 * Payment setting for the order's delivery type, compared against "BOT", "COD" and "ATO"; it
	 * is empty until onActivityCreated loads it.
	 */
	private String paymentConfig = "";
	/**
	 * Credit balance read from OrderService at start and replaced by onApplyCredit; showCredit
	 * applies it only when it is above 0.01.
	 */
	private float availableCredit = 0;
	boolean isLoggedInUser = false;
	
	/**
	 * Host activity cast in onAttach; if the host does not implement OnClickOfContinueListener,
	 * the cast failure is only printed and this stays null.
	 */
	OnClickOfContinueListener callback;
	Action currentAction;
	View rootView;
	boolean useCredit = true;
	boolean isTestMode = false;
	/**
	 * Set by renderPaymentFeature; when true, showPayAtRestaurant preselects pay at restaurant and
	 * showCredit switches to the single Place Order button.
	 */
	boolean isOnlyPayatRest = false;
	/**
	 * Written only by the Android Pay readiness callback, so it is false until that result arrives
	 * and a tap before then does not launch Android Pay.
	 */
	boolean isAndroidPayReady = false;
	
	RadioButton radioCrediCard;
	RadioButton radioOtherOption;
	RadioButton radioGiftCard;
	RadioButton radioPayAtRestaurant;
	CheckBox txtViewOptionPayatRest;
	CheckBox txtViewOptionCreditOrGC;
	CheckBox txtViewOptionAndroidPay;
	/**
	 * Read by the Android Pay readiness callback; while it is true, the Android Pay option is
	 * hidden even when the device reports ready.
	 */
	boolean isApplyCreditInProgress = false;
	/**
	 * Action code for the dialog currently open; every dialog path sets it before showing, and
	 * onDialogButtonClicked resets it to 0 on each answer.
	 */
	private int currentDialogAction = 0;
    /**
     * currentSelectedTime holds the time slot fetched in placeOrder4PayAtRestaurant; a value of
     * zero or less means no slot has been chosen.
     */
    long currentSelectedTime,currentExpDelTime;
    boolean isTimeSelected = false, isAsapFlagOn = false;
	ProgressDialog progressDialog;
	/**
	 * The order being paid. It is loaded once in onActivityCreated and then changed in place
	 * (token, Android Pay flag, convenience charge, customer names, order id) before the tasks
	 * send it to the server.
	 */
	private OrderData orderData;
	private String currencyType;
	private EditText editTxtExpDate;
	/**
	 * Formatted card number from the latest keystroke, produced by getCardNumberFormat in
	 * textWatcherCreditCard.
	 */
	private StringBuilder stringBuilder;
	
	   
	 @Override
	 public void onCreate(@Nullable Bundle savedInstanceState) 
	 {
      super.onCreate(savedInstanceState);
      	  
	 }
	   
	 @Nullable
	 @Override
	 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
	 {
		  rootView = inflater.inflate(R.layout.fragment_payment_form, null);
		 return rootView;
	 }
	 
	 @Override
	  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	   super.onActivityCreated(savedInstanceState);
	   
	   // Most of what follows reads orderData, so it is loaded first, using the order id that the
	   // app cache holds as in progress.
	   orderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null, -1, false,0);
	   currencyType = RestoAppCache.getAppState(getActivity()).getCurrency();
	   isLoggedInUser = AndroidAppUtil.getUserLogInStatus(getActivity()) == USER_LOGIN_STATUS_LoggedIn;
	   // Must run after orderData is loaded, because the setting is chosen by the order's delivery
	   // type.
	   paymentConfig = new OrderService(getActivity()).getPaymentConfigByDelType(orderData.getDeliveryType());
	   isTestMode = "Y".equals(RestoAppCache.getAppState(getActivity()).getTestMode());
	   availableCredit = new OrderService(getActivity()).getAvailableCredits();
	   
	   // All four radios share onCheckedChangeListener, which switches between the card form and
	   // the other payment options.
	   radioCrediCard = (FontRadioButton) rootView.findViewById(R.id.radioCrediCard);
	   radioOtherOption = (FontRadioButton) rootView.findViewById(R.id.radioOtherOption);
	   radioGiftCard = (FontRadioButton) rootView.findViewById(R.id.radioGiftCard);
	   radioPayAtRestaurant = (FontRadioButton) rootView.findViewById(R.id.radioPayAtRestaurant);

		radioCrediCard.setOnCheckedChangeListener(onCheckedChangeListener);
		radioOtherOption.setOnCheckedChangeListener(onCheckedChangeListener);
		radioGiftCard.setOnCheckedChangeListener(onCheckedChangeListener);
		radioPayAtRestaurant.setOnCheckedChangeListener(onCheckedChangeListener);

	    txtViewOptionPayatRest = (CheckBox) rootView.findViewById(R.id.txtViewOptionPayatRest);
	    txtViewOptionPayatRest.setTypeface(AndroidAppUtil.getTypeFaceAsset(getActivity(), null));
	    
	    // Android Pay is wired only when the feature flag is "Y"; otherwise
	    // txtViewOptionAndroidPay stays null, which is why later code null-checks it.
	    if("Y".equals(RestoAppCache.getAppState(getActivity()).getAndroidPayFeature())){
		  	txtViewOptionAndroidPay = (CheckBox) rootView.findViewById(R.id.txtViewOptionAndroidPay);
		    txtViewOptionAndroidPay.setOnClickListener(payOptionClickListener);
		    
			// A Wallet-enabled API client is built only for the readiness query. It uses the
			// production environment when the mode is "PM" and the test environment for any other
			// value.
			GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
						public void onConnected(@Nullable Bundle bundle) {
						}
						public void onConnectionSuspended(int i) {
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
						}
					}).addApi(
							Wallet.API,
							new Wallet.WalletOptions.Builder()
									.setEnvironment("PM".equals(RestoAppCache.getAppState(getActivity()).getAndroidPayMode()) ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
									.setTheme(WalletConstants.THEME_LIGHT).build())
					.build();
			googleApiClient.connect();

		    // The readiness answer arrives on a callback after onActivityCreated has returned. It
		    // disconnects the client and shows the option only when the query succeeded, its value
		    // was true and no credit apply is running; otherwise it hides both the checkbox and
		    // its panel.
		    Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback(
		            new ResultCallback<BooleanResult>() {
		                @Override
		                public void onResult(@NonNull BooleanResult booleanResult) {
		                    googleApiClient.disconnect();
		                    if (booleanResult.getStatus().isSuccess()) { 
		                        isAndroidPayReady = booleanResult.getValue();
		                    } else {
		                        isAndroidPayReady = false;    
		                    }
		                    if(isAndroidPayReady && !isApplyCreditInProgress)
		                    	showAndroidPay();
		                    else{
		                    	txtViewOptionAndroidPay.setVisibility(View.GONE);
		                    	rootView.findViewById(R.id.layoutAndroidPay).setVisibility(View.GONE);
		                    }
		                }
		            }
		    );
	    }
	    
	    // Order matters: renderPaymentFeature sets isOnlyPayatRest, which showPayAtRestaurant and
	    // renderGiftCardOrCredit both read.
	    renderPaymentFeature();
		showPayAtRestaurant();
		renderGiftCardOrCredit();
	
	  }

	 private void showAndroidPay(){
	    	txtViewOptionAndroidPay.setVisibility(View.VISIBLE);
          	rootView.findViewById(R.id.layoutAndroidPay).setVisibility(View.VISIBLE);
	 }
	 
	 /**
	  * Opens the non-cancelable credit dialog with the gift card code (null when opened from the
	  * option) and whether credit is already applied to the order.
	  */
	 private void showApplyCreditDialog(String gcCode){
		  ApplyCreditOrGCDialogFragment applyCreditDialog = new ApplyCreditOrGCDialogFragment();
	      Bundle b = new Bundle();
	      b.putString("gcCode", gcCode);
	      b.putBoolean("creditUsed", orderData.getCreditApplied() > 0);
	      applyCreditDialog.setArguments(b);
		  applyCreditDialog.setCancelable(false);
		  applyCreditDialog.show(getActivity().getSupportFragmentManager(), "Use Credit");
	 }
	 
	 /**
	  * Pay at restaurant is offered only when the setting is "BOT" or "COD". It is hidden again
	  * when credit has been applied and the app allows only card payment with gift cards.
	  */
	 private void showPayAtRestaurant(){
		 if(	("BOT".equals(paymentConfig) || "COD".equals(paymentConfig)))
		{
			if(orderData.getCreditApplied() > 0 && "Y".equals(RestoAppCache.getAppState(getActivity()).getOnlyCCForGiftCard()) ){
				rootView.findViewById(R.id.txtViewOptionPayatRest).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
			}
			else{
				rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.VISIBLE);
			// Inside this branch the setting is "BOT" or "COD", so this becomes true only for
			// "BOT" with the payment gateway enabled.
			boolean isCardPaymentOffered = false;
			if(FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity()) && ("BOT".equals(paymentConfig)
					|| ("ATO".equals(paymentConfig)))){
				isCardPaymentOffered = true;
			}

			// Three layouts follow. With no card option and no forced pay at restaurant, only the
			// pay-at-restaurant radio shows. When pay at restaurant is forced, that radio shows
			// and is checked. When a card is offered, the other-options radio shows and is checked
			// instead.
			if(!isOnlyPayatRest && !isCardPaymentOffered ){
				radioPayAtRestaurant.setVisibility(View.VISIBLE);
				radioOtherOption.setVisibility(View.GONE);
			}
			else if(isOnlyPayatRest){
				radioPayAtRestaurant.setVisibility(View.VISIBLE);
				radioPayAtRestaurant.setChecked(true);
				radioOtherOption.setVisibility(View.GONE);
			}else{
				radioOtherOption.setVisibility(View.VISIBLE);
				radioPayAtRestaurant.setVisibility(View.GONE);
				radioOtherOption.setChecked(true);
			}

		    // The checkbox is looked up again and given the shared option click listener, which
		    // expands the pay-at-restaurant panel when tapped.
		    txtViewOptionPayatRest = (CheckBox) rootView.findViewById(R.id.txtViewOptionPayatRest);
		    txtViewOptionPayatRest.setVisibility(View.VISIBLE);
		    txtViewOptionPayatRest.setTypeface(AndroidAppUtil.getTypeFaceAsset(getActivity(), null));
			txtViewOptionPayatRest.setOnClickListener(payOptionClickListener);

			Button btnPayatRest4Balance = (Button) rootView.findViewById(R.id.btnPayAtRestaurant);
			btnPayatRest4Balance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					placeOrder4PayAtRestaurant();
				}
			});
		}
		}else
		{
			rootView.findViewById(R.id.txtViewOptionPayatRest).setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
		}
	 }
	 
	 /**
	  * Called only when card payment is offered. It prefills name and email from stored person
	  * details and attaches the expiry and card-number formatters. It also labels the pay button
	  * with the current total and creates the progress dialog that startProgress and
	  * finishProgress use.
	  */
	 private void renderPaymentInfo(){
		 
		 PersonService personService= new PersonService(getActivity());
		 PersonData personDetail=personService.getPersonDetail();
		 
		 if (personDetail!=null) {
			 ( (EditText) rootView.findViewById(R.id.editTxtEmailId)).setText(personDetail.getEmailId());

			 if (!AndroidAppUtil.isBlank(personDetail.getCustomerName()))
				( (EditText) rootView.findViewById(R.id.editTxtName)).setText(personDetail.getCustomerName());
		 }
		
		 editTxtExpDate = (EditText) rootView.findViewById(R.id.editTxtExpiryDate);
		 editTxtExpDate.addTextChangedListener(new InputValidator());
		 
		 ( (EditText) rootView.findViewById(R.id.editTxtCardNumber)).addTextChangedListener(textWatcherCreditCard);
		 
		 Button btnPayNow = (Button) rootView.findViewById(R.id.btnPayNow);
		 // The label is built from "Pay ", the currency string and the formatted total bill;
		 // showCredit and the card radio's listener rewrite it the same way when the total
		 // changes.
		 btnPayNow.setText("Pay " + currencyType +AppUtil.formatNumber(orderData.getTotalBill()));
		 btnPayNow.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
	 				saveCreditCard();
			 }
		 });

		 Button btnScanCreditcard = (Button) rootView.findViewById(R.id.btnScanCreditCard);
		 btnScanCreditcard.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The card.io scan requires expiry and CVV, skips postal code and manual entry,
				 // and returns to onActivityResult under ACTIVITY_RequestCode4ScanCard.
				 Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
				 // ask for the cardholder name only when it is not filled in yet
				 scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, AndroidAppUtil.isBlank(((EditText) rootView.findViewById(R.id.editTxtName)).getText().toString()) );

				 scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
				 scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
				 scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
				 scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
				 scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
				 scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
				 scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);

				 scanIntent.putExtra("io.card.payment.capturedCardImage", true); 
				 
				 startActivityForResult(scanIntent, ACTIVITY_RequestCode4ScanCard);
			 }
		 });

		
		 progressDialog  = new ProgressDialog(getActivity());
		 progressDialog.setCanceledOnTouchOutside(false);
		 progressDialog.setMessage(getResources().getString(R.string.requestInProgressString));
	 }
	 /**
	  * Reformats the card number on every change. The watcher removes itself before setText and
	  * re-adds itself after; otherwise setText would call onTextChanged again and recurse. The
	  * cursor is then placed at the end of the formatted text.
	  */
	 TextWatcher textWatcherCreditCard = new TextWatcher() {
 		 public void onTextChanged(CharSequence s, int start, int before,int count) {
 			 	
				stringBuilder = AndroidAppUtil.getCardNumberFormat(s.toString());
 
 				( (EditText) rootView.findViewById(R.id.editTxtCardNumber)).removeTextChangedListener(textWatcherCreditCard);
 				( (EditText) rootView.findViewById(R.id.editTxtCardNumber)).setText(stringBuilder.toString());
 				( (EditText) rootView.findViewById(R.id.editTxtCardNumber)).setSelection(stringBuilder.length());
 				( (EditText) rootView.findViewById(R.id.editTxtCardNumber)).addTextChangedListener(textWatcherCreditCard);
		
 			}
		
 			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
 				{}
		
	 		 public void afterTextChanged(Editable s) {}
	 	 };

	/**
	 * Builds the confirmation text: restaurant name, address lines, the phone number in
	 * parentheses, then a closing line. The dialogs that show it pass this fragment as listener,
	 * and onTextClickListener dials a number.
	 */
	private String getProceedOrderMsg(){

		// Live orders use the normal closing line; in test mode the master app gets its own test
		// wording and other apps get the plain test wording.
		int msgSuffix =	!isTestMode ? R.string.msgProceedOrder :
				AndroidAppUtil.isMasterApp() ? R.string.msgProceedTestOrder4MasterApp : R.string.msgProceedTestOrder;

		RestaurantService restoManager = new RestaurantService(getActivity());
		RestaurantData restaurantData = restoManager.getRestaurantData(orderData.getRestaurantId());

		return "You are placing order with -         \n\n"
				+restaurantData.getRestoName()+",\n"
				+restaurantData.getAddress1line()+",\n"
				+restaurantData.getAddress1()+", "+restaurantData.getState()+", "+restaurantData.getZipCode()+",\n"
				+" Phone No:("+restaurantData.getPhoneNo()+")\n\n"+getResources().getString(msgSuffix);
	}
	 
	 /**
	  * When showPlaceOrder is true, the payment options are hidden and one Place Order button
	  * places the order as pay at restaurant. When it is false, that button is hidden and its
	  * listener removed, the normal options come back, and showPayAtRestaurant runs again to
	  * restore the pay-at-restaurant layout.
	  */
	 private void showPaybyCreditButton(boolean showPlaceOrder){
		 if(showPlaceOrder){
			 Button  btnPayByCredit = ( Button) rootView.findViewById(R.id.btnPayByCredit);
			 btnPayByCredit.setText("Place Order");
			 btnPayByCredit.setVisibility(View.VISIBLE);
			 
			 btnPayByCredit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							placeOrder4PayAtRestaurant();
					}
			  });
			 
			 rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.INVISIBLE);
			 rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.GONE);
			 rootView.findViewById(R.id.layoutHeaderPayOptions).setVisibility(View.GONE);
			
			rootView.findViewById(R.id.layoutPriceDetails).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutOrderDetails).setVisibility(View.VISIBLE);

			
		 }
		 else{
			    
			    View btnPayByCredit = rootView.findViewById(R.id.btnPayByCredit);
			    btnPayByCredit.setOnClickListener(null);
			    btnPayByCredit.setVisibility(View.GONE);
			    
			    rootView.findViewById(R.id.layoutPriceDetails).setVisibility(View.VISIBLE);
			    rootView.findViewById(R.id.layoutOrderDetails).setVisibility(View.VISIBLE);
			    rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.GONE);
			    rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.VISIBLE);
				 rootView.findViewById(R.id.layoutHeaderPayOptions).setVisibility(View.VISIBLE);
				 
				 showPayAtRestaurant();
		 }
	 }
	 
	 /**
	  * Applies credit only when the balance exceeds 0.01: the full balance while useCredit is set,
	  * or 0 to take it off. The applied amount and new total are then read back from orderData for
	  * the credit row, the pay button and the total label. A balance of 0.005 hides the credit row
	  * and leaves the order untouched.
	  */
	 private void showCredit(){
		 
		 
       	if(Float.compare(availableCredit, 0.01f) > 0 ){
       		if(useCredit){
       			new CreditService(getActivity()).applyCredits(orderData, availableCredit);
          		rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
    			((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("-"+currencyType+AppUtil.formatNumber(orderData.getCreditApplied()));
          		
       		}else{
       			new CreditService(getActivity()).applyCredits(orderData, 0);
       			
       			rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
    			((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("");
       		}
       		((Button) rootView.findViewById(R.id.btnPayNow)).setText("Pay " + currencyType +AppUtil.formatNumber(orderData.getTotalBill()));
       	}else{
			rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
       	}
       	
       	((TextView)rootView.findViewById(R.id.txtViewTotalBillAmount)).setText(currencyType+AppUtil.formatNumber(orderData.getTotalBill()));
       	
       	// A bill under 0.01 (for example 0.00 once credit covers everything) or forced pay at
       	// restaurant leads to the single Place Order button.
       	boolean showPlaceOrder = ( Float.compare(orderData.getTotalBill(), 0.01f) < 0 || isOnlyPayatRest);
		showPaybyCreditButton(showPlaceOrder);
		
	 }
	  
	 
	 /**
	  * Shows the dialog created in renderPaymentInfo.
	  */
	 private void startProgress(){
		  progressDialog.show();
	 }
	  
	 private void finishProgress(){
		  progressDialog.dismiss();
	 } 
	 
	 /**
	  * Single handler for all confirmation dialogs; what a positive answer does depends on the
	  * code stored before the dialog opened, and every branch resets that code to 0.
	  */
	 @Override
	 public void onDialogButtonClicked(boolean isPositive) {
	 
			if(isPositive){
				switch(currentDialogAction){
					case DIALOG_ACTION_placeOrder : 
								// The order was confirmed, so it is sent to the server, with any
								// token or Android Pay flag already set on orderData.
								new ProcessOrderAsynkTask(getActivity(),true).execute();
						        currentDialogAction = 0;
								break;
					case DIALOG_ACTION_NavigateToOrderInfo: 
								currentDialogAction = 0;
								// Clears an order id stored by an earlier attempt before going
								// back to the menu.
								resetOrder();
								new OrderService(getActivity()).navigate2MenuHomeActivity();
								break;
								
					case DIALOG_ACTION_CreditCardNavigate:
						         // Switches the screen to card entry: the other option checkboxes
						         // are unchecked, the card panel is expanded and the
						         // pay-at-restaurant and Android Pay panels are collapsed.
						         currentDialogAction = 0;
								 
						        if (txtViewOptionPayatRest != null)
						        	txtViewOptionPayatRest.setChecked(false);
	 							if (txtViewOptionAndroidPay != null)
					   				txtViewOptionAndroidPay.setChecked(false);
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayment)).setExpanded(true);
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);

						         break;
				    case DIALOG_ACTION_PayByCreditCard:
						         currentDialogAction = 0;
						         // The card details were validated by saveCreditCard before this
						         // dialog, and payByCreditCard now reads them again to start the
						         // charge.
						         payByCreditCard();
				        	 break;
					case DIALOG_ACTION_showRestHrs:   
								currentDialogAction = 0;
								new CalenderService(getActivity()).navigateToRestaurantHrsActivity(0, 0, 0, false, null);
								break;
				}
				
			}else{
				// Declining the order confirmation drops the token and Android Pay flag, so a
				// later attempt does not reuse them.
				if(currentDialogAction == DIALOG_ACTION_placeOrder){
					currentDialogAction = 0;
					orderData.setToken(null);
		 			orderData.setIsAndroidPayPayment(null);
				}
				else
					currentDialogAction = 0;
			}
	 	
	  }
	  

	 /**
	  * Required by the listener interfaces; this screen ignores delivery, item, date and
	  * payment-completed events.
	  */
	 @Override
     public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	 
     }

	 @Override
	 public void onItemSelected(int which, int position, int type) {

	 }
	 
	  @Override
	  public void onDateTimeSelected(long timeAsLong) {
	 
	  }

	  @Override
	  public void onPaymentCompleted(boolean isSuccess, String msg) {

	  }
	 
	 /**
	  * Clears any order id stored by a failed attempt before passing the action to the host
	  * activity.
	  */
	 public void continueClick(Action action){
			resetOrder();
			callback.onClickOfContinue(action);
 
	 }
	
	/**
	 * Called after PaymentProcessorUtil.initiateTransaction. On an error string it shows the error
	 * and re-enables the buttons. Otherwise a token with order id <= 0 places a new order, after a
	 * confirmation in test mode. A token with order id > 0 means the order already exists from a
	 * failed payment, so only repayment runs. A null token without an error only closes the
	 * progress dialog.
	 */
	@Override
	public void onPaymentTokenCreated(String token, String error) {
		
		if(!AndroidAppUtil.isBlank(error)){
			currentDialogAction= 0;
			new CommonAlertDialog(this).showDialog(getActivity(), error, getResources().getString(R.string.lblOk), null);
			finishProgress();
			setButtonEnabled4ProcessOrder(true);
		 	return;
		}
		
		finishProgress(); 
		
		if(token != null && orderData.getOrderId() <= 0){
			orderData.setToken(token);
			if(!isTestMode)	
				new ProcessOrderAsynkTask(getActivity(),true).execute();
			else{
				currentDialogAction = DIALOG_ACTION_placeOrder;
				new CommonAlertDialog(this).showDialog(getActivity(), getResources().getString(R.string.msgProceedTestOrder), getResources().getString(R.string.lblYesNo_Yes),
												getResources().getString(R.string.lblYesNo_NO));
				}
		 }
		else if(token != null && orderData.getOrderId() > 0)
		{
			orderData.setToken(token);
			new OrderRepaymentTask(getActivity(),true,true).execute();
		}
	}
	
	
	/**
	 * Checks run in order: the discount restriction, credit or gift-a-meal, the time slot, and the
	 * amount limit. Each failing check shows a dialog and returns; only passing them all leads to
	 * the order confirmation.
	 */
	private void	 placeOrder4PayAtRestaurant(){
		
		// A loyalty, credit or coupon discount on a nonzero bill blocks this path when the app
		// restricts discounts to card payment.
		if(orderData.getTotalBill()>0 && (orderData.getLoyaltiAmtApplied()> 0 || orderData.getCreditApplied()>0 || orderData.getAppliedCouponId()>0)  ){

			if(RestoAppCache.getAppState(getActivity()).getDiscountAllowOnlyCreditCard().equalsIgnoreCase("Y")) {
				currentDialogAction = 0;
				AndroidAppUtil.showBottomSheetDialog(PaymentFragment.this, getActivity(), "Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard), getResources().getString(R.string.lblOk), null, R.drawable.coupon);
				return;
			}
		}
		// Because && binds tighter than ||, this fires when the total is positive with a negative
		// credit applied, or whenever the gift-a-meal flag is "Y", whatever the amounts. A Yes
		// then routes to the card form.
		if(orderData.getTotalAmount()> 0 && orderData.getCreditApplied()<0 || "Y".equals(new OrderService(getActivity()).getGiftAMeal())  ){
			currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
			AndroidAppUtil.showBottomSheetDialog(PaymentFragment.this, getActivity(),  "Remove Coupon/Loyalty point",getString(R.string.lblDiscountAllowOnlyCreditCard), getResources().getString(R.string.lblOk),null, R.drawable.coupon);
			new CommonAlertDialog(this,true).showDialog(getActivity(), getResources().getString(R.string.lblGiftAMealForce), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			
			return;
		}

		// A slot of zero or less means no time was chosen, so the order cannot be placed yet.
		currentSelectedTime = new OrderService(getActivity()).getSelectTimeSloat();
		if(currentSelectedTime<=0) {

			AndroidAppUtil.showBottomSheetDialog(PaymentFragment.this, getActivity(),  "Please select time","Please select time for place order.", "ok",null, R.drawable.clock);
			return;
		}

		// A missing or non-positive limit falls back to 50. For example, a limit of 0 and a total
		// of 62.40 exceeds 50, so the customer is asked to pay by card instead.
		float maxPayLimit = RestoAppCache.getAppState(getActivity()).getMaxPayRestaurantAmount();
		if(maxPayLimit <= 0){
			maxPayLimit = 50;
		}

		if(orderData.getTotalAmount()  > maxPayLimit){
			currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
			String msgToBeShow = getResources().getString(R.string.lblMessageCreditCard);
			// Inserts "$", the limit and a space before the first lowercase "p" of the resource
			// text.
			msgToBeShow = msgToBeShow.substring(0, msgToBeShow.indexOf("p"))+"$"+AppUtil.formatNumber(maxPayLimit) +" "+msgToBeShow.substring(msgToBeShow.indexOf("p"), msgToBeShow.length());

			AndroidAppUtil.showBottomSheetDialog(PaymentFragment.this, getActivity(),  "Please select time",msgToBeShow,
					getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO),R.drawable.clock);

			return;
		}else{
			// Within the limit, the confirmation is shown, and Yes places the order through
			// DIALOG_ACTION_placeOrder.
			currentDialogAction = DIALOG_ACTION_placeOrder;
			new CommonSpanableAlertDialog(PaymentFragment.this, this, true,true).showDialog(getActivity(), getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			return;
		}
		
		
	}
 	

	/**
	 * Opens the dialer with the number prefilled rather than calling; any exception from starting
	 * the activity is ignored.
	 */
	@Override
	public void onTextClickListener(String phoneNo) {
		try{
			Uri phone = Uri.parse("tel:" + phoneNo);
			Intent intent = new Intent(Intent.ACTION_DIAL, phone);
			startActivity(intent);
		}catch(Exception e){
			
		}
	}
 

	/**
	 * Validates the card form and, only if everything passes, shows the order confirmation; the
	 * charge itself starts from onDialogButtonClicked. Dashes are removed from the card number.
	 * The expiry "MM/YY" is split on "/", so "07/27" gives month 7 and year 27.
	 */
	public void saveCreditCard()  {
		
		String nameOnCard = ((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString();
		String cardNumber = ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().toString();
		String cardNumberPlain = cardNumber.replaceAll("-", "");
		String email = ((EditText)rootView.findViewById(R.id.editTxtEmailId)).getText().toString();
		String cvv = ((EditText)rootView.findViewById(R.id.editTxtCVC)).getText().toString();
		String expDate = ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString();
		String edatearray[] = expDate.split("/");
		
		int expiryMonth = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(edatearray, 0));
		int expiryYear = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(edatearray, 1));

		// A name that is filled in must have at least two space-separated words: "Ann" is rejected
		// and "Ann Lee" passes. A blank name passes this check.
		if(!AndroidAppUtil.isBlank(nameOnCard) && nameOnCard.split(" ").length<2 ) {
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), "Please enter card holder first name and last name.", getResources().getString(R.string.lblOk), null);
			return;
		}
		
		// A blank email is allowed; only a filled-in email must be valid.
		if(!AppUtil.isBlank(email) && !AndroidAppUtil.isvalidEmailAddress(email)){
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), "Please enter valid email address.", getResources().getString(R.string.lblOk), null);
			return;
		}
		
		Card card = new Card(cardNumberPlain, expiryMonth, expiryYear, cvv);

		String msg = "";
		// The number, expiry and CVC are checked in that order through the Stripe Card model, and
		// only the first failure is reported.
		if (!card.validateNumber()) {
			msg = "The card number that you entered is invalid";
		} else if (!card.validateExpiryDate()) {
			msg = "The expiration date that you entered is invalid";
		} else if (!card.validateCVC()) {
			msg = "The CVV code that you entered is invalid";
		}
		 
		if (!AndroidAppUtil.isBlank(msg)) {
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), msg, getResources().getString(R.string.lblOk), null);
			return;
		} 
		
		currentDialogAction = DIALOG_ACTION_PayByCreditCard;
		new CommonSpanableAlertDialog(PaymentFragment.this, this, true,true).showDialog(getActivity(), getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));

	}
	
	/**
	 * Saves the receipt email and names on orderData, shows progress and disables the pay buttons.
	 * It then hands the card details and the selected restaurant's data to initiateTransaction.
	 * The outcome arrives in onPaymentTokenCreated. Only a PaymentException thrown here is handled
	 * locally, by showing its message and restoring the buttons.
	 */
	public void payByCard(String fName, String lName, String email, String nameOnCard, String cardNumberPlain, int expiryMonth, int expiryYear, String cvv)  {
		
		orderData.setReceiptEmail(email);
		orderData.setCustomerFName(fName);
		orderData.setCustomerLName(lName);
		
		try {
			
			startProgress(); 
			setButtonEnabled4ProcessOrder(false);
			RestaurantService restoManager = new RestaurantService(getActivity()); 
			RestaurantData restoData = restoManager.getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId() );
			PaymentProcessorUtil.initiateTransaction(restoData, orderData, getActivity(), this, nameOnCard, cardNumberPlain, expiryMonth, expiryYear, cvv,"","");
		 
		}catch(PaymentException e){
			 currentDialogAction = 0;
			 new CommonAlertDialog(this).showDialog(getActivity(), e.getMessage(), getResources().getString(R.string.lblOk), null);
			 e.printStackTrace();
			 finishProgress();
			 setButtonEnabled4ProcessOrder(true);
		} 
		

	}
	
	/**
	 * Reads the form again after confirmation and splits the name into first and last name for
	 * payByCard.
	 */
	public void payByCreditCard(){
		
		String nameOnCard = ((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString();
		String cardNumber = ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().toString();
		String cardNumberPlain = cardNumber.replaceAll("-", "");
		String email = ((EditText)rootView.findViewById(R.id.editTxtEmailId)).getText().toString();
		String cvv = ((EditText)rootView.findViewById(R.id.editTxtCVC)).getText().toString();
		
		String expDate = ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString();
		String edatearray[] = expDate.split("/");
		
		
		int expiryMonth = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(edatearray, 0));
		int expiryYear = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(edatearray, 1));
		
		String firstName="";
		String lastName="";
		// "Ann Lee" gives first "Ann" and last "Lee". "Ann Marie Lee" gives first "Ann" and last "
		// Marie Lee", because the loop prefixes each word with a space. A blank name sends empty
		// names, and a single word shows a toast and stops.
		if (!AndroidAppUtil.isBlank(nameOnCard)) {
			
			String[] nameProp =  nameOnCard.split(" ");
			
			if(nameProp.length>=2){
				
				firstName = nameProp[0];
				lastName = "";
				if(nameProp.length>2){
					for(int i= 1;i<nameProp.length;i++)
						lastName = lastName+" "+ nameProp[i];
				}
				else
					lastName = nameProp[1];
			}else{
			 Toast.makeText(getActivity(), "Please enter card holder first name and last name.", Toast.LENGTH_LONG).show();
			 return;
			}
		}   
		
		payByCard(firstName, lastName, email, nameOnCard, cardNumberPlain, expiryMonth, expiryYear, cvv);
		
	}

	 
	 /**
	  * Handles the results of three launches: the gift card code entry, the card.io scan and the
	  * Android Pay activity.
	  */
	 @Override	
	 public void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 // A returned gift card code opens the apply dialog with that code.
		 if(requestCode == ACTIVITY_RequestCode4GiftCard && (Activity.RESULT_OK == resultCode)){
			 String codeText = data.getStringExtra("gcCode");
			 showApplyCreditDialog(codeText);
		 }
		 else if(requestCode == ACTIVITY_RequestCode4ScanCard){
			 if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) 
			 {
		         // Fills the form from the scan. The number's setText passes through
		         // textWatcherCreditCard. The expiry is written as a two-digit month and the year
		         // modulo 100, so month 3 of 2027 becomes "03/27", and that text then goes through
		         // InputValidator.
		         CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
		         if(!AndroidAppUtil.isBlank(scanResult.cardholderName)) {
					 ( (EditText) rootView.findViewById(R.id.editTxtName)).setText(scanResult.cardholderName);
				 }
		        	 
		         ((EditText) rootView.findViewById(R.id.editTxtCardNumber)).setText(scanResult.getFormattedCardNumber());
		         ((EditText) rootView.findViewById(R.id.editTxtCVC)).setText(!AndroidAppUtil.isBlank(scanResult.cvv)?scanResult.cvv:"");
		         ((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).setText(scanResult.isExpiryValid()? String.format("%02d/%s",scanResult.expiryMonth,scanResult.expiryYear%100):"");
		         
		     }else{
		    	 Toast.makeText(getActivity(), "Scanning cancelled", Toast.LENGTH_LONG).show();
		     }
		 }
		 else if(requestCode == ACTIVITY_REQUESTCODE_AndroidPay && (Activity.RESULT_OK == resultCode)){
			 
			 String androidPayToken = data.getStringExtra("token");
			 // A "-1" token is treated as the test environment and no order is placed. Any other
			 // non-blank token is stored with the Android Pay flag "Y" and needs the order
			 // confirmation before placing.
			 if ("-1".equals(androidPayToken)){
				 currentDialogAction = 0;
				 new CommonAlertDialog(this).showDialog(getActivity(),"Android Pay running in test environment.Order could not be processed.","OK", null);
			 }
			 else if(!AndroidAppUtil.isBlank(androidPayToken)){
								 orderData.setToken(androidPayToken);
								 orderData.setIsAndroidPayPayment("Y");
								 
								 currentDialogAction = DIALOG_ACTION_placeOrder;
								 new CommonSpanableAlertDialog(PaymentFragment.this, this, true,true).showDialog(getActivity(), getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			 }
			 else
				 Toast.makeText(getActivity(), "Error Occured.Please try again.", Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 @Override
	 public void onAttach(Context activity) {
	 	super.onAttach(activity);
	 	try {
	 		callback = (OnClickOfContinueListener) activity;
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	}
	 }

	 /**
	  * Only an order that already has a server id is reset; the id goes back to 0 and OrderService
	  * resets the rest of its info.
	  */
	 private void resetOrder(){
	 	if(orderData.getOrderId()>0){
			orderData.setOrderId(0);
			new OrderService(getActivity()).resetOrderInfo(orderData, false);
	 	}
	 }
	 
	 /**
	  * Acts only when a radio becomes checked. Card shows the form, sets the convenience charge
	  * and refreshes the pay label. The other three clear the convenience charge and show the
	  * option list, with pay at restaurant and gift card each narrowing it to their own checkbox.
	  * The checked radio turns red and an unchecked one turns black.
	  */
	 CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if(isChecked) { 
				switch(buttonView.getId()){
					case  R.id.radioCrediCard:
							rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.GONE);
							rootView.findViewById(R.id.layout_payment_form).setVisibility(View.VISIBLE);
							setCardConvCharge();
							Button btnPayNow = (Button) rootView.findViewById(R.id.btnPayNow);
							btnPayNow.setText("Pay " + currencyType +AppUtil.formatNumber(orderData.getTotalBill()));
							break;
					case R.id.radioPayAtRestaurant:
							orderData.setCardConvCharges(0.0f);
							rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.layout_payment_form).setVisibility(View.GONE);
							onlyVisibleOneOptions(rootView.findViewById(R.id.txtViewOptionPayatRest));
							break;
					case R.id.radioGiftCard:
							orderData.setCardConvCharges(0.0f);
							rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.layout_payment_form).setVisibility(View.GONE);
							onlyVisibleOneOptions(rootView.findViewById(R.id.txtViewOptionCreditOrGC));

							break;
					case R.id.radioOtherOption:
							orderData.setCardConvCharges(0.0f);
							rootView.findViewById(R.id.layoutPaymentOptions).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.layout_payment_form).setVisibility(View.GONE);
							break;
				}
				buttonView.setTextColor(Color.RED);
			}else{
				buttonView.setTextColor(Color.BLACK);
			}
			
		}};
	 /**
	  * Shared by the option checkboxes. A bill under 0.01 first unchecks use-credit, and the
	  * keyboard is hidden. Each option then unchecks the other checkboxes and collapses their
	  * panels so only one path stays open.
	  */
	 View.OnClickListener payOptionClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(Float.compare(orderData.getTotalBill(), 0.01f) < 0 ){
					((CheckBox) rootView.findViewById(R.id.checkboxUseCredit)).setChecked(false);
				}
				AndroidAppUtil.hideKeyboard(getActivity());
				switch(v.getId()){
					case R.id.txtViewOptionPayatRest:
							orderData.setCardConvCharges(0.0f);

							if (txtViewOptionAndroidPay != null)
								txtViewOptionAndroidPay.setChecked(false);

							if (txtViewOptionCreditOrGC != null)
								txtViewOptionCreditOrGC.setChecked(false);

							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayatRest)).manualToggle();
							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayment)).setExpanded(false);
							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutGiftCardCreditOrGC)).setExpanded(false);
							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);

						break;

					case R.id.txtViewOptionAndroidPay:
						// Android Pay is launched only after the readiness query has reported
						// true; its result returns under ACTIVITY_REQUESTCODE_AndroidPay.
						if(isAndroidPayReady){
							txtViewOptionAndroidPay.toggle();
							Intent intent = new Intent(getActivity(), PaymentByAndroidPayActivity.class);
							startActivityForResult(intent, ACTIVITY_REQUESTCODE_AndroidPay);
						}

							if (txtViewOptionCreditOrGC != null)
								txtViewOptionCreditOrGC.setChecked(false);

							if (txtViewOptionPayatRest != null)
								txtViewOptionPayatRest.setChecked(false);


							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayment)).setExpanded(false);
							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutGiftCardCreditOrGC)).setExpanded(false);
							((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);

						break;
					case R.id.txtViewOptionCreditOrGC:
							txtViewOptionCreditOrGC.toggle();
							if (txtViewOptionPayatRest != null)
								txtViewOptionPayatRest.setChecked(false);

						if (txtViewOptionAndroidPay != null)
							txtViewOptionAndroidPay.setChecked(false);

							// A logged-in user goes to the credit dialog directly; a guest is
							// first asked for a gift card code.
							if(isLoggedInUser){
								showApplyCreditDialog(null);
							}else{
								showGiftCardDialog();
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayment)).setExpanded(false);
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);
								((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);
							}

							break;
				}
				
			}
		};
		/**
		 * Null codes mean nothing was applied and are ignored. Otherwise the codes and balance are
		 * saved, credit use is switched on, and the host, cast to FinalizeOrderActivity, reloads
		 * its summary.
		 */
		public void onApplyCredit(String creditCodes, float availableCredit){
			 if(creditCodes != null){ 
				 new OrderService(getActivity()).saveSelectedCredits(creditCodes);
				 new OrderService(getActivity()).saveAvailableCredits(availableCredit);
				 this.availableCredit = availableCredit;
				 useCredit = true;
				 ((FinalizeOrderActivity)getActivity()).loadSummary();
			 }
	 }
		 public void showGiftCardDialog(){
			 GiftCardCodeDialogFragment giftCardDialog = new GiftCardCodeDialogFragment();
			 giftCardDialog.setCancelable(false);
			 giftCardDialog.show(getActivity().getSupportFragmentManager(), "Use Gift Card");
		}
		 
		 /**
		  * Same as showApplyCreditDialog, but it also passes whether the gift card should be
		  * attached.
		  */
		 public void onGetGiftCardCode(String gcCode, boolean attachGiftCard){
			 ApplyCreditOrGCDialogFragment applyCreditDialog = new ApplyCreditOrGCDialogFragment();
			 Bundle b = new Bundle();
			 b.putString("gcCode", gcCode);
			 b.putBoolean("creditUsed", orderData.getCreditApplied() > 0);
			 b.putBoolean("attachGiftCard", attachGiftCard);
			 applyCreditDialog.setArguments(b);
			 applyCreditDialog.setCancelable(false);
			 applyCreditDialog.show(getActivity().getSupportFragmentManager(), "Use Credit");
		 }
		
	/**
	 * Both submit buttons are disabled while a payment or order request runs and enabled again
	 * when it fails or finishes.
	 */
	private void setButtonEnabled4ProcessOrder(boolean isEnabled){
		rootView.findViewById(R.id.btnPayNow).setEnabled(isEnabled);
		rootView.findViewById(R.id.btnPayAtRestaurant).setEnabled(isEnabled);
	}

	/**
	 * Passes the earned loyalty points, the order id and the server's limit messages to the
	 * order-placed screen, then finishes the host activity.
	 */
	private void navigate2OrderPlacedActivity(int loyaltyPointEarned, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg){
		Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
		intent.putExtra("loyaltyPointEarned", loyaltyPointEarned);
		intent.putExtra("orderId", this.orderData.getOrderId());
		intent.putExtra("maxOrderPerTimeSlotLimitMsg", maxOrderPerTimeSlotLimitMsg);
		intent.putExtra("maxQtyPerDayLimitMsg", maxQtyPerDayLimitMsg);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Sends orderData to the server to place the order. The server's result array gives, by index,
	 * the "Y" success flag, a validation message, the time-slot limit message and the per-day
	 * quantity limit message.
	 */
	public class ProcessOrderAsynkTask  extends RestoCommonTask{

		String result;
		String errorMsg = null;
		boolean isInternetAvailable = false;
		String dateValidationErr = null, validationMsg = null;
		private String maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg;

		public ProcessOrderAsynkTask(Activity activity, boolean showProgress) {
			super(activity, showProgress, false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Internet availability is checked on the UI thread before the background step, which
			// skips the server call when offline.
			isInternetAvailable = AndroidAppUtil.isInternetAvailable(appContext);
			setButtonEnabled4ProcessOrder(false);
			
		}

		@Override
		protected Void doInBackground(Void... voids) {
		
			try {
				if(isInternetAvailable 
				   && AndroidAppUtil.isBlank(dateValidationErr)) {
						
					OrderService orderService = new OrderService(appContext);
					String[] results = orderService.processOrdersWithServer(orderData, false);
					result = results[0];
					validationMsg = results[1];
					maxOrderPerTimeSlotLimitMsg = results[2];
					maxQtyPerDayLimitMsg = results[3];
				}
			} 
			catch(ApplicationException ae){
				// A server exception counts as failure, and its message is kept in errorMsg.
				result = "N";
				errorMsg = ae.getMessage();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			
			// Results are checked in this order: a date error returns to the menu on OK, then a
			// validation message is shown on its own. A "Y" whose payment status is "E" with the
			// gateway on opens the retry alert. Any other "Y" opens the order-placed screen, and
			// anything else shows an error, worded for no internet when offline.
			if(!AndroidAppUtil.isBlank(dateValidationErr)) {
				
				currentDialogAction = DIALOG_ACTION_NavigateToOrderInfo;
				new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(), dateValidationErr, getResources().getString(R.string.lblOk), null);
				return;
				
			}else if(!AndroidAppUtil.isBlank(validationMsg))
			{
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(), validationMsg, getResources().getString(R.string.lblOk), null);
	  			return;
			}
			
			
			if("Y".equals(result)){
				
				   if( FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity()) && "E".equalsIgnoreCase(orderData.getPaymentStatus()) ){
					   
					   showPaymentFaliedAlert(orderData.getPaymentComment()+".\nYou can Retry Payment by Credit Card",maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg);
						setButtonEnabled4ProcessOrder(true);
						return;
					}
				 
				navigate2OrderPlacedActivity(orderData.getLoyaltyPointEarned(), maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg);

			}else{
				setButtonEnabled4ProcessOrder(true);
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(), !isInternetAvailable ? getResources().getString(R.string.internetNotAvailable) : "Error occured while placing order.Please contact to restaurant", 
																			getResources().getString(R.string.lblOk), null);
			}
		}
    }
/**
 * Retries payment on an order the server already holds. payByCard is true when a fresh card token
 * is being charged and false when switching the order to pay at restaurant.
 */
public class OrderRepaymentTask  extends RestoCommonTask{

		boolean result;
		String  errorMsg = null;
		boolean payByCard;

		public OrderRepaymentTask(Activity activity, boolean showProgress, boolean payByCard) {
			super(activity, showProgress, false);
			this.payByCard = payByCard;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setButtonEnabled4ProcessOrder(false);
		}

		@Override
		protected Void doInBackground(Void... voids) {
		
			try {
				OrderService orderService = new OrderService(appContext);
				result = orderService.processRepayment(orderData, payByCard);
			} catch (ApplicationException e) {
				result = false;
				errorMsg = e.getMessage();
			} 
			 
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			
			// The buttons are enabled again before either outcome is handled.
			setButtonEnabled4ProcessOrder(true);
			
			if(result){
				navigate2OrderPlacedActivity(orderData.getLoyaltyPointEarned(), null, null);
				
			}else{
				
				// A card retry that failed without an exception message opens the retry alert
				// again; every other failure shows the generic error.
				if(AndroidAppUtil.isBlank(errorMsg) && payByCard){
				if(payByCard)
					showPaymentFaliedAlert(orderData.getPaymentComment()+".\nYou can Retry Payment by Credit Card", null, null);
				return;
				}
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(), "Error occured while placing order.Please contact to restaurant", 
															getResources().getString(R.string.lblOk), null);
			}
		}
    } 

	/**
	 * Clears the token so any retry needs a new one, then builds a custom dialog headed with the
	 * restaurant name or, failing that, the app name. Retry Payment clears the card fields for new
	 * entry. A second button offers pay at restaurant only when the setting is "BOT" and the gift
	 * card card-only rule does not apply. Cancelling resets the stored order.
	 */
	public void showPaymentFaliedAlert(String msg, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg){

		orderData.setToken(null);
		LayoutInflater li  = getActivity().getLayoutInflater();
	   	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    final View layout  = li.inflate(R.layout.common_alert_dialog, null);
	    final AlertDialog dialog = builder.create();
	    dialog.setView(layout);
	    
	    String restoName = RestoAppCache.getAppState(getActivity()).getSelectedRestoName();
	    restoName = AndroidAppUtil.isBlank(restoName) ? getResources().getString(R.string.app_name) : restoName ;
        ( (TextView)layout.findViewById(R.id.txtViewHeaderTitle)).setText(restoName);
        Button btnPositive = (Button)layout.findViewById(R.id.btnPositive);
		btnPositive.setText("Retry Payment"); 
	    btnPositive.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 dialog.dismiss();
					 clearPaymentEditTexts();
				}}); 
	   // The second button is repurposed as Pay at Restaurant under the same rule
	   // showPayAtRestaurant uses to hide that option when credit is applied.
	   if (!(orderData.getCreditApplied() > 0 && "Y".equals(RestoAppCache.getAppState(getActivity()).getOnlyCCForGiftCard())) && "BOT".equalsIgnoreCase(new OrderService(getActivity()).getPaymentConfigByDelType(orderData.getDeliveryType()))) {
		    btnPositive = (Button)layout.findViewById(R.id.btnNegative);
	    	btnPositive.setText("Pay at Restaurant"); 
		    btnPositive.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					 dialog.dismiss();
					// Repeats the amount limit check (default 50) and the discount restriction
					// from placeOrder4PayAtRestaurant before switching the stored order to pay at
					// restaurant.
					float maxPayLimit = RestoAppCache.getAppState(getActivity()).getMaxPayRestaurantAmount();
					if(maxPayLimit <= 0){
						maxPayLimit = 50;
					}

					if(orderData.getTotalAmount()  > maxPayLimit){
						currentDialogAction = DIALOG_ACTION_CreditCardNavigate;

						String msgToBeShow = getResources().getString(R.string.lblMessageCreditCard);
						msgToBeShow = msgToBeShow.substring(0, msgToBeShow.indexOf("p"))+"$"+AppUtil.formatNumber(maxPayLimit) +" "+msgToBeShow.substring(msgToBeShow.indexOf("p"), msgToBeShow.length());
						new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(), msgToBeShow, getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
						return;
					}

					if(orderData.getTotalBill()>0 && (orderData.getLoyaltiAmtApplied()> 0 || orderData.getCreditApplied()>0 || orderData.getAppliedCouponId()>0)  ){

						if(RestoAppCache.getAppState(getActivity()).getDiscountAllowOnlyCreditCard().equalsIgnoreCase("Y")) {
							currentDialogAction = 0;
							new CommonAlertDialog(PaymentFragment.this).showDialog(getActivity(),

									getResources().getString(R.string.lblDiscountAllowOnlyCreditCard),
									getResources().getString(R.string.lblOk), null);

							return;
						}
					}

					new OrderRepaymentTask(getActivity(),true, false).execute();
				 }
			    });
			 
			// Without pay at restaurant the message ends with a period; with it, the message also
			// names that choice.
			layout.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(),"APP_CUST_BACKGROUND_COLOR"));
			msg = msg +" or Pay At Restaurant."; 
		} else {
			layout.findViewById(R.id.btnNegative).setVisibility(View.GONE);
			msg = msg +"."; 
		}

		TextView txtViewDialogContent = ((TextView)layout.findViewById(R.id.txtViewDialogContent));
		txtViewDialogContent.setTextColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_BODY_TEXT_COLOR"));

	    // The server limit messages use the restaurant's formatted phone in place of the
	    // "<Restaurant_Phone_No>" placeholder. The time-slot message is preferred when both exist.
	    if(!AndroidAppUtil.isBlank(maxOrderPerTimeSlotLimitMsg) || !AndroidAppUtil.isBlank(maxQtyPerDayLimitMsg)){
	    	RestaurantService restoService = new RestaurantService(getActivity());
			RestaurantData data = restoService.getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId() );
			String phoneNo = PhoneNumberUtils.formatNumber(data.getPhoneNo());

			if(!AndroidAppUtil.isBlank(maxOrderPerTimeSlotLimitMsg)) {
				maxOrderPerTimeSlotLimitMsg = maxOrderPerTimeSlotLimitMsg.replace("<Restaurant_Phone_No>", phoneNo);
			}

			if(!AndroidAppUtil.isBlank(maxQtyPerDayLimitMsg)) {
				maxQtyPerDayLimitMsg = maxQtyPerDayLimitMsg.replace("<Restaurant_Phone_No>", phoneNo);
			}

			String errMsg = !AndroidAppUtil.isBlank(maxOrderPerTimeSlotLimitMsg)? maxOrderPerTimeSlotLimitMsg : maxQtyPerDayLimitMsg;
			int startIndex = errMsg.indexOf(phoneNo);
    	    int endIndex = startIndex + phoneNo.length();

	      	// Linkify the message
	      	SpannableString	linkifiedPhoneNumber  = new SpannableString(errMsg); 
	      	// The whole limit message is red and only the phone part is clickable.
	      	// LinkMovementMethod is required for the click to reach the ClickableSpan.
	      	linkifiedPhoneNumber.setSpan(new ForegroundColorSpan(Color.RED), 0, linkifiedPhoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	      	linkifiedPhoneNumber.setSpan(new ClickableSpan()
		      {
		         @Override
		         public void onClick(View view)
		         {
		        	 RestaurantService restaurantService = new RestaurantService(getActivity());
		        	 restaurantService.makeCallToRestaurant(getActivity());
		         }
		      }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	   	      
	      	txtViewDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
	      	txtViewDialogContent.setText(TextUtils.concat(msg, "\n", linkifiedPhoneNumber ));
		}else{
			txtViewDialogContent.setText(msg);
		}
        // Dismissing with back resets the order id to 0 and the stored order info, so a later
        // attempt starts as a new order.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
             public void onCancel(DialogInterface dialog) {
            	 orderData.setOrderId(0);
            	 new OrderService(getActivity()).resetOrderInfo(orderData, false);
             }
        });

	    dialog.show();
	}
	
	/**
	 * Leaves name and email in place and puts the focus on the card number for re-entry.
	 */
	private void clearPaymentEditTexts(){
		EditText editTxtCardNumber  = (EditText)rootView.findViewById(R.id.editTxtCardNumber);
		editTxtCardNumber.setText("");
		EditText editTxtCVC  = (EditText)rootView.findViewById(R.id.editTxtCVC);
		editTxtCVC.setText("");
		EditText editTxtExpiryDate  = (EditText)rootView.findViewById(R.id.editTxtExpiryDate);
		editTxtExpiryDate.setText("");
		
		editTxtCardNumber.requestFocus();
	}
	
	
	  /**
	   * A blank fee hides the note and returns without touching the charge already on orderData. A
	   * value containing "%" is a percentage of the total bill, so "3%" on 40.00 gives 1.2. Any
	   * other value is a flat amount, so "1.50" gives 1.5.
	   */
	  public void setCardConvCharge(){
			String cardConvFees = RestoAppCache.getAppState(getActivity()).getCardConvFees();
			float convCharges = 0;
			if(AppUtil.isBlank(cardConvFees)){
				rootView.findViewById(R.id.txtViewLblConvCharges).setVisibility(View.GONE); 
				return;
			}else{
				if(cardConvFees.contains("%")){
					String[] values = cardConvFees.split("%");
					float percentCharge = AppUtil.parseFloat(AppUtil.getValAtIndex(values, 0));
					convCharges = orderData.getTotalBill() * (percentCharge/100);
					orderData.setCardConvCharges(convCharges);
		 			((TextView)rootView.findViewById(R.id.txtViewLblConvCharges)).setText("Note:Convenience Fee "+cardConvFees +" of total bill added");
					
				}else{
					convCharges = AppUtil.parseFloat(cardConvFees);
					orderData.setCardConvCharges(convCharges); 
		 			((TextView)rootView.findViewById(R.id.txtViewLblConvCharges)).setText("Note:Convenience Fee "+ currencyType+AppUtil.formatNumber(convCharges) +" added");
				}
			}
	   }
	   /**
	    * Formats the expiry field into "MM/YY" as the user types, filling unfilled places with the
	    * letters of "MMYY".
	    */
	   class InputValidator implements TextWatcher {
		    
		    private String current = "";
		    private String mmyy = "MMYY";
		    private Calendar cal;

		    InputValidator(){
				Date currentDate = new Date();
				cal = DateUtil.getCalanderObject(getActivity(), currentDate);

		    }
		    
		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    	// The bare placeholder "MM/YY" is cleared, and an empty field is left alone.
		    	String input = s.toString();
		    	if(input.equals("MM/YY")) {
		    		editTxtExpDate.setText("");
		    		return;
		    	} else if(input.equals("")){
		    		return;
		    	}
		    	
		    	// current holds the last text this watcher wrote. setText below re-enters
		    	// afterTextChanged with that same text, and this comparison stops the loop.
		    	if(!s.toString().equals(current)){
		    		
		    		 String clean = s.toString().replaceAll("[^\\d.]", "");
		    	     String cleanC = current.replaceAll("[^\\d.]", "");
		    	     
		    	     // The cursor goes one place right for each "/" position already passed. 1
		    	     // digit gives 1, 2 digits give 3, 3 digits give 4 and 4 digits give 6, which
		    	     // is later capped at the text length. If the digits did not change, for
		    	     // example after deleting the slash, it moves back one.
		    	     int cl = clean.length();
		    	     int sel = cl;
		    	     for (int i = 2; i <= cl && i < 6; i += 2) {
		    	         sel++;
		    	     }
		    	     
		    	     if (clean.equals(cleanC)) sel--;
		    	     // With fewer than 5 characters the rest of "MMYY" pads the text: "07" becomes
		    	     // "07YY" and then "07/YY", and "0" becomes "0MYY".
		    	     if (clean.length() < 5){
		    	     
		    	    	 clean = clean + mmyy.substring(clean.length());
		    	     }else{
		    	         // When the raw text contains any of these punctuation marks, the input is
		    	         // replaced by the current month, unpadded, and the last two digits of the
		    	         // current year. A one-digit month gives three characters, and the next
		    	         // step pads those with a zero.
		    	         Pattern pattern_ = Pattern.
										compile("[$&+,:;=?@#|'<>.^*()%!-]");
								Matcher matcher = pattern_.matcher(s);
		    	         if(matcher.find()){

						     Calendar calendar = DateUtil.getCalanderObject(getActivity(), new Date());

		    	    		int cmon = calendar.get(Calendar.MONTH)+1;
		    	    		String cYear = String.valueOf(calendar.get(Calendar.YEAR)); 
		    	    		
		    	    		clean = cmon + cYear.substring(2, 4);
		    	         }
		    	         if(clean.length() <=3){
		    	        	 clean = "0"+ clean;
		    	         } 
			    	     // Only the first four characters count, so "07275" gives month 7 and year
			    	     // 27. A month above 12 is capped at 12.
			    	     int mon  = Integer.parseInt(clean.substring(0,2));
			    	     int year = Integer.parseInt(clean.substring(2,4));
			    	     
			    	     if(mon > 12) {
								mon = 12;
							}

			    	     
			    	     cal.set(Calendar.MONTH, mon-1);
			    	     // the entered year has two digits; the full year is checked against the allowed range
			    	     int fullYear = year + 2000;
			    	     year = (fullYear<1900)?1900:(fullYear>2100)?2100:year;
			    	     
			    	     clean = String.format("%02d%02d",mon,year);
		    	     }
		    	     
		    	    // Inserts the slash after the month, turning "0727" into "07/27".
		    	    clean = String.format("%s/%s", clean.substring(0, 2),
		    	    		clean.substring(2, 4));
		    	    
		    	    current = clean;

		    	    editTxtExpDate.setText(current);
		    	    // The cursor is moved only when the text does not start with a space; any
		    	    // failure setting it is ignored.
		    	    try{
		    	    	if(!Character.isSpaceChar(editTxtExpDate.getText().charAt(0)))
		    	    		editTxtExpDate.setSelection(sel < current.length() ? sel : current.length());
		    	    }catch(Exception e){}
		    	}
		    }
		 
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		 
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}    
    }
	   
	   /**
	    * Hides both the credit-or-gift-card and pay-at-restaurant checkboxes, then shows only the
	    * given one.
	    */
	   public void onlyVisibleOneOptions(View v){
		    rootView.findViewById(R.id.txtViewOptionCreditOrGC).setVisibility(View.GONE);
		    rootView.findViewById(R.id.txtViewOptionPayatRest).setVisibility(View.GONE);
		    v.setVisibility(View.VISIBLE);
		   
	   }
	   public void renderPaymentFeature(){
		   boolean pgFeatureOn = FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity());
	       // With the gateway on, setting "COD" and gift cards off, this is true. With the gateway
	       // on and "BOT", it is false, and the card form is shown and preselected.
	       isOnlyPayatRest =  (!pgFeatureOn || "COD".equals(paymentConfig)) && !FeatureUtil.isGiftCardFeatureEnabled(getActivity());
		   if(!isOnlyPayatRest) {
		    	if(pgFeatureOn &&
		    			("BOT".equals(paymentConfig)
		    					|| ("ATO".equals(paymentConfig)))) {
		    		renderPaymentInfo();
					radioCrediCard.setVisibility(View.VISIBLE);
					// Checking the card radio fires onCheckedChangeListener when the state
					// changes, which already shows the form and sets the charge; setCardConvCharge
					// then runs once more here.
					radioCrediCard.setChecked(true);
					setCardConvCharge();
		    	}
		    	else {
					radioCrediCard.setVisibility(View.GONE);
		    		rootView.findViewById(R.id.layout_payment_form).setVisibility(View.GONE);
		    	}
			}
			else{
				radioCrediCard.setVisibility(View.GONE);
		    	rootView.findViewById(R.id.layout_payment_form).setVisibility(View.GONE);
		    }
	   }

	   /**
	    * Shows the credit-or-gift-card checkbox when either feature is on. Unless pay at
	    * restaurant is forced, the gift card radio is hidden but checked, which runs the shared
	    * listener's gift card branch when the state changes. It also hides the pay-at-restaurant
	    * radio.
	    */
	   private void renderGiftCardOrCredit() {
			if(FeatureUtil.isGiftCardFeatureEnabled(getActivity()) || FeatureUtil.isCreditFeatureEnabled(getActivity())){
				//render view
				txtViewOptionCreditOrGC = (CheckBox) rootView.findViewById(R.id.txtViewOptionCreditOrGC);
				txtViewOptionCreditOrGC.setVisibility(View.VISIBLE);
				txtViewOptionCreditOrGC.setOnClickListener(payOptionClickListener);
				txtViewOptionCreditOrGC.setTypeface(AndroidAppUtil.getTypeFaceAsset(getActivity(), null));
			  	boolean isCardPaymentOffered = false;
				if(FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity()) && ("BOT".equals(paymentConfig)
						|| ("ATO".equals(paymentConfig)))){
				  isCardPaymentOffered = true;
				}

			    if(!isOnlyPayatRest){
			    	radioGiftCard.setVisibility(View.GONE);
					radioGiftCard.setChecked(true);
					if(txtViewOptionPayatRest != null)
						radioPayAtRestaurant.setVisibility(View.GONE);
			    }
			}else
				rootView.findViewById(R.id.txtViewOptionCreditOrGC).setVisibility(View.GONE);

		}

}
