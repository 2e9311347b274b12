/*
 * Runs the checkout payment screen for vouchers, gift cards, gift card recharges and food orders,
 * picked by the "paymentType" argument. onCreateView reads the arguments, and onActivityCreated
 * loads order state before calling renderPaymentOptions, which shows the card, pay-at-restaurant,
 * gift card and Android Pay options according to feature flags and the delivery type's payment
 * config. Card details are checked locally, then PaymentProcessorUtil is asked for a token. The
 * token comes back through onPaymentTokenCreated, which starts one of the inner background tasks.
 * Confirmation dialogs store their pending step in currentDialogAction, which
 * onDialogButtonClicked reads and resets, and orderData is the shared state that every step reads
 * or changes.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.elvania.and.resto.service.GiftCardService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.service.VoucherService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.GiftCardRechargeOptionData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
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

public class PaymentFragmentNew extends Fragment implements RestoCustomListener, AndroidAppConstants,SpannableListener {

	/**
	 * Set in onAttach from the host activity and used by continueClick; it stays null if the host
	 * does not implement OnClickOfContinueListener.
	 */
	OnClickOfContinueListener callback;
	/**
	 * Implemented by the host activity so the voucher, gift card and recharge tasks can hand their
	 * result Bundle back once payment succeeds.
	 */
	public interface onPaymentDone{
		public void onPaymentDone(Bundle result);
	}
	/**
	 * Cast from the host context in onAttach; the purchase tasks call it on success, so a host
	 * lacking onPaymentDone leaves it null.
	 */
	onPaymentDone callback4Payment;
    
    View rootView;
    /**
     * Receives the dash-formatted card number built by textWatcherCreditCard on each edit; it is
     * shared only to pass the text to setText.
     */
    private StringBuilder stringBuilder;
    /**
     * Replaced in onActivityCreated with the stored in-progress order when paying for an order;
     * for the other purchase types it stays an empty OrderData that collects the receipt email and
     * token.
     */
    private OrderData orderData;
    private float availableCredit = 0;
    
    boolean isLoggedInUser = false;
    /**
     * Set to true again by onApplyCredit whenever a credit reference is applied.
     */
    boolean useCredit = true;
    
    private String currencyType;
    
    private EditText editTxtExpDate;
    /**
     * Payment setting for the order's delivery type, loaded only on the order path; "BOT", "ATO"
     * and "COD" are the values the isXxxPmtOptionEnabled checks compare against, and it stays
     * empty for the other purchase types.
     */
    private String paymentConfig = "";
    
    ProgressDialog progressDialog;
    boolean isTestMode = false;
    /**
     * Filled asynchronously by the isReadyToPay callback in showAndroidPay, so it is still false
     * while renderPaymentOptions runs for the first time.
     */
    boolean isAndroidPayReady = false;
    boolean isApplyCreditInProgress = false;
    /**
     * Holds one of the DIALOG_ACTION_* codes while a confirmation dialog is open; 0 means the
     * positive button has no follow-up step, and onDialogButtonClicked always resets it before
     * acting.
     */
    private int currentDialogAction = 0;
    
    private static final int DIALOG_ACTION_placeOrder 		= 1;
    private static final int DIALOG_ACTION_NavigateToOrderInfo 		= 2;
    private static final int DIALOG_ACTION_CreditCardNavigate 		= 3;
    private static final int DIALOG_ACTION_PayByCreditCard 		= 4;
    private static final int DIALOG_ACTION_showRestHrs 		= 5;
    
    public PaymentFragmentNew() {	}
    
    //1 - voucher, 2 - gift card, 3 - order, 4 - gift card recharge
    int paymentType;
    /**
     * buyVoucherAmount and buyGiftCardAmount are both read from the same "totalAmt" argument in
     * onCreateView, so they always hold equal values.
     */
    float buyVoucherAmount;
    long currentSelectedTime;
    String gcCode; 
    GiftCardRechargeOptionData selectedDeal; 
    float buyGiftCardAmount; 
    float rechargeAmount;
    
    RadioButton radioCrediCard,radioGiftCard, radioPayAtRestaurant, radioAndroidPay;  

    @Override 
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}
	
	@Nullable @Override   
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {  
		  // The root is inflated without a parent, and the fields below are read from
		  // getArguments(), so the fragment must be created with an arguments Bundle or these
		  // calls throw.
		  rootView = inflater.inflate(R.layout.fragment_payment_form_new, null);  
		  
	     orderData = new OrderData();
	     setHasOptionsMenu(true);
	      
	     paymentType = getArguments().getInt("paymentType", -1);
	     gcCode = getArguments().getString("gcCode");
	     selectedDeal = getArguments().getParcelable("selectedDeal");
	     rechargeAmount = getArguments().getFloat("rechargeAmount", 0);
	     buyVoucherAmount = getArguments().getFloat("totalAmt", 0);
	     buyGiftCardAmount = getArguments().getFloat("totalAmt", 0);
	     
         // Only a voucher purchase shows the buyer-detail container; onViewCreated fills it with a
         // child fragment.
         if(paymentType == PAYMENT4VOUCHER ){
        	 rootView.findViewById(R.id.voucherbuyerDetailContainer).setVisibility(View.VISIBLE);
	     }

	     // Caches the chosen order time slot so onActivityCreated and the Pay button can compare
	     // it with the current time.
	     currentSelectedTime = new OrderService(getActivity()).getSelectTimeSloat();
	     
    	return rootView;  
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		if (paymentType == PAYMENT4VOUCHER) {
			// The child fragment gets the same arguments Bundle, so the buyer details and the
			// amounts come from one source.
			VoucherBuyerDetailFragment frg = new VoucherBuyerDetailFragment();
			frg.setArguments(getArguments());
			getChildFragmentManager().beginTransaction()
					.replace(R.id.voucherbuyerDetailContainer, frg)
					.addToBackStack("BUYVOUCHER")
					.commit();

		}
	}
	
	@Override 
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		 // The voucher, gift card and recharge branches only reset orderData and render options;
		 // card fees and totals for them come from the argument amounts, not from a stored order.
		 if(paymentType == PAYMENT4VOUCHER){
			 
 			orderData = new OrderData(); 
 			renderPaymentOptions();
		 }else if(paymentType == PAYMENT4GIFTCARD){
		 
			 orderData = new OrderData();
			 renderPaymentOptions();
			
		 }else if(paymentType == PAYMENT4RECHARGEGIFTCARD){
			 
			 orderData = new OrderData();
			 renderPaymentOptions();
			
		 }else if(paymentType == PAYMENT4ORDER ){
			 
			 /* check time slot is selected in app  */
			 long currentTime = DateUtil.getCurrentTime(getActivity()).getTime();
	    	 // An expired slot is cleared to 0 and the method returns before renderPaymentOptions,
	    	 // so no payment options are wired until a new slot is chosen.
	    	 if(currentSelectedTime < currentTime){
	    		AndroidAppUtil.showBottomSheetDialog(getActivity(), "Order Time",
							"Selected time slot is expired .Please select another time slot .",
							getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
						new OrderService(getActivity()).setSelectTimeSloat(0);
						return;
	    	 }else {
	    		 
	    		// Loads the in-progress order by the id kept in the app state; the currency, login
	    		// status, payment config, test flag and credit loaded next all feed
	    		// renderPaymentOptions and the Pay button label.
	    		orderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(),
                    null, -1, false, 0);
	 			currencyType = RestoAppCache.getAppState(getActivity()).getCurrency();
	 			isLoggedInUser = (AndroidAppUtil.getUserLogInStatus(getActivity()) == USER_LOGIN_STATUS_LoggedIn);
	 			
	 			paymentConfig = new OrderService(getActivity()).getPaymentConfigByDelType(orderData.getDeliveryType());
	 			isTestMode = "Y".equals(RestoAppCache.getAppState(getActivity()).getTestMode());
	 			availableCredit = new OrderService(getActivity()).getAvailableCredits();
	 			
	 			renderPaymentOptions();
	    	   }
			 
			} 
	}
	
	/**
	 * A single listener for all the payment radio buttons; on a check it hides the panel recorded
	 * in lastVisblePmtOptionId, shows the one for the chosen option and then colours the checked
	 * label red and unchecked labels black.
	 */
	CompoundButton.OnCheckedChangeListener pmtOptChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if(isChecked){
				int id = compoundButton.getId();
				switch (id) {
					case R.id.radioAndroidPay:
						
						// Android Pay has no inline panel, so only the previous panel is hidden
						// and lastVisblePmtOptionId keeps its old value.
						if(lastVisblePmtOptionId != -1){
							rootView.findViewById(lastVisblePmtOptionId).setVisibility(View.GONE);
						}
					 
						Intent anddroudPayintent = new Intent(getActivity(), PaymentByAndroidPayActivity.class);
						
						// The amount extra is added only for the voucher, gift card and recharge
						// types; for an order no amount is passed here.
						anddroudPayintent.putExtra("paymentType", paymentType);
						if(paymentType == PAYMENT4VOUCHER)
							anddroudPayintent.putExtra("buyVoucherAmount", buyVoucherAmount);
						else if(paymentType == PAYMENT4GIFTCARD)
							anddroudPayintent.putExtra("buyGiftCardAmount", buyGiftCardAmount);
						else if(paymentType == PAYMENT4RECHARGEGIFTCARD)
							anddroudPayintent.putExtra("rechargeAmount", rechargeAmount);
						
						startActivityForResult(anddroudPayintent, ACTIVITY_REQUESTCODE_AndroidPay);
					 
						AndroidAppUtil.hideKeyboard(getActivity());
						
					break;

					case R.id.radioCrediCard:
						if(lastVisblePmtOptionId != -1){
							rootView.findViewById(lastVisblePmtOptionId).setVisibility(View.GONE);
						}
						rootView.findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
				 
						// Recomputes the card convenience fee into orderData each time the card
						// option is chosen, because pay at restaurant sets it back to 0.
						setCardConvCharge();
						if(paymentType == PAYMENT4VOUCHER ){
							
					    	Button button = (Button) rootView.findViewById(R.id.btnPayNow);
					      	button.setText("Pay "+ AppUtil.formatWithCurrency(buyVoucherAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
					 
					     }else if(paymentType == PAYMENT4GIFTCARD ){
						 
					    	Button button = (Button) rootView.findViewById(R.id.btnPayNow);
					      	button.setText("Pay "+ AppUtil.formatWithCurrency(buyGiftCardAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
					 
					     }else if(paymentType == PAYMENT4RECHARGEGIFTCARD ){
						 
					    	Button button = (Button) rootView.findViewById(R.id.btnPayNow);
					      	button.setText("Pay "+ AppUtil.formatWithCurrency(rechargeAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
					 
					     }else{
					      	Button button = (Button) rootView.findViewById(R.id.btnPayNow);
					 		// For an order the label joins the raw currency string with the
					 		// formatted total, while the other purchase types use
					 		// formatWithCurrency on their argument amounts.
					 		button.setText("Pay " + currencyType + AppUtil.formatNumber(orderData.getTotalBill()));
					     } 
						
						lastVisblePmtOptionId = R.id.layoutPayment;
						AndroidAppUtil.hideKeyboard(getActivity());
					break;
						
					case R.id.radioPayAtRestaurant:
						AndroidAppUtil.hideKeyboard(getActivity());
						if(lastVisblePmtOptionId != -1){
							rootView.findViewById(lastVisblePmtOptionId).setVisibility(View.GONE);
						}
						// Paying at the restaurant carries no card fee, so any fee set by an
						// earlier card selection is cleared.
						orderData.setCardConvCharges(0);
						rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.VISIBLE);
						lastVisblePmtOptionId = R.id.layoutPayatRest;
					break;
						
					default:
						break;
				}
					
		   		compoundButton.setTextColor(Color.RED);
		   	}else{
		   		compoundButton.setTextColor(Color.BLACK);
		   	}
		}
	};
	
	/**
	 * Id of the payment panel shown last, or -1 before any selection; each option hides this panel
	 * before showing its own so that only one stays visible.
	 */
	int lastVisblePmtOptionId = -1;
	
	private void renderPaymentOptions() {
		 
		 // The casts need the layout's radio buttons to be FontRadioButton instances, or a
		 // ClassCastException is raised here.
		 radioCrediCard = (FontRadioButton) rootView.findViewById(R.id.radioCrediCard);
		 radioGiftCard = (FontRadioButton) rootView.findViewById(R.id.radioGiftCard);
		 radioPayAtRestaurant = (FontRadioButton) rootView.findViewById(R.id.radioPayAtRestaurant);
		 radioAndroidPay = (FontRadioButton) rootView.findViewById(R.id.radioAndroidPay);
		 
		 radioCrediCard.setOnCheckedChangeListener(pmtOptChangeListener);
		 radioGiftCard.setOnCheckedChangeListener(pmtOptChangeListener);
		 radioPayAtRestaurant.setOnCheckedChangeListener(pmtOptChangeListener);
		 radioAndroidPay.setOnCheckedChangeListener(pmtOptChangeListener);		 
		 
		 // The gift card radio has no case in pmtOptChangeListener, so its work happens on click:
		 // logged-in users get the credit dialog and guests get the gift card code dialog.
		 radioGiftCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AndroidAppUtil.hideKeyboard(getActivity());
				if(lastVisblePmtOptionId != -1){
					rootView.findViewById(lastVisblePmtOptionId).setVisibility(View.GONE);
				}
				if(isLoggedInUser){
					showApplyCreditDialog(null);
				}else{
					showGiftCardDialog();
				}
				// Records layoutPayment as the open panel even though the gift card path does not
				// show it, so the next selection hides the card panel.
				lastVisblePmtOptionId = R.id.layoutPayment;
			}
		});
		 
		 // The default is picked in priority order: card first, then pay at restaurant if card is
		 // off, then gift card if neither is on.
		 boolean isCreditCardEnabled = isCreditCardPmtOptionEnabled();
		 if(isCreditCardEnabled){
			radioCrediCard.setVisibility(View.VISIBLE);
	 		radioCrediCard.setChecked(true);
	 		
	 		// For non-order purchases the card radio is hidden until the Android Pay check in
	 		// showAndroidPay reports ready, and that callback shows it again.
	 		if(!isAndroidPayReady && (paymentType == PAYMENT4VOUCHER || paymentType == PAYMENT4GIFTCARD || paymentType == PAYMENT4RECHARGEGIFTCARD))
	 			radioCrediCard.setVisibility(View.GONE);
	 		
	 		renderCreditCardOption();
		 }else{
		 	radioCrediCard.setVisibility(View.GONE);
		 	rootView.findViewById(R.id.layoutPayment).setVisibility(View.GONE);
		 } 
		 
		  
		 boolean isPayAtRestaurantEnabled = isPayAtRestPmtOptionEnabled();
		 if(isPayAtRestaurantEnabled){
			radioPayAtRestaurant.setVisibility(View.VISIBLE);
	 		if(!isCreditCardEnabled){ 
		 		radioPayAtRestaurant.setChecked(true); 
		 		// Reused as an "an option is already checked" flag so the gift card block below
		 		// does not also check its radio.
		 		isCreditCardEnabled = true;
	 		}
	 		
	 		showPayAtRestaurant();
		  } else{
		 	radioPayAtRestaurant.setVisibility(View.GONE);
		 	rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
		 } 
		 
		 // Gift card is offered only for orders and only when the gift card feature flag is on.
		 boolean isGiftCardPmtOptEnalbed = isGiftCardPmtOptionEnabled();
		 if(isGiftCardPmtOptEnalbed){
			radioGiftCard.setVisibility(View.VISIBLE);
	 		if(!isCreditCardEnabled){
		 		radioGiftCard.setChecked(true);
	 		} 
		 }else{
			 radioGiftCard.setVisibility(View.GONE);
			 rootView.findViewById(R.id.layoutGiftCardCreditOrGC).setVisibility(View.GONE);
		 } 
		 
		 // Android Pay is always set up for non-order purchases; orders need the "Y" Android Pay
		 // feature flag in the app state.
		 if(isAndroidPayPmtEnabled()){
		 	showAndroidPay();
		 }else{
			radioAndroidPay.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutAndroidPay).setVisibility(View.GONE);
		 } 
		 
		 rootView.findViewById(R.id.radioGroupPmtOptions).setVisibility(View.VISIBLE);
		  
	}
	
	/**
	 * Opens the credit or gift card dialog, passing an optional code and whether credit is already
	 * on the order; the dialog cannot be cancelled, so the user must answer it.
	 */
	private void showApplyCreditDialog(String optionalGCCode) {
		
        ApplyCreditOrGCDialogFragment confirmationFragment = new ApplyCreditOrGCDialogFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("gcCode", optionalGCCode);
        bundle.putBoolean("creditUsed", orderData.getCreditApplied() > 0 );
        
        confirmationFragment.setArguments(bundle);
        confirmationFragment.setCancelable(false);
        confirmationFragment.show(getActivity().getSupportFragmentManager(), "Use Credit");
	}
	
	private void showPayAtRestaurant() {
		
		// When credit is applied and gift-card payments require a card ("Y"), pay at restaurant is
		// removed; otherwise the button is wired to placeOrder4PayAtRestaurant.
		if(orderData.getCreditApplied() > 0 && "Y".equals(RestoAppCache.getAppState(getActivity()).getOnlyCCForGiftCard())){
			
			radioPayAtRestaurant.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
		}else {
			
			Button button = (Button) rootView.findViewById(R.id.btnPayAtRestaurant);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					placeOrder4PayAtRestaurant();
				}
			});
		}
	}

	private void renderPaymentInfo(){
		
		// Pre-fills the email and, if present, the name from the stored person record; the name
		// matters because saveCreditCard needs at least two name parts.
		PersonData personDetail = new PersonService(getActivity()).getPersonDetail();
		if (personDetail != null){
		
			((EditText)rootView.findViewById(R.id.editTxtEmailId)).setText(personDetail.getEmailId());
			if(!AndroidAppUtil.isBlank(personDetail.getCustomerName()))
				((EditText)rootView.findViewById(R.id.editTxtName)).setText(personDetail.getCustomerName());
		}
		editTxtExpDate = (EditText) rootView.findViewById(R.id.editTxtExpiryDate);
		// InputValidator keeps the expiry field in MM/YY form, and textWatcherCreditCard keeps the
		// card number dash-formatted, which saveCreditCard later strips.
		editTxtExpDate.addTextChangedListener(new InputValidator());
		
		((EditText)rootView.findViewById(R.id.editTxtCardNumber)).addTextChangedListener(textWatcherCreditCard);
		 
		Button button = (Button) rootView.findViewById(R.id.btnPayNow);
		
		if(paymentType == PAYMENT4VOUCHER )
			button.setText("Pay "+ AppUtil.formatWithCurrency(buyVoucherAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
		else if(paymentType == PAYMENT4GIFTCARD )
	 		button.setText("Pay "+ AppUtil.formatWithCurrency(buyGiftCardAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
		else if(paymentType == PAYMENT4RECHARGEGIFTCARD )
	 		button.setText("Pay "+ AppUtil.formatWithCurrency(rechargeAmount, RestoAppCache.getAppState(getActivity()).getCurrency()));
		else
		 	button.setText("Pay " + currencyType + AppUtil.formatNumber(orderData.getTotalBill()));
	 		
	 	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only orders check the time slot again at tap time, because the slot can expire
				// while the user types card details.
				if(paymentType == PAYMENT4ORDER){
					long currentTime = DateUtil.getCurrentTime(getActivity()).getTime();
			    	 if(currentSelectedTime < currentTime){
		    			 AndroidAppUtil.showBottomSheetDialog(getActivity(), "Order Time",
									"Selected time slot is expired  .Please select another time slot .",
									getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
								new OrderService(getActivity()).setSelectTimeSloat(0);
								return;
			    	 }else{
			    		 saveCreditCard();
			    	 }
				}else{
					saveCreditCard();
				}
			}
		});
		 
	 	rootView.findViewById(R.id.btnScanCreditCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
				 
				// card.io asks for the cardholder name only when the name field is blank; expiry
				// and CVV are always required, and manual entry inside the scanner is turned off.
				scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, AndroidAppUtil.isBlank((((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString())));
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
	 	
	 	// The progress dialog is created here, so startProgress and finishProgress work only after
	 	// the card option has been rendered.
	 	progressDialog = new ProgressDialog(getActivity());
   	 	progressDialog.setCanceledOnTouchOutside(false);
   	 	progressDialog.setMessage(getResources().getString(R.string.requestInProgressString));
	}
	
	private void showAndroidPay(){
		
		// The connection callbacks are empty; the client is used only for the isReadyToPay query
		// below and is disconnected in its result callback.
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity())
			.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(@Nullable Bundle bundle) {
				}
				
				@Override
				public void onConnectionSuspended(int i) {
				}
			})
			.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
				}
			})
			.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
					.setEnvironment("PM".equals(RestoAppCache.getAppState(getActivity()).getAndroidPayMode()) ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
					.setTheme(WalletConstants.THEME_LIGHT)
					.build())
			.build();
		googleApiClient.connect();
		
		Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback( new ResultCallback<BooleanResult>() {
			@Override
			public void onResult(@NonNull BooleanResult booleanResult) {
				
				googleApiClient.disconnect();
				// Ready needs both a successful status and a true value; after that, non-order
				// purchases show and check the card radio that renderPaymentOptions hid.
				isAndroidPayReady = booleanResult.getStatus().isSuccess() && booleanResult.getValue();
				if(isAndroidPayReady && !isApplyCreditInProgress){
					radioAndroidPay.setVisibility(View.VISIBLE);
					if(paymentType == PAYMENT4VOUCHER || paymentType == PAYMENT4GIFTCARD || paymentType == PAYMENT4RECHARGEGIFTCARD){
						radioCrediCard.setVisibility(View.VISIBLE);
						radioCrediCard.setChecked(true);
					}
				}
			}
		});
	}
	
	/**
	 * Builds the confirmation text: the selected restaurant's name, address and phone, then a
	 * proceed message picked by test mode and by whether this is the master app.
	 */
	private String getProceedOrderMsg(){
		
		int msgResourceId = R.string.msgProceedOrder;
		if(isTestMode){
			if(AndroidAppUtil.isMasterApp()){
				msgResourceId = R.string.msgProceedTestOrder4MasterApp;
			}else{
				msgResourceId = R.string.msgProceedTestOrder;
			}
		} 
		RestaurantData restaurantData = new RestaurantService(getActivity()).getRestaurantData(orderData.getRestaurantId());
		String restoAddress = "You are placing order with  \n\n"+restaurantData.getRestoName() +",\n"+
				restaurantData.getAddress1line() +",\n" + restaurantData.getAddress1() + ", " + restaurantData.getState() +
				", " + restaurantData.getZipCode() + ",\n Phone No:("+ restaurantData.getPhoneNo() +")\n\n";
		
		return restoAddress + getResources().getString(msgResourceId);
	}
	
	private void startProgress(){
		progressDialog.show();
	}
	private void finishProgress(){
		progressDialog.dismiss();
	}
	/**
	 * Called by the confirmation dialogs; the positive button runs the step stored in
	 * currentDialogAction, and the negative button on a pending order placement drops the token
	 * and the Android Pay flag so a stale token is not reused.
	 */
	@Override
	public void onDialogButtonClicked(boolean positiveButtonClicked) {
		
		if(positiveButtonClicked){
			
			switch (currentDialogAction) {
				case DIALOG_ACTION_placeOrder: 
					// Places the order with the token already stored in orderData.
					new ProcessOrderAsynkTask(getActivity(), true).execute();
					currentDialogAction = 0;
				break;
	
				case DIALOG_ACTION_NavigateToOrderInfo: 
					currentDialogAction = 0;
					// Clears the server order id before going back to the menu so the next
					// checkout starts a new order.
					resetOrder();
					new OrderService(getActivity()).navigate2MenuHomeActivity();
				break;
					
				// This action only closes the dialog; the user stays on the screen to choose the
				// card option.
				case DIALOG_ACTION_CreditCardNavigate: 
					 currentDialogAction =  0;
				break; 
					
				case  DIALOG_ACTION_PayByCreditCard: 
					currentDialogAction =  0;
					// Reached after the order confirmation in saveCreditCard; it reads the card
					// fields again and starts tokenisation.
					payByCreditCard();
				break; 
					
				case DIALOG_ACTION_showRestHrs: 
					currentDialogAction = 0;
					new CalenderService(getActivity()).navigateToRestaurantHrsActivity(0, 0, 0, false, null); 
				break;
			}

		}else{
			if(currentDialogAction == DIALOG_ACTION_placeOrder){
				currentDialogAction = 0;
				orderData.setToken(null);
				orderData.setIsAndroidPayPayment(null);
			}else{
				currentDialogAction = 0;
			}
		} 
	}
	
	/**
	 * Resets any placed order id before telling the host to continue.
	 */
	public void continueClick(Action action) {
		resetOrder();
		callback.onClickOfContinue(action);
	}
	
	/**
	 * Callback from PaymentProcessorUtil once tokenisation finishes; an error message takes
	 * priority over the token, otherwise the token goes to the task for the current purchase type.
	 */
	@Override
	public void onPaymentTokenCreated(String token, String errorMessage) {
		if(!AndroidAppUtil.isBlank(errorMessage)){
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), errorMessage, getResources().getString(R.string.lblOk), null);
			finishProgress();
			setButtonEnabled4ProcessOrder(true);
		}else{
			 
			finishProgress();
			
			if(paymentType == PAYMENT4VOUCHER ){
				
				processPayment4Voucher(token);
				
			}else if(paymentType == PAYMENT4GIFTCARD ){
				
				processPayment4GiftCard(token);
			}else if(paymentType == PAYMENT4RECHARGEGIFTCARD ){
				
				processPayment4GiftCardRecharge(token);
			}else if (paymentType == PAYMENT4ORDER){
				
				// An order with no server id yet is placed with the token, while one that already
				// has an id (after a failed payment) is paid again through OrderRepaymentTask.
				if(token !=  null && orderData.getOrderId() <= 0 ) {
				
					orderData.setToken(token);
					// Outside test mode the order is placed at once; in test mode the user
					// confirms first and the DIALOG_ACTION_placeOrder step in
					// onDialogButtonClicked places it.
					if(!isTestMode){
						new ProcessOrderAsynkTask(getActivity(), true).execute();
					}else{
						currentDialogAction = DIALOG_ACTION_placeOrder;
						new CommonAlertDialog(this).showDialog(getActivity(), getResources().getString(R.string.msgProceedTestOrder), 
								getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
					}
				}else if(token !=  null &&  orderData.getOrderId() > 0 ){
					
					orderData.setToken(token);
					new OrderRepaymentTask(getActivity(), true, true).execute();
				} 
		    }
		}
	}
	
	private void processPayment4Voucher(String token) {
		new ProcessPayment4VoucherTask(getActivity(), token).execute();
	}
	
	private void processPayment4GiftCard(String token) {
		new ProcessPayment4GiftCardTask(getActivity(), token).execute();
	}
	
	private void processPayment4GiftCardRecharge(String token) {
		new ProcessPayment4GCRechargeTask(getActivity(),token).execute();
	}
	
	/**
	 * Reads the time slot again, then applies the pay-at-restaurant rules in order: discounts that
	 * need a card, then gift-a-meal, which forces a card, then the maximum amount payable at the
	 * restaurant, and only then the final confirmation.
	 */
	private void placeOrder4PayAtRestaurant(){
		
		currentSelectedTime = new OrderService(getActivity()).getSelectTimeSloat();
    	long currentTime = DateUtil.getCurrentTime(getActivity()).getTime();

		if(currentSelectedTime < currentTime){
			AndroidAppUtil.showBottomSheetDialog(getActivity(), "Order Time",
					"Selected time slot is expired .Please select another time slot .",
					getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
				new OrderService(getActivity()).setSelectTimeSloat(0);
				return;
		} else if (currentSelectedTime <= 0) {
			AndroidAppUtil.showBottomSheetDialog(
					PaymentFragmentNew.this, getActivity(),
					"Please select time",
					"Please select time for place order.", "ok", null,
					R.drawable.clock);
		} else{
		
			//Check for Payatrestaurant with loyalty and coupon code
			if (orderData.getTotalBill() > 0
					&& (orderData.getLoyaltiAmtApplied() > 0
					|| orderData.getCreditApplied() > 0 || orderData
					.getAppliedCouponId() > 0)
					&& RestoAppCache.getAppState(getActivity())
					.getDiscountAllowOnlyCreditCard()
					.equalsIgnoreCase("Y")) {
				currentDialogAction = 0;
				AndroidAppUtil.showBottomSheetDialog(PaymentFragmentNew.this, getActivity(),
						"Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard),
						getResources().getString(R.string.lblOk), null,
						R.drawable.coupon);
				
			} 
			else if ((orderData.getTotalAmount() > 0 && orderData.getCreditApplied() < 0)
					|| "Y".equals(new OrderService(getActivity()).getGiftAMeal())) {
				currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
				new CommonAlertDialog(this,true).showDialog(getActivity(), getResources().getString(R.string.lblGiftAMealForce), 
						getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
				
			} else{

				//Check for max order amount to pay at restaurant 
				float maxOrderAmount4CC = RestoAppCache.getAppState(getActivity()).getMaxPayRestaurantAmount();
				// A missing, zero, negative or NaN limit falls back to 50; for example, a total of
				// 60 against that default asks the user to pay by card.
				if(!(maxOrderAmount4CC > 0)){
					maxOrderAmount4CC = 50;
				}
				 
				if(orderData.getTotalAmount() > maxOrderAmount4CC ){
					currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
					String str = getResources().getString(R.string.lblMessageCreditCard);
					// Inserts the currency and the limit just before the first lowercase 'p' of
					// the message, so the resource text must contain a 'p'.
					str = str.substring(0,str.indexOf('p'))+currencyType+AppUtil.formatNumber(maxOrderAmount4CC)+" "+str.substring(str.indexOf('p'),str.length());
					String ok = getResources().getString(R.string.lblYesNo_Yes);
					String cacel = getResources().getString(R.string.lblYesNo_NO); 
					AndroidAppUtil.showBottomSheetDialog(PaymentFragmentNew.this, getActivity(),
							"Please select time", str, ok,
							cacel, R.drawable.clock);
				}else { 
					currentDialogAction = DIALOG_ACTION_placeOrder;
					new CommonSpanableAlertDialog(this,this,true,true).showDialog(getActivity(), 
						getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
				 }
				}
		}
	}

	/**
	 * Dials the restaurant number tapped in the spannable confirmation text; any failure starting
	 * the dialer is ignored.
	 */
	@Override
	public void onTextClickListener(String mobileNo) {
		
		try{
			Uri number = Uri.parse("tel:"+mobileNo);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
		}catch (Exception e) {  }
	}
	
	/**
	 * The order id, loyalty points and the two limit messages go to the confirmation screen;
	 * CLEAR_TOP and finish() remove checkout from the back stack.
	 */
	private void navigate2OrderPlacedActivity(int loyaltyPointEarned, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg) {
		
        Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
        intent.putExtra("loyaltyPointEarned", loyaltyPointEarned);
        intent.putExtra("orderId", orderData.getOrderId());
        intent.putExtra("maxOrderPerTimeSlotLimitMsg", maxOrderPerTimeSlotLimitMsg);
        intent.putExtra("maxQtyPerDayLimitMsg", maxQtyPerDayLimitMsg);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		getActivity().finish();
	} 
	
	
	/**
	 * Shown when the order was saved but the card payment failed; the token is cleared first so a
	 * retry must make a new one.
	 */
	public void showPaymentFaliedAlert(String msg, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg) {
		orderData.setToken(null);
		View view = getActivity().getLayoutInflater().inflate(R.layout.common_alert_dialog, null);
		final android.app.AlertDialog currentAlertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
		currentAlertDialog.setView(view);
		
		String title = RestoAppCache.getAppState(getActivity()).getSelectedRestoName();
		if (AndroidAppUtil.isBlank(title)) {
			title = getResources().getString(R.string.app_name);
		}
		((TextView) view.findViewById(R.id.txtViewHeaderTitle)).setText(title);
		Button btnOk = ((Button) view.findViewById(R.id.btnPositive));
		btnOk.setText("Retry Payment");

		btnOk.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				currentAlertDialog.dismiss();
				// Retry only empties the card number, CVC and expiry and focuses the number field;
				// name and email are kept.
				clearPaymentEditTexts();
			}
		});
		
		// A negative "Pay at Restaurant" button is offered only when the delivery type allows both
		// methods ("BOT") and no gift card credit that needs card payment is applied.
		boolean isGCPaymentDone = orderData.getCreditApplied() > 0 && RestoAppCache.getAppState(getActivity()).getOnlyCCForGiftCard().equals("Y");
		
		if(!isGCPaymentDone && "BOT".equalsIgnoreCase(new OrderService(getActivity()).getPaymentConfigByDelType(orderData.getDeliveryType()))){
			
			Button btnNevigative = ((Button) view.findViewById(R.id.btnNegative));
			btnNevigative.setText("Pay at Restaurant");
			
			btnNevigative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					currentAlertDialog.dismiss();
					
					float maxOrderAmount4CC = RestoAppCache.getAppState(getActivity()).getMaxPayRestaurantAmount();
					if(!(maxOrderAmount4CC > 0)){
						maxOrderAmount4CC = 50;
					}

					// Repeats the placeOrder4PayAtRestaurant limits in the other order: amount
					// limit first, then the card-only discount rule, and only then the repayment
					// with payByCard false.
					if(orderData.getTotalAmount() > maxOrderAmount4CC ){
						currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
						String str = getResources().getString(R.string.lblMessageCreditCard);
						str = str.substring(0,str.indexOf('p'))+"$"+AppUtil.formatNumber(maxOrderAmount4CC)+" "+str.substring(str.indexOf('p'),str.length());
						new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), str, getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
					}else if (orderData.getTotalBill() > 0
							&& (orderData.getLoyaltiAmtApplied() > 0
							|| orderData.getCreditApplied() > 0 || orderData
							.getAppliedCouponId() > 0)
							&& RestoAppCache.getAppState(getActivity())
							.getDiscountAllowOnlyCreditCard()
							.equalsIgnoreCase("Y")) {
						currentDialogAction = 0;
				 		String message = getResources().getString(R.string.lblDiscountAllowOnlyCreditCard);
							
				 		new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), message, getResources().getString(R.string.lblOk), null);
					}else {
						new OrderRepaymentTask(getActivity(), true, false).execute();
					}
				}
			});
			view.setBackgroundColor(
					AppCustomizationUtil.getAppConfigMapValue(getActivity(),
							"APP_CUST_BACKGROUND_COLOR"));

			msg = msg + " or Pay At Restaurant.";
		
		}else{ 
			view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
			msg = msg + ".";
		}
		
		//Show content message 
		TextView txtContent = (TextView) view.findViewById(R.id.txtViewDialogContent);
		txtContent.setTextColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_BODY_TEXT_COLOR"));
		txtContent.setText(msg);
		
		// When a limit message exists, the restaurant phone placeholder is replaced, the whole
		// message is made red, the phone number is made tappable to call, and it is appended below
		// the main message.
		if(!AndroidAppUtil.isBlank(maxOrderPerTimeSlotLimitMsg) || !AndroidAppUtil.isBlank(maxQtyPerDayLimitMsg)){
			String msgText =  AndroidAppUtil.isBlank(maxOrderPerTimeSlotLimitMsg) ? maxQtyPerDayLimitMsg :maxOrderPerTimeSlotLimitMsg; 
		 	final String restoPNo = PhoneNumberUtils.formatNumber(new RestaurantService(getActivity()).getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId()).getPhoneNo());
		 	msgText = msgText.replace("<Restaurant_Phone_No>", restoPNo);

		 	int start = msgText.indexOf(restoPNo);
		 	int end = start+restoPNo.length();
		 	SpannableString spanString = new SpannableString(msgText);
		 	spanString.setSpan(new  ForegroundColorSpan(Color.RED), 0, spanString.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		 	spanString.setSpan(new ClickableSpan() {
				
				@Override
				public void onClick(View view) {
					RestaurantService rs = new RestaurantService(getActivity());
		    	 	rs.makeCallToRestaurant(getActivity());
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 	txtContent.setMovementMethod(LinkMovementMethod.getInstance());

		 	CharSequence ss = TextUtils.concat(msg,"\n",spanString);
		 	txtContent.setText(ss);
		}
		 	
		
		// Backing out of the dialog resets the order id to 0 and resets the stored order info, so
		// a later checkout creates a new order.
		currentAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			orderData.setOrderId(0);
				new OrderService(getActivity()).resetOrderInfo(orderData,false);
			}
		});  
		
		currentAlertDialog.show();
	}
	
	private void clearPaymentEditTexts() {
		EditText editTxtCreditCard = (EditText)rootView.findViewById(R.id.editTxtCardNumber);
		editTxtCreditCard.setText("");
		 ((EditText)rootView.findViewById(R.id.editTxtCVC)).setText("");
		 ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).setText("");
		 editTxtCreditCard.requestFocus();
	}
	
	
	/**
	 * A value with "%" is a rate on the total bill: "3%" on a bill of 20 gives 20*(3/100)=0.6;
	 * without "%" it is a flat fee, so "2" gives 2.0. A blank setting leaves the current charge
	 * unchanged.
	 */
	public void setCardConvCharge(){
		String cardConv = RestoAppCache.getAppState(getActivity()).getCardConvFees();
		if(!AppUtil.isBlank(cardConv)){
			float fees = 0, totalBill = orderData.getTotalBill();
			
			if(cardConv.contains("%")){
				String strVal = AppUtil.getValAtIndex(cardConv.split("%"), 0);
				float val = AppUtil.parseFloat(strVal);
				fees = totalBill*(val/100);
				orderData.setCardConvCharges(fees);
			}else{
				fees = AppUtil.parseFloat(cardConv);
				orderData.setCardConvCharges(fees);
			}
		}
	}
	
	/**
	 * Runs the local checks in order: a non-blank name needs at least two space-separated parts, a
	 * non-blank email must be valid, and the Stripe Card must pass number, expiry and CVC checks;
	 * the first failure is shown and nothing is sent.
	 */
	public void saveCreditCard(){
		
		String user = ((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString();
		String number = ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().toString().replaceAll("-", "");
		final String email = ((EditText)rootView.findViewById(R.id.editTxtEmailId)).getText().toString();

		String cvcString = ((EditText)rootView.findViewById(R.id.editTxtCVC)).getText().toString();
		// The expiry text is split on "/", so "MM/YY" as kept by InputValidator gives the month
		// and the two-digit year.
		String [] expValArray = ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString().split("/");
		int expMonth = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(expValArray, 0));
		int expYear = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(expValArray, 1));
		
		if(!AndroidAppUtil.isBlank(user)){
			String [] nameParts = user.split(" ");

			if(nameParts.length < 2){
				currentDialogAction = 0;
				new CommonAlertDialog(this).showDialog(getActivity(), "Please enter card holder first name and last name.", getResources().getString(R.string.lblOk), null);
				return;
			}
		}
		if(!AppUtil.isBlank(email) && !AndroidAppUtil.isvalidEmailAddress(email)){
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), "Please enter valid email address.", getResources().getString(R.string.lblOk), null);
			return;
		}

		Card card = new Card(number, expMonth, expYear, cvcString);
		
		String errorMsg = "";
		if(!card.validateNumber()){
			errorMsg = "The card number that you entered is invalid";
		}else if(!card.validateExpiryDate()){
			errorMsg = "The expiration date that you entered is invalid";
		}else if(!card.validateCVC()){
			errorMsg = "The CVV code that you entered is invalid";
		}
		
		if(!AndroidAppUtil.isBlank(errorMsg)){
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), errorMsg, getResources().getString(R.string.lblOk), null);
		}else{
			
			// Non-order purchases are one-off payments: the processor and publishable key come
			// from app config, and when either is blank they are synced first, after which
			// SyncAdhocPaymentConfig calls initTransaction.
			if(paymentType == PAYMENT4VOUCHER || paymentType == PAYMENT4GIFTCARD || paymentType == PAYMENT4RECHARGEGIFTCARD){
			
				try {
					orderData.setAdhocPayment(true);
					orderData.setReceiptEmail(email);
	
					//Sync adhoc payment configuration if it is not available at local db 
	
					startProgress();
					if(AndroidAppUtil.isBlank(RestoAppCache.getAppConfig(getActivity()).getAdhocPaymentProcessor()) ||
							AndroidAppUtil.isBlank(RestoAppCache.getAppConfig(getActivity()).getAdhocPaymentPublishableKey())){
	
						SyncAdhocPaymentConfig task = new SyncAdhocPaymentConfig(getActivity(), number, expMonth, expYear, cvcString);
						task.execute();
					}else{
						initTransaction(number, expMonth, expYear, cvcString);
					}
				}catch (PaymentException e) {
					new CommonAlertDialog(this).showDialog(getActivity(), e.getMessage(), getResources().getString(R.string.lblOk), null);
					e.printStackTrace();
					finishProgress();
				}
				
			}else if(paymentType == PAYMENT4ORDER){
				 
				// Orders are confirmed first; the DIALOG_ACTION_PayByCreditCard step then calls
				// payByCreditCard, which tokenises with the selected restaurant's processor.
				currentDialogAction = DIALOG_ACTION_PayByCreditCard;
				new CommonSpanableAlertDialog(this,this,true,true).showDialog(getActivity(), getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			 
    		} 
        }
	}

	private void initTransaction(String number, int expMonth, int expYear,	String cvcString) throws PaymentException{
		// Only the payment processor is set on this RestaurantData, taken from the one-off payment
		// config rather than from a restaurant record.
		RestaurantData restaurantData = new RestaurantData();
		restaurantData.setPaymentProcessor(RestoAppCache.getAppConfig(getActivity()).getAdhocPaymentProcessor());
		PaymentProcessorUtil.initiateTransaction(restaurantData, orderData, getActivity(), this, "", 
				number, expMonth, expYear, cvcString, null,null);
	}
		
	/**
	 * Stores the receipt email and split name on orderData, disables both pay buttons and starts
	 * tokenisation; the result arrives in onPaymentTokenCreated, which re-enables the buttons on
	 * error.
	 */
	public void payByCard(String lastName,String firstName,String email, String user, String number, int expMonth , int expYear, String cvcString){
		
		orderData.setReceiptEmail(email);
		orderData.setCustomerFName(firstName);
		orderData.setCustomerLName(lastName);
				
		try {
			startProgress();
			setButtonEnabled4ProcessOrder(false);
			PaymentProcessorUtil.initiateTransaction(new RestaurantService(getActivity()).getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId()), orderData, getActivity(), this, user, 
					number, expMonth, expYear, cvcString, "", "");
		} catch (PaymentException e) { 
			currentDialogAction = 0;
			new CommonAlertDialog(this).showDialog(getActivity(), e.getMessage(), getResources().getString(R.string.lblOk), null);
			e.printStackTrace();
			finishProgress();
			setButtonEnabled4ProcessOrder(true);
		}	
	} 
	public void payByCreditCard(){ 
		 
		String user = ((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString();
		String number = ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().toString().replaceAll("-", "");
		final String email = ((EditText)rootView.findViewById(R.id.editTxtEmailId)).getText().toString();

		String cvcString = ((EditText)rootView.findViewById(R.id.editTxtCVC)).getText().toString();
		String [] expValArray = ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).getText().toString().split("/");
		int expMonth = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(expValArray, 0));
		int expYear = AppUtil.parseInt(AndroidAppUtil.getValueAtIndex(expValArray, 1));
		String lastname = "";
		String firstname = ""; 
		
		 if(!AndroidAppUtil.isBlank(user)){
			 // Splits on single spaces: "A B" gives first "A" and last "B", while "A B C" gives
			 // first "A" and last " B C", with the loop adding a leading space before each later
			 // part.
			 String [] nameParts = user.split(" ");
			 if(nameParts.length < 2){
		    		Toast.makeText(getActivity(), "Please enter card holder first name and last name.", Toast.LENGTH_LONG).show();
				return;
			 }
			 
			 firstname = nameParts[0];
			 if(nameParts.length > 2 ){
			 for(int i = 1 ; i < nameParts.length;i++){
		    	    lastname = lastname + " "+ nameParts[i];
		     }}else{
		    	 lastname = nameParts[1]; 
		     }
		}
		 
		payByCard(lastname, firstname, email, user, number, expMonth, expYear, cvcString); 
		 
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The gift card code activity returns a code that is passed into the credit dialog.
		if(requestCode == ACTIVITY_RequestCode4GiftCard && resultCode == Activity.RESULT_OK){
			
			showApplyCreditDialog(data.getStringExtra("gcCode"));
			
		}else if(requestCode == ACTIVITY_RequestCode4ScanCard){
			
			// A scan with no result counts as cancelled; otherwise the name is filled only if
			// scanned, and the expiry is filled only when card.io reports it valid.
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
	            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
	            if(!AndroidAppUtil.isBlank(scanResult.cardholderName)){
	            	((EditText)rootView.findViewById(R.id.editTxtName)).setText(scanResult.cardholderName);
	            }
	            ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).setText(scanResult.getFormattedCardNumber());
	            ((EditText)rootView.findViewById(R.id.editTxtCVC)).setText(AndroidAppUtil.isBlank(scanResult.cvv) ? "" : scanResult.cvv);
	            ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).setText(scanResult.isExpiryValid() ? String.format("%02d/%s", scanResult.expiryMonth, (scanResult.expiryYear% 100)) :"");
	        } else {
	        	Toast.makeText(getActivity(), "Scanning cancelled", Toast.LENGTH_LONG).show();
	        }
		}
		else if(requestCode == ACTIVITY_REQUESTCODE_AndroidPay && Activity.RESULT_OK == resultCode) {
			String token  = data.getStringExtra("token");
			// A token of "-1" from PaymentByAndroidPayActivity marks the test environment and
			// places no order; any other non-blank token is stored with the Android Pay flag "Y"
			// and confirmed before the order is placed.
			if(token.equals("-1")){
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(),"Android Pay running in test environment.Order could not be processed.", "OK", null);
			}else if(!AndroidAppUtil.isBlank(token)){
				orderData.setToken(token);
				orderData.setIsAndroidPayPayment("Y");
				currentDialogAction = DIALOG_ACTION_placeOrder;
				new CommonSpanableAlertDialog(this,this,true,true).showDialog(getActivity(), getProceedOrderMsg(), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			}else{
				Toast.makeText(getActivity(), "Error Occured.Please try again." , Toast.LENGTH_LONG).show();
			}
		}
		
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both interfaces come from the host context; if either cast fails the exception is only
		// printed, and the callback that failed stays null.
		try{
			callback = (OnClickOfContinueListener) context;
			callback4Payment = (onPaymentDone) context;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetOrder() {
		// Only an order that already has a server id is reset.
		if(orderData.getOrderId() > 0){
			orderData.setOrderId(0);
			new OrderService(getActivity()).resetOrderInfo(orderData,false);
		}
	}
	
	/**
	 * A null reference code applies nothing; otherwise the chosen credit and its amount are saved
	 * and the host, which must be FinalizeOrderActivity, reloads its summary.
	 */
	public void onApplyCredit(String creditReferenceCode, float creditAmt)  {
		
		if(creditReferenceCode != null ){
			new OrderService(getActivity()).saveSelectedCredits(creditReferenceCode);
			new OrderService(getActivity()).saveAvailableCredits(creditAmt);
			availableCredit = creditAmt;
			useCredit = true;
			
			((FinalizeOrderActivity)getActivity()).loadSummary();
		}
	}
	
	public void showGiftCardDialog() {
		
        GiftCardCodeDialogFragment confirmationFragment = new GiftCardCodeDialogFragment();
        confirmationFragment.setCancelable(false);
	    confirmationFragment.show(getActivity().getSupportFragmentManager(), "Use Gift Card");
	}
	
	/**
	 * Same dialog as showApplyCreditDialog, with an extra flag telling it whether the gift card is
	 * to be attached.
	 */
	public void onGetGiftCardCode(String optionalGCCode, boolean isAddedToc) {
		
        ApplyCreditOrGCDialogFragment confirmationFragment = new ApplyCreditOrGCDialogFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("gcCode", optionalGCCode);
        bundle.putBoolean("creditUsed",  orderData.getCreditApplied() > 0);
        bundle.putBoolean("attachGiftCard",  isAddedToc);
        
        confirmationFragment.setArguments(bundle);
        confirmationFragment.setCancelable(false);
        confirmationFragment.show(getActivity().getSupportFragmentManager(), "Use Credit");
		
	}
	
	/**
	 * Both buttons are toggled together so that neither a card payment nor a pay-at-restaurant
	 * order can start while a request is running.
	 */
	private void setButtonEnabled4ProcessOrder(boolean enable) {
		rootView.findViewById(R.id.btnPayNow).setEnabled(enable);
		rootView.findViewById(R.id.btnPayAtRestaurant).setEnabled(enable);
	}
	 
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(menu.findItem(R.id.action_filter) != null)
			menu.findItem(R.id.action_filter).setVisible(false);
	}
	
	/**
	 * renderPaymentInfo wires the card fields and builds the progress dialog, then the fee is
	 * worked out from the current total.
	 */
	public void renderCreditCardOption() {
		
		 renderPaymentInfo();
		 setCardConvCharge();
	}
	
	@Override
	public void onDateTimeSelected(long selectTime) {

	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData selectedDelAddr) {

	}

	@Override
	public void onItemSelected(int position, int itemId, int qty) {

	}

	@Override
	public void onPaymentCompleted(boolean status, String buyGiftCardResponse) {

	}
	
	/**
	 * Fetches the one-off payment processor settings in the background, then continues the card
	 * payment started in saveCreditCard using the card details it was given.
	 */
	private class SyncAdhocPaymentConfig extends RestoCommonTask {
		
		String errorMsg = null;
		boolean result = false;
		String cardNo, cvv;
		int expMonth, expYear;
				
		public SyncAdhocPaymentConfig(Activity applicationContext, String number, int expMonth , int expYear , String cvcString) {
			super(applicationContext,false);
			cardNo = number;
			cvv = cvcString;
			this.expMonth = expMonth;
			this.expYear = expYear;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				RestaurantDeploymentService restoDeploymentService = new RestaurantDeploymentService(appContext);
				result = restoDeploymentService.syncAdhocPaymentConfig();
			}catch (ApplicationException e) {
				this.errorMsg = e.getMessage();
			}
			return null; 	
		}

		@Override
		protected void onPostExecute(Void p) {
			super.onPostExecute(p);
			
			// On success the transaction starts and the progress dialog stays up until
			// onPaymentTokenCreated; on failure the progress is closed and the sync error, or a
			// default message, is shown.
			if(result){
				try {
					initTransaction(cardNo, expMonth, expYear, cvv);
				}catch (PaymentException e) {
					currentDialogAction = 0;
					new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), e.getMessage(), getResources().getString(R.string.lblOk), null);
					e.printStackTrace();
					finishProgress();
				}
			}else{
				finishProgress();
				String syncErrorMsg = AndroidAppUtil.isBlank(errorMsg) ? "Error occured while processing paymentType.Please try again" : errorMsg;
					currentDialogAction = 0;
					new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), syncErrorMsg, getString(R.string.lblOk), null);
			}
		}
	}
	
	public class ProcessPayment4GiftCardTask extends RestoCommonTask {
		 
		String token;
		String errorMsg = null;
		Bundle response;
		
		public ProcessPayment4GiftCardTask(Activity applicationContext, String token) {
			super(applicationContext, true);
			this.token = token;
		}
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The service gets the full arguments Bundle, so the gift card purchase details
				// come from the same arguments the fragment was created with.
				response = new GiftCardService(appContext).processPayment4BuyGiftCard(orderData, token, getArguments());
			}catch(ApplicationException e){
				this.errorMsg = e.getMessage();
				response = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			finishProgress();
			if(response != null){
					
				// Only a payment status of "D" counts as success; the buyer and recipient details
				// from the arguments are added to the response before it is passed to the host.
				if("D".equals(response.get("paymentStatus"))){
					response.putString("buyerEmail", getArguments().getString("buyerEmail"));
					response.putString("toEmailIds", getArguments().getString("toEmailIds"));
					response.putFloat("gcAmount", getArguments().getFloat("gcAmount"));
					
					response.putBoolean("ispaymentdone", true);
					response.putFloat("availableCredit" , 0);
					response.putString("buygcresponse" , null);
					callback4Payment.onPaymentDone(response);
				}else {
					currentDialogAction = 0;
					new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), "Error occured while buying gift card.Please try again",getString(R.string.lblOk), null);
				}
			}else {
				// When the service throws, the error message is shown as a toast instead of a
				// dialog.
				Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public class ProcessPayment4VoucherTask extends RestoCommonTask {
		 
		String token;
		String errorMsg = null;
		Bundle response;
		
		public ProcessPayment4VoucherTask(Activity applicationContext, String token) {
			super(applicationContext, true);
			this.token = token;
		}
		@Override
		protected Void doInBackground(Void... params) {

			try {
				response = new VoucherService(appContext).processPayment4BuyVoucher(orderData, token,getArguments());
			}catch(ApplicationException e){
				this.errorMsg = e.getMessage();
				response = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			finishProgress();
			if(response != null){
					
				if("D".equals(response.get("paymentStatus"))){
					response.putString("buyerEmail", getArguments().getString("buyerEmail"));
					response.putString("buyerName", getArguments().getString("buyerName"));
					response.putString("buyerMobile", getArguments().getString("buyerMobile"));
					
					// Uses buyGiftCardAmount, which holds the same "totalAmt" argument as
					// buyVoucherAmount.
					response.putFloat("totalAmt", buyGiftCardAmount);
					callback4Payment.onPaymentDone(response);
				}else {
					
					currentDialogAction = 0;
					new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), "Error occured while buying voucher.Please try again",getString(R.string.lblOk), null);
				}
			}else {
				Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sends orderData, token included, to the server to place the order; the buttons are disabled
	 * before the work starts and re-enabled on every path except success.
	 */
	public class ProcessOrderAsynkTask extends RestoCommonTask {
		
		String result, errorMsg = null, validationMsg = null, dateValidationErr = null;
		String maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg;
		boolean isInternetAvailable = false;
				
		public ProcessOrderAsynkTask(Activity applicationContext, boolean showProgress) {
			super(applicationContext,showProgress,false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Connectivity is checked on the UI thread before the work; without it doInBackground
			// does nothing, result stays null and the no-internet message is shown.
			isInternetAvailable = AndroidAppUtil.isInternetAvailable(appContext);  
			setButtonEnabled4ProcessOrder(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(isInternetAvailable && AndroidAppUtil.isBlank(dateValidationErr) ){
					OrderService orderService = new OrderService(appContext);
					// The server reply array holds the result flag ("Y" for success), a validation
					// message and the two limit messages, in that order.
					String [] resultArray = orderService.processOrdersWithServer(orderData,false);
					result = resultArray[0];
					validationMsg = resultArray[1];
					maxOrderPerTimeSlotLimitMsg = resultArray[2];
					maxQtyPerDayLimitMsg = resultArray[3];
				}
			}catch(ApplicationException e){
				result = "N";
				this.errorMsg = e.getMessage();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			
			if(!AndroidAppUtil.isBlank(dateValidationErr)){
				currentDialogAction = DIALOG_ACTION_NavigateToOrderInfo;
				new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), dateValidationErr, getResources().getString(R.string.lblOk), null);
				
			}else if(!AndroidAppUtil.isBlank(validationMsg)){
				setButtonEnabled4ProcessOrder(true);
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), validationMsg, getResources().getString(R.string.lblOk), null);
				
			}else if("Y".equals(result)){
				
				// A saved order whose payment status is "E" with the gateway on means the card was
				// declined, so the retry alert is shown instead of the confirmation.
				if(FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity()) && "E".equalsIgnoreCase(orderData.getPaymentStatus())){
					showPaymentFaliedAlert(orderData.getPaymentComment()+".\nYou can Retry Payment by Credit Card", maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg);
					setButtonEnabled4ProcessOrder(true);
				}else{
					navigate2OrderPlacedActivity(orderData.getLoyaltyPointEarned(), maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg);
				}
				
			}else{
				setButtonEnabled4ProcessOrder(true);
				currentDialogAction = 0;
				new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), 
						!isInternetAvailable ? getResources().getString(R.string.internetNotAvailable) : "Error occured while placing order.Please contact to restaurant",
								getResources().getString(R.string.lblOk), null);
			}
		}
	}
	
	/**
	 * Pays again for an order that already has a server id: payByCard true pays with the new card
	 * token, false switches it to pay at the restaurant.
	 */
	public class OrderRepaymentTask extends RestoCommonTask {
	
		boolean result, payByCard;
		String errorMsg = null;
		public OrderRepaymentTask(Activity applicationContext, boolean showProgress, boolean payByCard) {
			super(applicationContext,showProgress,false);
			this.payByCard = payByCard;
		}
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			setButtonEnabled4ProcessOrder(false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				OrderService orderService = new OrderService(appContext);
				result = orderService.processRepayment(orderData, payByCard);
			}catch(ApplicationException e){
				this.errorMsg = e.getMessage();
				result = false;
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			setButtonEnabled4ProcessOrder(true);
			
			if(result){
				navigate2OrderPlacedActivity(orderData.getLoyaltyPointEarned(),null, null);
			}else{
				// A false result without an error message after a card attempt means the payment
				// was declined, so the retry alert is shown; service errors and failed
				// pay-at-restaurant switches get the generic message.
				if(AndroidAppUtil.isBlank(errorMsg) && payByCard){
					if (payByCard) {
						showPaymentFaliedAlert(orderData.getPaymentComment() + ".\nYou can Retry Payment by Credit Card", null, null);
					} 
				}else{
					currentDialogAction = 0;
					new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), "Error occured while placing order.Please contact to restaurant", 
							getResources().getString(R.string.lblOk), null);
				}
			}
		}
	}
	
    /**
     * Sends the recharge to the gift card service and, on success, passes the new balance and a
     * summary message to the host.
     */
    private class ProcessPayment4GCRechargeTask extends RestoCommonTask {
    	
    	String token;
    	String errorMsg = null;
    	boolean result = false;
    	 
    	float creditAvailable;
    	String rechargemsg;
    	
    	public ProcessPayment4GCRechargeTask(Activity applicationContext, String token) {
			super(applicationContext, true,false);
			this.token = token;
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				GiftCardService giftCardService = new GiftCardService(appContext);
				String rechargeReply = giftCardService.processPayment4GiftcardRecharge(orderData,token,gcCode,rechargeAmount,selectedDeal);
				// The reply is "~"-separated: the first field "Y" marks success and the second is
				// the new balance, as in "Y~45" giving a balance of 45.
				String[] resultArray = rechargeReply.split("~");
				result = "Y".equals(AppUtil.getValAtIndex(resultArray, 0));
				creditAvailable = AppUtil.getFloatValAtIndex(resultArray, 1);
				// The amount quoted is the deal's sale amount when a deal was chosen, otherwise
				// the raw recharge amount.
				rechargemsg = "Gift card loaded successfully with "+RestoAppCache.getAppState(getActivity()).getCurrency()+AppUtil.formatNumber(selectedDeal != null ? selectedDeal.getSaleAmount() : rechargeAmount)+
						". Your total balance is "+RestoAppCache.getAppState(getActivity()).getCurrency()+AppUtil.formatNumber(creditAvailable);
			 }catch(ApplicationException e){ 
				errorMsg = e.getMessage();
			 } 
			return null;
		} 
		
    	@Override
    	protected void onPostExecute(Void param) {
    		super.onPostExecute(param);
    		 
    		if (result) {
    			Bundle bundle = new Bundle();
				bundle.putBoolean("ispaymentdone",true);
				bundle.putFloat("availablecredit",creditAvailable);
				bundle.putString("rechargemsg",rechargemsg );
				bundle.putString("buygcresponse" , null);
				callback4Payment.onPaymentDone(bundle);  
    		} else{
    		 	currentDialogAction = 0;
    		 	new CommonAlertDialog(PaymentFragmentNew.this).showDialog(getActivity(), errorMsg, getString(R.string.lblOk), null);
    		}
    	}
    }
    
	/**
	 * Keeps the expiry field in MM/YY form by filling missing digits with the letters of "MMYY",
	 * and moves focus to the CVC field once both parts parse as numbers.
	 */
	class InputValidator implements TextWatcher {

		private String current = "";
		private String mmyy = "MMYY";
		private Calendar cal = DateUtil.getCalanderObject(getActivity(), new Date());

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			
			String str = s.toString();
			// The bare "MM/YY" placeholder is cleared to empty, so deleting all digits empties the
			// field.
			if(str.equals("MM/YY")){
				editTxtExpDate.setText("");
				return;
			}
			else if(str.equals("")){
				return;
			}else if (!s.toString().equals(current)) {
				String clean = s.toString().replaceAll("[^\\d.]", "");
				String cleanC = current.replaceAll("[^\\d.]", "");

				int cl = clean.length();
				// The cursor position is the digit count plus one for each completed pair: after
				// typing "1" then "2", clean is "12", sel becomes 3 and the text "12/YY" puts the
				// cursor after the slash.
				int sel = cl;
				for (int i = 2; i <= cl && i < 6; i += 2) {
					sel++;
				}
				//Fix for pressing delete next to a forward slash
				if (clean.equals(cleanC)) sel--;
				
				// Up to four digits are padded from "MMYY": "1" becomes "1MYY", shown as "1M/YY".
				if (clean.length() < 5){
					clean = clean + mmyy.substring(clean.length());
				}else{
					//This part makes sure that when we finish entering numbers
					//the date is correct, fixing it otherwise
				
					Pattern p = Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]");
					Matcher m = p.matcher(s);
					
					// If the typed text holds any listed punctuation (dots are kept by the
					// cleanup), the value is replaced by the current month and two-digit year.
					if(m.find()){
						Calendar curremtdate = DateUtil.getCalanderObject(getActivity(), new Date());
						clean = ""+(curremtdate.get(Calendar.MONTH)+1)+String.valueOf(curremtdate.get(Calendar.YEAR)).substring(2, 4);
					}
					
					// A single-digit month from the current date gives three characters, so a
					// leading zero restores the four-digit form.
					if(clean.length() <= 3){
						clean = "0"+clean;
					}
					
					int mm = Integer.parseInt(clean.substring(0, 2));
					int yy = Integer.parseInt(clean.substring(2, 4));
					
					// Months above 12 are capped at 12.
					if(mm > 12){
						mm = 12;
					}
					
					cal.set(Calendar.MONTH, mm-1);
					
					int fullYear = yy+2000;
					
					if(fullYear < 1900){
						yy = 1900;
					}else if(fullYear > 2100){
						yy = 2100;
					}
					 
					clean = String.format("%02d%02d",mm, yy);
					
				}
				
				clean = String.format("%s/%s", clean.substring(0, 2),clean.substring(2, 4));

				// The selection is kept inside the text length; for "12/YY" a computed position of
				// 6 is clamped to 5.
				sel = sel < clean.length() ? sel : clean.length();
				current = clean;
				editTxtExpDate.setText(current);
				
				// Placing the cursor is skipped when the first character is a space, and any error
				// while setting it is ignored.
				try{
					if(!Character.isSpaceChar(editTxtExpDate.getText().charAt(0)))
						editTxtExpDate.setSelection(sel < current.length() ? sel : current.length());
				}catch (Exception e) {
				}

				String [] valArray = clean.split("/");
				int mm = AppUtil.getIntValAtIndex(valArray, 0);
				int yy = AppUtil.getIntValAtIndex(valArray, 1);
				// Placeholder letters such as "MM" or "YY" do not count as a filled month or year,
				// so the CVC field gets focus only once real digits are in both parts.
				if(mm > 0 && yy > 0){
					rootView.findViewById(R.id.editTxtCVC).requestFocus();
				}
			}
		}
	}

	/**
	 * "BOT" enables both card and pay at restaurant, "ATO" enables card only, and "COD" enables
	 * pay at restaurant only. Voucher, gift card and recharge payments always allow a card. With the
	 * payment gateway off, an order is paid at the restaurant.
	 */
	private boolean isCreditCardPmtOptionEnabled() {
		if(paymentType == PAYMENT4VOUCHER 
				|| paymentType == PAYMENT4GIFTCARD || paymentType == PAYMENT4RECHARGEGIFTCARD){
			return true;
		}else if(FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity())
				&& ("BOT".equalsIgnoreCase(paymentConfig) || "ATO".equalsIgnoreCase(paymentConfig))){
			return true;
		}
		return false;
	}
	
	/**
	 * Pay at restaurant is for orders only: it is always offered when the payment gateway feature
	 * is off, otherwise only when the config is "BOT" or "COD".
	 */
	private boolean isPayAtRestPmtOptionEnabled() {
		if(paymentType != PAYMENT4ORDER){
			return false;
		}else if(!FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity())
				|| "BOT".equalsIgnoreCase(paymentConfig) || "COD".equalsIgnoreCase(paymentConfig)){
			return true;
		}
		return false;
	}
	
	/**
	 * Only orders may use gift cards or credit, and then only when the gift card feature is
	 * enabled.
	 */
	private boolean isGiftCardPmtOptionEnabled() {
		
		if(paymentType != PAYMENT4ORDER){
			return false;
		}
		
		return FeatureUtil.isGiftCardFeatureEnabled(getActivity());
	}
	
	private boolean isAndroidPayPmtEnabled(){
			
		if(paymentType == PAYMENT4VOUCHER || paymentType == PAYMENT4GIFTCARD || paymentType == PAYMENT4RECHARGEGIFTCARD){
			return true;
		}
		return "Y".equals(RestoAppCache.getAppState(getActivity()).getAndroidPayFeature());
	}

	 
	/**
	 * Reformats the card number on every change and moves the cursor to the end; the watcher
	 * removes itself around setText so its own edit does not call it again.
	 */
	TextWatcher textWatcherCreditCard = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			//reformat the card number without re-triggering this watcher
			stringBuilder = AndroidAppUtil.getCardNumberFormat(s.toString());
			EditText editTxtCreditCard = (EditText)rootView.findViewById(R.id.editTxtCardNumber);
			editTxtCreditCard.removeTextChangedListener(textWatcherCreditCard);
			editTxtCreditCard.setText(stringBuilder.toString());
			editTxtCreditCard.setSelection(((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().length());
			editTxtCreditCard.addTextChangedListener(textWatcherCreditCard);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
