/*
 * Shows the payment summary for the order in progress and either hands off to the host activity
 * for card payment or places a pay-at-restaurant order itself. onActivityCreated loads the order,
 * the expected time, the payment configuration, the currency and the available credit, then
 * showPaymentSummary fills the order lines and amounts, and showCredit recomputes the bill and
 * picks which button is shown. Inline "(Change)" and "(Remove)" links built by addClickPart and
 * the yes/no dialogs share currentDialogAction, which onDialogButtonClicked reads to decide what a
 * positive answer does. A confirmed pay-at-restaurant order is sent by ProcessOrderAsynkTask,
 * which opens OrderPlacedActivity on success.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppConfigMapService;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.CreditService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.expandablelayout.ExpandableRelativeLayout;
import com.elvania.restaurant.victorskafe.R;

import java.util.Date;

public class OrderSummaryFragment extends Fragment implements DeliveryTypeListener, RestoCustomListener, SpannableListener {

	/**
	 * These values serve as the clickAction for addClickPart and as currentDialogAction; the link
	 * switch and onDialogButtonClicked give the same number different effects, e.g. 3 opens the
	 * time selector from a link but expands the payment layout after a dialog "yes".
	 */
	private static final int DIALOG_ACTION_placeOrder = 1;
	private static final int DIALOG_ACTION_NavigateToOrderInfo = 2;
	private static final int DIALOG_ACTION_CreditCardNavigate = 3;
	private static final int DIALOG_ACTION_PayByCreditCard = 4;
	private static final int DIALOG_ACTION_showRestHrs=5;
	private static final int DIALOG_ACTION_removeAppliedCoupon = 6;
	/**
	 * Sent as the "DeliveryTypeChanged" extra whenever this screen returns to ReviewOrderActivity.
	 */
	public static final int DELIVERY_CODE_ADDRESS = 457;

    /**
     * Reloaded from OrderService after coupon removal; credit and adhoc-discount steps change this
     * object in place before it is displayed or sent.
     */
    OrderData orderData;
	View rootView;
	String currencyType;
	/**
	 * Refreshed from DateUtil just before each comparison with currentSelectedTime.
	 */
	long currentTime;
	/**
	 * Payment configuration for the order's delivery type; "COD" makes isOnlyPayatRest true when
	 * gift cards are disabled.
	 */
	private String paymentConfig = "";
	/**
	 * Read once in onActivityCreated; credit rows and credit application only happen when this is
	 * strictly above 0.01.
	 */
	private float availableCredit = 0.0f;
    /**
     * Follows the use-credit checkbox; when false, resetGiftCardCredit stores zero credit before
     * continuing.
     */
    boolean useCredit = true;
	/**
	 * True when the payment gateway is off or the config is "COD", and gift cards are off; it
	 * forces the Place Order button in showCredit.
	 */
	private boolean isOnlyPayatRest;
    /**
     * Selects the test-order wording in getProceedOrderMsg.
     */
    boolean isTestMode= false;
    /**
     * Set in showOrderSummary from the restaurant's advance-order limit, falling back to 6 days.
     */
    int maxDays4AdvanceOrder;
	/**
	 * Expected order time in epoch milliseconds; first from the order expiry preference, later
	 * replaced by the selected time slot in placeOrder4PayAtRestaurant.
	 */
	long currentSelectedTime=0;
	/**
	 * Action the next positive dialog answer performs; handlers reset it to 0 once used.
	 */
	int currentDialogAction;
	/**
	 * Host listener taken from the attached context in onAttach; receives PAYMENT and TIMESELECTOR
	 * steps.
	 */
	OnClickOfContinueListener callback;



	/**
	 * Runs after onCreateView, so rootView exists when showPaymentSummary searches it; orderData
	 * must load first because the payment configuration is looked up by its delivery type.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		orderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null, -1, false, 0);

		currentSelectedTime = new OrderService(getActivity()).getOrderExpTimePref();

		paymentConfig = new OrderService(getActivity()).getPaymentConfigByDelType(orderData.getDeliveryType());
		currencyType = RestoAppCache.getAppState(getActivity()).getCurrency();
		availableCredit = new OrderService(getActivity()).getAvailableCredits();
		currencyType.indexOf("$");
		showPaymentSummary();
	}


	/**
	 * Every findViewById in this class goes through rootView, which is set here.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.include_paymentsummary, null);
		return rootView;
	}

	/**
	 * Fills the order type, expected time, coupon, restaurant and delivery address lines, sets
	 * maxDays4AdvanceOrder and wires the continue button.
	 */
	private void showOrderSummary(){
 
		TextView txtViewLblOrderType = (TextView)rootView.findViewById(R.id.txtViewLblOrderType);
		// LinkMovementMethod is what lets the ClickableSpan added by addClickPart receive taps;
		// without it the "(Change)" text is only colored.
		txtViewLblOrderType.setMovementMethod(LinkMovementMethod.getInstance());

		// Delivery type "D" shows the dining label, "T" the takeaway label, and any other value
		// the home delivery label.
		String orderType = getResources().getString(R.string.DeliveryType_HomeDelivery);
		if("D".equalsIgnoreCase(orderData.getDeliveryType())) {
			orderType = getResources().getString(R.string.DeliveryType_Dining);
		} else if("T".equalsIgnoreCase(orderData.getDeliveryType())) {
			orderType =getResources().getString(R.string.DeliveryType_Takeaway);
		}

		TextView txtViewOrderTime = (TextView) rootView.findViewById(R.id.txtViewOrderTime);
		TextView txtViewOrderAddress = (TextView) rootView.findViewById(R.id.txtViewLblRestaurantAddress);

		txtViewOrderTime.setMovementMethod(LinkMovementMethod.getInstance());

		// With a 1:05 PM, March 4 slot this gives "Expected <label> Time : 01:05 PM,Mar 4", then
		// the suffix below is added.
		String orderTime = "Expected "+orderType+" Time : " + DateUtil.getDateFormatter(getActivity(),"hh:mm a,MMM d").
								format(new Date(currentSelectedTime));
		// addClickPart needs the text to end in an 8-character parenthesized word such as
		// "(Change)" to color and link it.
		orderTime = orderTime + " (Change)";
		txtViewOrderTime.setText(addClickPart(orderTime, DIALOG_ACTION_CreditCardNavigate));

        TextView couponInfo = (TextView) rootView.findViewById(R.id.txtViewLblCouponDiscount);
        couponInfo.setMovementMethod(LinkMovementMethod.getInstance());


        // Tapping "(Remove)" sets up the remove-coupon confirmation through currentDialogAction.
        couponInfo.setText(addClickPart(getResources().getString(R.string.lblCouponDisc) + " (Remove)",DIALOG_ACTION_showRestHrs));

        // SHOW_HEAD_COUNT is looked up for the current organization, facility and selected
        // restaurant; "Y" selects the guest-count layout.
        String value = new AppConfigMapService(getActivity()).getRawValue4AppConfig(RestoAppCache.getAppConfig(getActivity()).getOrganizationId(),
                                                            RestoAppCache.getAppConfig(getActivity()).getFaciltyId(),
                                                            RestoAppCache.getAppState(getActivity()).getSelectedRestoId(),
                                                            "SHOW_HEAD_COUNT");


				// With head count shown, corporate delivery gets plain text with the guest count,
				// while other orders get a tappable "(Change)" that opens OrderTypeDeliveryDialog;
				// dining adds "- N Guest".
				if(value.equals("Y")){
					if("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())){
						String orderType1 = orderType +" - "+ RestoAppCache.getAppState(getActivity()).getSelectedDineInNumberofGuest() + " Guest";
						txtViewLblOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + orderType1);
					}else{
						if("D".equalsIgnoreCase(orderData.getDeliveryType())) {
							orderType = orderType + " - " + RestoAppCache.getAppState(getActivity()).getSelectedDineInNumberofGuest() + " Guest (Change)";
							txtViewLblOrderType.setText(addClickPart(getResources().getText(R.string.lblOrderType) + " : " + orderType, DIALOG_ACTION_placeOrder));
						}
					else {
							orderType = orderType + " -  (Change)";
							txtViewLblOrderType.setText(addClickPart(getResources().getText(R.string.lblOrderType) + " : " + orderType, DIALOG_ACTION_placeOrder));
					}
				}
			}else{
					// Without head count, corporate delivery shows plain text, adding the guest
					// number only for dining; other orders get the tappable "(Change)".
					if("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())){
						// Example: corporate, dining, 4 guests gives "<dining label> - 4".
						orderType = orderType + ("D".equalsIgnoreCase(orderData.getDeliveryType()) ? " - " + RestoAppCache.getAppState(getActivity()).getSelectedDineInNumberofGuest() : "");
						txtViewLblOrderType.setText(getResources().getText(R.string.lblOrderType) + " : " + orderType);
					}else{
						orderType = orderType + ("D".equalsIgnoreCase(orderData.getDeliveryType()) ? " - " + RestoAppCache.getAppState(getActivity()).getSelectedDineInNumberofGuest() + " Guest (Change)"  : " (Change)");
						txtViewLblOrderType.setText(addClickPart(getResources().getText(R.string.lblOrderType) + " : " + orderType,DIALOG_ACTION_placeOrder));

					}
            }

		RestaurantData restoData =new RestaurantService(getActivity()).getRestaurantData(orderData.getRestaurantId());

		// Catering orders ("C") use the catering limit; a non-positive limit becomes 6, so 0 gives
		// 6 days.
		maxDays4AdvanceOrder	= "C".equalsIgnoreCase(orderData.getOrderType()) ? restoData.getMaxDays4AdvanceCateringOrder() :
						restoData.getMaxDays4AdvanceOrder();
		maxDays4AdvanceOrder	= maxDays4AdvanceOrder > 0 ?  maxDays4AdvanceOrder : 6;

		// Comma-joined restaurant name, address lines, state and zip code.
		txtViewOrderAddress.setText(getResources().getText(R.string.lblRestaurantAddress) + " : " + restoData.getRestoName()  +", "  +
				restoData.getAddress1line() + ", " + restoData.getAddress1() + ", " + restoData.getState() + ", " +
				restoData.getZipCode());

		TextView txtViewDeliveryAddress = (TextView) rootView.findViewById(R.id.txtViewLblCustomerAddress);
		String orderAddress = "";
		// Hidden unless the order has a positive address id and that address is found.
		txtViewDeliveryAddress.setVisibility(View.GONE);
		txtViewDeliveryAddress.setMovementMethod(LinkMovementMethod.getInstance());
		if(orderData.getDeliveryAddressId() > 0) {

			DelAddressData addressData = new DelAddressService(getActivity()).getAddressData(orderData.getDeliveryAddressId());
			if (addressData != null) {
				// Corporate delivery shows title, address, city, state, pin and phone as plain
				// text; otherwise the title is left out and a "(Change)" link returns to
				// ReviewOrderActivity.
				if("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())){
					txtViewDeliveryAddress.setVisibility(View.VISIBLE);
					if("LOCATIONS".equalsIgnoreCase(addressData.getAddressType())){
						orderAddress = addressData.getTitle()+", "+addressData.getAddressLine1() +", " + addressData.getAddressCity()+", " +
								addressData.getAddressState() + ", " + addressData.getAddressPin()+", "+addressData.getPhone1();
								txtViewDeliveryAddress.setText("Delivery Address : " + orderAddress);
					}else {
						orderAddress = addressData.getTitle() + ", " + addressData.getAddressLine1() + ", " + addressData.getAddressCity() + ", " + addressData.getAddressState() + ", " + addressData.getAddressPin() + ", " + addressData.getPhone1();
						txtViewDeliveryAddress.setText("Delivery Address : " + orderAddress);
					}
				}else{
					txtViewDeliveryAddress.setVisibility(View.VISIBLE);
					txtViewDeliveryAddress.setText(addClickPart(
							"Delivery Address : " + addressData.getAddressLine1() + ", " + addressData.getAddressCity() + ", " + addressData.getAddressState() + ", " + addressData.getAddressPin() + ", " + addressData.getPhone1()
									+ " (Change)", DIALOG_ACTION_NavigateToOrderInfo));
				}


			}
		}



		// Continue clears stored credit when the box is unchecked, then rejects an expired slot by
		// resetting it to 0; otherwise it asks the host for the PAYMENT step.
		rootView.findViewById(R.id.btnPaymentContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetGiftCardCredit();
				currentTime = DateUtil.getCurrentTime(getActivity()).getTime();
				// Example: slot at 12:00 and now 12:05 shows the expired dialog and clears the
				// slot.
				if(currentSelectedTime<currentTime){
					AndroidAppUtil.showBottomSheetDialog(getActivity(),"Order Time","Selected time slot is expired .Please select" +
									" another time slot .",getResources().getString(R.string.lblOk),null,R.drawable.ic_clock_dialog);
					new OrderService(getActivity()).setSelectTimeSloat(0);
				}else{
					if(orderData.getTotalBill()<=0){
						callback.onClickOfContinue(Action.PAYMENT);
					}else
                        callback.onClickOfContinue(Action.PAYMENT);
				}
			}
		});

	}

	/**
	 * With the credit box unchecked this stores zero as available credit; with it checked the
	 * stored value is left as is.
	 */
	public void resetGiftCardCredit() {
		if(!useCredit)
			new OrderService(getActivity()).saveAvailableCredits(0);
	}
	
	/**
	 * Called once at start and again after coupon removal to redraw from the reloaded orderData.
	 */
	private void showPaymentSummary() {
	 	showOrderSummary();

		((TextView)rootView.findViewById(R.id.txtViewTotalBillAmount)).setTypeface(null, Typeface.BOLD);
		((TextView)rootView.findViewById(R.id.txtViewLblTotalBill)).setTypeface(null, Typeface.BOLD);
		// A bill strictly between 0 and 0.50 is recorded as adhoc discount and persisted; a bill
		// of 0.30 gives a 0.30 adhoc discount.
		if(orderData.getTotalBill()>0 && orderData.getTotalBill()< 0.50)
		{
			orderData.setAdhocDiscount(orderData.getTotalBill());
			new OrderService(getActivity()).updateAdhocDiscount(orderData.getAppOrderId(),orderData.getAdhocDiscount());
		}
		isOnlyPayatRest = (!FeatureUtil.isPaymentGatewayFeatureEnabled(getActivity())||"COD".equals(paymentConfig)) &&
							!FeatureUtil.isGiftCardFeatureEnabled(getActivity());

        rootView.findViewById(R.id.progressBarApplyCredit).setVisibility(View.GONE);

		((TextView)rootView.findViewById(R.id.txtViewOrderTotalAmount)).setText(currencyType+ AppUtil.formatNumber(orderData.getTotalAmount()));

			((TextView) rootView.findViewById(R.id.txtViewOrderTaxAmount)).setText(currencyType + AppUtil.formatNumber(orderData.getTaxAmount()));

		// The delivery charge row shows only for home delivery ("H") with positive charges.
		if(orderData.getDeliveryCharges()>0 && "H".equalsIgnoreCase(orderData.getDeliveryType())){
			rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencyType+AppUtil.formatNumber(orderData.getDeliveryCharges()));
		}else{
			rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
		}

		// The tip row shows for a positive tip or tip-in-cash; cash shows "By Cash" instead of an
		// amount.
		if(orderData.getTipAmount()>0|| "Y".equals(orderData.getTipInCash()))
		{
			String tipAmt = "Y".equals(orderData.getTipInCash()) ? "By Cash" : (currencyType+ AppUtil.formatNumber(orderData.getTipAmount()));
			((TextView)rootView.findViewById(R.id.txtViewTipAmt)).setText(tipAmt);
			rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
		}

		// A positive applied coupon id shows the discount as a negative amount.
		if(orderData.getAppliedCouponId()>0){
			((TextView)rootView.findViewById(R.id.txtViewOrderDiscountAmount)).setText("-"+currencyType+ AppUtil.formatNumber(orderData.getDiscountAmt()));
			rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
		}

		if(orderData.getLoyaltiAmtApplied()>0){
			rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewLoyalPointDiscount)).setText("-"+currencyType+AppUtil.formatNumber(orderData.getLoyaltiAmtApplied()));
		}else{
			rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
		}
		// The fee label text comes from the order, using the configured card fees and the
		// currency.
		if(orderData.getCardConvCharges()>0){
			rootView.findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewConvFeeAmt)).setText(currencyType+AppUtil.formatNumber(orderData.getCardConvCharges()));
			((TextView)rootView.findViewById(R.id.txtViewLblConvFee)).setText(orderData.getCardConvChargesDesc(RestoAppCache.getAppState(getActivity()).getCardConvFees(),currencyType));
		}else{
			rootView.findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
		}

		// The listener is set before setChecked, so checking the box runs showCredit through it
		// with useCredit already true.
		CheckBox checkboxUseCredit = (CheckBox)rootView.findViewById(R.id.checkboxUseCredit);
		checkboxUseCredit.setTypeface(AndroidAppUtil.getTypeFaceAsset(getActivity(),null));
        checkboxUseCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useCredit = isChecked;
                showCredit();
			}
		});
		// Float.compare above 0 means strictly more than 0.01; a balance of 5.00 checks the box, a
		// balance of 0 goes straight to showCredit.
		if(Float.compare(availableCredit, 0.01f)>0)
			checkboxUseCredit.setChecked(true);
        else
            showCredit();

        // In tip-as-service mode the tip row is forced visible and relabeled; a default tip of
        // "15%" keeps its digits and reads "Operations fee(15%)".
        if("Y".equals(RestoAppCache.getAppState(getActivity()).getTipAsService())){
            rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
            int tip = AppUtil.parseInt(RestoAppCache.getAppState(getActivity()).getDefaultTip().replaceAll("[^0-9]", ""));
            ((TextView)rootView.findViewById(R.id.txtViewLblTips)).setText("Operations fee("+tip+"%)");
        }

        // The tax label uses the currently selected restaurant's tax rate.
        RestaurantData restoData = new RestaurantService(getActivity()).getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId());

        ((TextView) rootView.findViewById(R.id.txtViewLblTax)).setText("Tax Amount (" + restoData.getTax() + "%)");
        setTipAsServiceMessage();
		// Runs even after the checkbox listener did, because setChecked fires nothing when the box
		// is already checked, e.g. on a redraw.
		showCredit();

	}


	// clickAction selects the click action: 1 order type, 2 delivery address, 3 order time, 5 coupon removal
	private SpannableStringBuilder addClickPart(String str, final int clickAction) {
		// Precondition: str has at least 8 characters; the red span covers the 7 characters from
		// length-8, so for a "(Change)" ending it is "(Change" and the closing parenthesis is
		// colored by the clickable span.
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ForegroundColorSpan  fcsRed = new ForegroundColorSpan(Color.RED);
		ssb.setSpan(fcsRed, ssb.length()-8, ssb.length()-1, 0);
		// The clickable span runs from the first "(" to the matching ")" inclusive, e.g. the
		// "(Change)" at the end of the order type line.
		int i1 = str.indexOf("(");
		int i2 = 0;
		if (i1 != -1) {
			i2 = str.indexOf(")", i1);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					// 2 reopens ReviewOrderActivity and finishes the host; 1 and 3 first clear an
					// expired slot, then open the order type dialog or the host's time selector; 5
					// asks to remove the coupon.
					switch (clickAction){

						case DIALOG_ACTION_NavigateToOrderInfo:
							// CLEAR_TOP brings an existing ReviewOrderActivity in the task forward
							// and clears activities above it.
							Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("DeliveryTypeChanged", DELIVERY_CODE_ADDRESS);
							startActivity(intent);
							getActivity().finish();
							break;
						case DIALOG_ACTION_placeOrder:
							currentTime = DateUtil.getCurrentTime(getActivity()).getTime();
							if(currentSelectedTime<currentTime){
								new OrderService(getActivity()).setSelectTimeSloat(0);
							}
							new OrderTypeDeliveryDialog(OrderSummaryFragment.this).showDialog(getActivity());
							break;
						case DIALOG_ACTION_CreditCardNavigate:
							currentTime = DateUtil.getCurrentTime(getActivity()).getTime();
							if(currentSelectedTime<currentTime){
								new OrderService(getActivity()).setSelectTimeSloat(0);
							}
							callback.onClickOfContinue(Action.TIMESELECTOR);
							break;
						case DIALOG_ACTION_showRestHrs:
							// The dialog's answer comes back through onDialogButtonClicked, which
							// sees 6 and removes the coupon.
							currentDialogAction = DIALOG_ACTION_removeAppliedCoupon;
							new CommonAlertDialog(OrderSummaryFragment.this).showDialog(getActivity(), getString(R.string.lblRemoveCopoun),
									getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));

							break;
					}

				}
				@Override
				public void updateDrawState(TextPaint ds) {
					// Overriding without calling super keeps the link red and skips the default
					// link color and underline.
					ds.setColor(Color.RED);
				}
			};
			ssb.setSpan(clickableSpan, i1, i2+1, 0);

			i1 = str.indexOf("(", i2+1);
		}
		
		return ssb;
	}



	/**
	 * Clears the time slot and returns to ReviewOrderActivity; unlike the address link it does not
	 * finish the host activity.
	 */
	@Override
	public void onDeliveryTypeChaged(String selection) {
			new OrderService(getActivity()).setSelectTimeSloat(0);
		Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
			intent.putExtra("DeliveryTypeChanged", DELIVERY_CODE_ADDRESS);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Only shows the service charge row; a later call with the flag off leaves it as it was.
	 */
	public void setTipAsServiceMessage(){
		if("Y".equals(RestoAppCache.getAppState(getActivity()).getTipAsService())) {
			rootView.findViewById(R.id.serviceChargeLayout).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.txtViewLblServiceMessage)).setText(RestoAppCache.getAppState(getActivity()).getServiceChargeMessage());
		}
	}

    /**
     * With credit in use, CreditService applies it to orderData and the sub-0.50 write-off is
     * redone; with it unused, any adhoc discount is cleared and credit is applied as 0. The total
     * and button choice are then refreshed.
     */
    private void showCredit() {
        if(Float.compare(availableCredit, 0.01f) > 0) {
            if(useCredit) {
                new CreditService(getActivity()).applyCredits(orderData, availableCredit);
                if(orderData.getTotalBill()>0 && orderData.getTotalBill()< 0.50)
                {
                    orderData.setAdhocDiscount(orderData.getTotalBill());
                    new OrderService(getActivity()).updateAdhocDiscount(orderData.getAppOrderId(),orderData.getAdhocDiscount());
                }
                rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("-"+currencyType+ AppUtil.formatNumber(orderData.getCreditApplied()));

            }else {
                if(orderData.getAdhocDiscount()>0) {
                    orderData.setAdhocDiscount(0);
                    new OrderService(getActivity()).updateAdhocDiscount(orderData.getAppOrderId(),orderData.getAdhocDiscount());
                }
                new CreditService(getActivity()).applyCredits(orderData, 0);
                rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("");
            }
        }else {
            rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.txtViewTotalBillAmount)).setText(currencyType + AppUtil.formatNumber(orderData.getTotalBill()));
        // A bill below 0.01, e.g. fully covered by credit, needs no card payment.
        boolean shouldHideCCPayment = ((Float.compare(orderData.getTotalBill(), 0.01f) < 0));
        showPaybyCreditButton(shouldHideCCPayment || isOnlyPayatRest);
    }

    /**
     * Swaps the two buttons: true relabels btnPayByCredit as "Place Order" for the
     * pay-at-restaurant flow and hides continue; false removes its listener and shows continue.
     */
    private void showPaybyCreditButton(boolean shouldHideCCPayment) {
        if(shouldHideCCPayment) {
            Button btnPayByCredit = (Button)rootView.findViewById(R.id.btnPayByCredit);
            btnPayByCredit.setText("Place Order");
            btnPayByCredit.setVisibility(View.VISIBLE);
            btnPayByCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder4PayAtRestaurant();
                }
            });
            rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.GONE);
        }else {
            View view = rootView.findViewById(R.id.btnPayByCredit);
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Checks in order: discounts with card-only discounts, gift-a-meal without credit, no time
     * slot, total above the pay limit; only when all pass does the final confirmation set action
     * 1.
     */
    private void placeOrder4PayAtRestaurant() {

				if(orderData.getTotalBill() > 0 && (orderData.getLoyaltiAmtApplied() > 0 || orderData.getCreditApplied() > 0 ||
									orderData.getAppliedCouponId() > 0) && RestoAppCache.getAppState(getActivity()).
									getDiscountAllowOnlyCreditCard().equalsIgnoreCase("Y")){

							currentDialogAction = 0;
							new CommonAlertDialog(this).showDialog(getActivity(), getResources().getString(R.string.lblDiscountAllowOnlyCreditCard),
											getResources().getString(R.string.lblOk), null);
					}else if(orderData.getTotalAmount() > 0 && orderData.getCreditApplied() <= 0 && "Y".equalsIgnoreCase(
									new OrderService(getActivity()).getGiftAMeal())){

							currentDialogAction = DIALOG_ACTION_CreditCardNavigate ;
							new CommonAlertDialog(this, true).showDialog(getActivity(), getResources().getString(R.string.lblGiftAMealForce),
									getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));

					}else {
								// Reads the current slot from OrderService; 0 means it was
								// cleared, e.g. after an expired slot.
								currentSelectedTime = new OrderService(getActivity()).getSelectTimeSloat();
							if(currentSelectedTime<=0) {
								AndroidAppUtil.showBottomSheetDialog(this, getActivity(), "Please select time", "Please select time for place order.",
												"ok", null, R.drawable.clock);

							}else {
								// A non-positive configured limit becomes 50, so a total of 62.40
								// leads to the card prompt.
								float maxPayLimit = RestoAppCache.getAppState(getActivity()).getMaxPayRestaurantAmount();
								maxPayLimit = maxPayLimit > 0 ? maxPayLimit : 50;
								if (orderData.getTotalAmount() > maxPayLimit) {
									currentDialogAction = DIALOG_ACTION_CreditCardNavigate;
									String creditCardMsg = getResources().getString(R.string.lblMessageCreditCard);
									// Inserts "$<limit> " before the first lowercase 'p' in the
									// resource text, so that text must contain one.
									creditCardMsg = creditCardMsg.substring(0, creditCardMsg.indexOf('p')) + "$" + AppUtil.formatNumber(maxPayLimit)+
													" "+creditCardMsg.substring(creditCardMsg.indexOf('p'), creditCardMsg.length());
									new CommonAlertDialog(this).showDialog(getActivity(), creditCardMsg,
													getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
								} else {
                                    currentDialogAction = DIALOG_ACTION_placeOrder;
                                    // This fragment is passed as both listeners, so tapped text in
                                    // the message reaches onTextClickListener.
                                    new CommonSpanableAlertDialog(this,this, true,true).showDialog(getActivity(), getProceedOrderMsg(),
                                            getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
							}

						}
			}
	}
	/**
	 * Builds a header with restaurant name, address lines and phone in parentheses, then appends
	 * the proceed message; test mode uses a separate wording for the master app.
	 */
	private String getProceedOrderMsg() {
        
		int msgResId = !isTestMode ? R.string.msgProceedOrder : (AndroidAppUtil.isMasterApp() ? R.string.msgProceedTestOrder4MasterApp : R.string.msgProceedTestOrder );
		RestaurantData restoData =new RestaurantService(getActivity()).getRestaurantData(orderData.getRestaurantId());
         String orderinfo="You are placing order with -" +
				 "         \n" +
 				 "\n" + restoData.getRestoName() +",\n" + restoData.getAddress1line() + ",\n" +
				 restoData.getAddress1() + ", " + restoData.getState() + ", " + restoData.getZipCode()+ ",\n" +
				 " Phone No:" + "("+restoData.getPhoneNo()+")"+"\n\n";
		 orderinfo=orderinfo+getResources().getString(msgResId);
		return orderinfo;
	}
	/**
	 * If the context does not implement OnClickOfContinueListener, the cast error is printed and
	 * callback stays null.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			callback = (OnClickOfContinueListener) context;
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Positive: 1 sends the order, 2 resets it and opens the menu home, 3 expands the payment
	 * layout and collapses the others, 5 opens restaurant hours, 6 removes the coupon. Negative
	 * resets the action and, for 1, clears the payment token and Android Pay flag.
	 */
	@Override
	public void onDialogButtonClicked(boolean buttonPositive) {
		
		if(buttonPositive){

			switch(currentDialogAction) {
				case DIALOG_ACTION_placeOrder:
					new ProcessOrderAsynkTask(getActivity(), true).execute();
					currentDialogAction = 0;
					break;
				case DIALOG_ACTION_NavigateToOrderInfo:
					currentDialogAction = 0;
					resetOrder();
					new OrderService(getActivity()).navigate2MenuHomeActivity();
					break;
				case DIALOG_ACTION_CreditCardNavigate:
					currentDialogAction = 0;
					((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutPayment)).setExpanded(true);
					((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);
					((ExpandableRelativeLayout) rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);
					break;
				case DIALOG_ACTION_showRestHrs:
					currentDialogAction = 0;
					new CalenderService(getActivity()).navigateToRestaurantHrsActivity(0, 0, 0, false, null);
					break;
				case DIALOG_ACTION_removeAppliedCoupon:
					new CouponService(getActivity()).applyCoupon(null,orderData);
					// The order is reloaded after the coupon call so the redraw shows stored
					// amounts rather than this copy.
					orderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).
							getCurrentAppOrderIdInProgess(), null, -1, false, 0);
					showPaymentSummary();
					break;
			}
		}else{

			if(this.currentDialogAction==DIALOG_ACTION_placeOrder) {
					currentDialogAction = 0;
    			orderData.setToken(null);
    			orderData.setIsAndroidPayPayment(null);
			}
    		else
				currentDialogAction = 0;
		}
	}



	/**
	 * Acts only on an order with a positive order id; the id is zeroed before OrderService resets
	 * its info.
	 */
	private void resetOrder() {
		
		if(orderData.getOrderId()>0){
			orderData.setOrderId(0);
			new OrderService(getActivity()).resetOrderInfo(orderData, false);
		}
	}


	/**
	 * These listener callbacks have no work on this screen.
	 */
	@Override
	public void onPaymentCompleted(boolean success, String msg) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData data) {

	}

	@Override
	public void onPaymentTokenCreated(String tokenId, String errorMsg) {
	}

	/**
	 * ACTION_DIAL fills the dialer with "tel:" + text without placing a call; failures such as no
	 * dialer app are ignored.
	 */
	@Override
	public void onTextClickListener(String text) {
		try {
			Uri number = Uri.parse("tel:" + text);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
			startActivity(callIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the earned points, order id and both limit messages, then finishes the host so back
	 * does not return to the summary.
	 */
	private void navigate2OrderPlacedActivity(int earnedPoints, String orderPerTimeLimit, String orderQtyLimitPerDay) {

		Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
		intent.putExtra("loyaltyPointEarned", earnedPoints);
		intent.putExtra("orderId",orderData.getOrderId());
		intent.putExtra("maxOrderPerTimeSlotLimitMsg", orderPerTimeLimit);
		intent.putExtra("maxQtyPerDayLimitMsg", orderQtyLimitPerDay);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onDateTimeSelected(long selectedTime) {

	}

	@Override
	public void onItemSelected(int dayPosition, int hour, int minute) {

	}

	/**
	 * Checks connectivity on the UI thread, sends the order in the background and shows the
	 * outcome on the UI thread.
	 */
	public class ProcessOrderAsynkTask extends RestoCommonTask {

		String result;
		String errorMsg = null;
		boolean isInternetAvailable=false;
		String dateValidationErr=null;
		private String maxOrderPerTimeSlotLimitMsg;
		private String maxQtyPerDayLimitMsg;
		String validationMsg=null;
		
		public ProcessOrderAsynkTask(Activity activity, boolean showProgressDialog) {
			super(activity, showProgressDialog,false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isInternetAvailable = AndroidAppUtil.isInternetAvailable(appContext);
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The server call needs internet and a blank dateValidationErr; otherwise result
				// stays null and the error branch runs. Results hold the success flag, the
				// validation message and the two limit messages, in that order.
				if(isInternetAvailable && AndroidAppUtil.isBlank(dateValidationErr)){
					String[] results =  new OrderService(appContext).processOrdersWithServer(orderData , false);
					result = results[0];
					validationMsg = results[1];
					maxOrderPerTimeSlotLimitMsg = results[2];
					maxQtyPerDayLimitMsg = results[3];
				}
			} catch (ApplicationException ae) {
				// A failed call is marked "N" so onPostExecute shows the error dialog.
				result = "N";
				errorMsg = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Priority: a date error (OK then resets the order via action 2), then a validation
			// message, then success "Y", else a no-internet or generic error.
			if(AndroidAppUtil.isBlank(dateValidationErr)==false){
				currentDialogAction = DIALOG_ACTION_NavigateToOrderInfo;
				new CommonAlertDialog(OrderSummaryFragment.this).showDialog(getActivity(),dateValidationErr,
						getResources().getString(R.string.lblOk), null);
			}else if(AndroidAppUtil.isBlank(validationMsg)==false){
				currentDialogAction = 0;
				new CommonAlertDialog(OrderSummaryFragment.this).showDialog(getActivity(), validationMsg, getResources().getString(R.string.lblOk), null);
			}
			else if ("Y".equals(this.result)) {
				navigate2OrderPlacedActivity(orderData.getLoyaltyPointEarned(), maxOrderPerTimeSlotLimitMsg, maxQtyPerDayLimitMsg);
			} else {
				currentDialogAction = 0;
				new CommonAlertDialog(OrderSummaryFragment.this).showDialog(getActivity(), 
											  (!isInternetAvailable?getResources().getString(R.string.internetNotAvailable) : 
												"Error occured while placing order."+"Please contact to restaurant"), 
												getResources().getString(R.string.lblOk), null);
			}

		}
	}
	
}
