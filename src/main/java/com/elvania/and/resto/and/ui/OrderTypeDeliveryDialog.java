/*
 * Shows a full-screen popup where the user picks how the order is fulfilled: dine in, carry out,
 * home delivery or corporate delivery. showDialog builds the popup, enables the options the
 * selected restaurant supports, restores an earlier choice and wires the radio buttons to
 * delTypeClickListener. A choice is committed through onSelectedDeliveryOption, which saves it
 * through AppService, tells the DeliveryTypeListener given to the constructor and shows a toast.
 * Options that need a guest count or a company wait for the save button or the company add button
 * instead. showDialog must run first, because the handlers read the layout, popupWindow and
 * restaurantData it sets.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppConfigMapService;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

/**
 * Handles clicks for the browse-menus, go-to-home and save buttons, which doCustmization wires to
 * this object, and also serves as a spinner item listener. The four radio buttons use
 * delTypeClickListener instead.
 */
public class OrderTypeDeliveryDialog implements AndroidAppConstants,View.OnClickListener, AdapterView.OnItemSelectedListener {
	Activity activity;
	View layout;
	PopupWindow popupWindow;
	/**
	 * Set in showDialog before doCustmization runs, because doCustmization reads it to hide the
	 * go-to-home button.
	 */
	boolean isLoggedInUser;
	/**
	 * Raw SHOW_HEAD_COUNT config value. Only "Y" shows the guest-count row for carry out, home
	 * delivery and corporate delivery; dine in always shows it.
	 */
	String showHeadCount;
	/**
	 * Code of the option being chosen: "D" dine in, "T" carry out, "H" home delivery, or empty
	 * when none. The save button refuses to save while it is blank.
	 */
	String currentSelectedOption = "";
	/**
	 * Supported radio buttons, added in the order dine in, carry out, home delivery, corporate.
	 * Set to null when exactly one option is supported, which the click handlers read as the
	 * single-option case.
	 */
	ArrayList<RadioButton> listSupportedButton;
	RadioButton radioBtnDineIn,radioBtnHomeDel,radioBtnCarryOut,radioBtnCorporateDel;
	/**
	 * Button labels. doCustmization loads the first three from config; showDialog sets a label to
	 * null for an unsupported option and falls back to a string resource for a supported one with
	 * a blank label.
	 */
	String appDineInButtonLabel, appDeliveryButtonLabel, appCarryOutButtonLabel, appCorporateButtonLable;
	RestaurantData restaurantData;

	CompanyListAdapter companyListAdapter;
	/**
	 * Company address last picked in the corporate spinner. Its delivery address id is sent with
	 * the selection, or 0 while it is null.
	 */
	DelAddressData delAddressData;

	/**
	 * "Y" while corporate delivery is chosen and "" after any other option. It is sent to
	 * AppService with the selection and may be restored from AppState in showDialog.
	 */
	String corporateDeliveryFlag="";
	/**
	 * True only from showDialog finding a single supported option until that option is first
	 * committed. This lets the single option notify the listener exactly once.
	 */
	boolean onlyOneTimeVisible = false;
	private DeliveryTypeListener deliveryTypeListener;
	OrderData orderData;
	/**
	 * The listener receives the option code each time a choice is committed in
	 * onDeliveryTypeSelected.
	 */
	public OrderTypeDeliveryDialog(DeliveryTypeListener deliveryTypeListener){
		this.deliveryTypeListener = deliveryTypeListener;
	}
	/**
	 * Builds and shows the popup, then configures it in order. It finds the radio buttons, applies
	 * labels, hides or greys options by restaurant settings, marks a lone option, restores an
	 * earlier choice, paints backgrounds and fills the company list. doCustmization needs the
	 * radio buttons found first.
	 */
	public void showDialog(Activity activity) {
        this.activity = activity;

		LayoutInflater layoutInflater
				= (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = layoutInflater.inflate(R.layout.popup_orderinfo_layout, null);
		popupWindow =  new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);

		popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		// Must be set before doCustmization below, which hides the go-to-home button for logged-in
		// users.
		isLoggedInUser = AndroidAppUtil.getUserLogInStatus(this.activity) == USER_LOGIN_STATUS_LoggedIn ? true : false;

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		final View relativeLayout = layout.findViewById(R.id.relativeLayout);

		// A tap on the popup's root layout closes it through dismiss, with its short delay.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		final AppConfigMapService appConfigMapService = new AppConfigMapService(activity);
		// Read once here; the click handlers compare it with "Y" each time an option is tapped.
		showHeadCount = appConfigMapService.getRawValue4AppConfig(RestoAppCache.getAppConfig(activity).getOrganizationId(),
				RestoAppCache.getAppConfig(activity).getFaciltyId(),
				RestoAppCache.getAppState(activity).getSelectedRestoId(), "SHOW_HEAD_COUNT");

		EditText editText = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
		// Moves the cursor to the end of any prefilled guest count.
		editText.setSelection(editText.getText().length());

        radioBtnDineIn = (RadioButton) layout.findViewById(R.id.radioBtnDineIn);
		radioBtnCarryOut = (RadioButton) layout.findViewById(R.id.radioBtnCarryOut);
		radioBtnHomeDel = (RadioButton) layout.findViewById(R.id.radioBtnHomeDel);
		radioBtnCorporateDel = (RadioButton) layout.findViewById(R.id.radioBtnCorporateDel);

		// Visibility given to unsupported options. They stay hidden unless the restaurant shows
		// delivery-type icons; then they stay visible, with the carry-out and home buttons using
		// disabled icons.
		int visibilty = View.GONE;

        doCustmization();
		// Kept in a field because delTypeClickListener checks the supported flags again on every
		// tap.
		restaurantData = new RestaurantService(activity).getRestaurantData(RestoAppCache.getAppState(activity).getSelectedRestoId());
		boolean showDelTypeIcons = "Y".equals(restaurantData.getShowDelTypeIcons()) ? true : false;



        if(showDelTypeIcons) {
		  visibilty = View.VISIBLE;
        }


		// While an order is in progress, an order containing corporate menu items allows only
		// corporate delivery, and any other order hides it. The restaurant's option flags below
		// can still hide buttons shown here.
		int appOrderId = RestoAppCache.getAppState(activity).getCurrentAppOrderIdInProgess();
		if (appOrderId > 0){
			if(new OrderDetailService(FacebookSdk.getApplicationContext()).isCorpMenuIncludesInOrder(RestoAppCache.getAppState(FacebookSdk.getApplicationContext()).getCurrentAppOrderIdInProgess())) {
				layout.findViewById(R.id.radioBtnCorporateDel).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.radioBtnDineIn).setVisibility(View.GONE);
				layout.findViewById(R.id.radioBtnCarryOut).setVisibility(View.GONE);
				layout.findViewById(R.id.radioBtnHomeDel).setVisibility(View.GONE);
			} else{
				layout.findViewById(R.id.radioBtnCorporateDel).setVisibility(View.GONE);
				layout.findViewById(R.id.radioBtnDineIn).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.radioBtnCarryOut).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.radioBtnHomeDel).setVisibility(View.VISIBLE);

			}
		}


		listSupportedButton = new ArrayList<RadioButton>();

		// For each option, a value other than "Y" leaves the button without a click listener. Only
		// supported options join listSupportedButton and get a label, which is the configured one
		// if not blank, otherwise the string resource.
		if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnDineIn())){
			appDineInButtonLabel = null;
			radioBtnDineIn.setVisibility(visibilty);
		}else{
			appDineInButtonLabel = !AppUtil.isBlank(appDineInButtonLabel)? appDineInButtonLabel: activity.getResources().getString(R.string.DeliveryType_Dining);
			listSupportedButton.add(radioBtnDineIn);
			radioBtnDineIn.setOnClickListener(delTypeClickListener);
		}

		if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnCarryOut())){
			appCarryOutButtonLabel = null;
			radioBtnCarryOut.setVisibility(visibilty);
			radioBtnCarryOut.setCompoundDrawablesWithIntrinsicBounds(0, (showDelTypeIcons)?R.drawable.take_way_disabled:0, 0, 0);
		}else{
			appCarryOutButtonLabel = !AppUtil.isBlank(appCarryOutButtonLabel)? appCarryOutButtonLabel: activity.getResources().getString(R.string.DeliveryType_Takeaway);
			listSupportedButton.add(radioBtnCarryOut);
			radioBtnCarryOut.setOnClickListener(delTypeClickListener);
		}

		if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnDelivery())){
			appDeliveryButtonLabel = null;
			radioBtnHomeDel.setVisibility(visibilty);
			radioBtnHomeDel.setCompoundDrawablesWithIntrinsicBounds(0, (showDelTypeIcons)?R.drawable.home_delivery_disabled:0, 0, 0);
		}else{

			appDeliveryButtonLabel = !AppUtil.isBlank(appDeliveryButtonLabel)? appDeliveryButtonLabel: activity.getResources().getString(R.string.DeliveryType_HomeDelivery);
			listSupportedButton.add(radioBtnHomeDel);
			radioBtnHomeDel.setOnClickListener(delTypeClickListener);



		}

		// Corporate delivery is hidden outright when unsupported, whatever the icon setting.
		if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnCorporateDelivery())){
			appCorporateButtonLable = null;
			radioBtnCorporateDel.setVisibility(View.GONE);
		}else{
			appCorporateButtonLable = !AppUtil.isBlank(appCorporateButtonLable)? appCorporateButtonLable: activity.getResources().getString(R.string.DeliveryType_Carporate);
			listSupportedButton.add(radioBtnCorporateDel);
			radioBtnCorporateDel.setOnClickListener(delTypeClickListener);
		}

		// With exactly one supported option it is pre-checked. The list is dropped so that, once
		// onlyOneTimeVisible is spent, later taps on that option no longer notify the listener.
		if(listSupportedButton.size() == 1){
			RadioButton rdioBtn = listSupportedButton.get(0);
			rdioBtn.setChecked(true);

			onlyOneTimeVisible =true;
			listSupportedButton = null;
		}
		OrderService orderService= new OrderService(activity);
		// A non-zero expiry preference means an earlier choice exists. Its code and corporate flag
		// are restored from AppState, and the matching button is checked. The guest count is
		// refilled for dine in always, and for carry out and home delivery only when
		// SHOW_HEAD_COUNT is "Y".
		if (orderService.getOrderExpTimePref() != 0) {
			this.currentSelectedOption = RestoAppCache.getAppState(activity).getSelectedDeliveryOption();
			corporateDeliveryFlag = RestoAppCache.getAppState(activity).getCorporateDeliveryFlag();
			if (!AppUtil.isBlank(currentSelectedOption)) {
				switch (currentSelectedOption) {
					case "D":
						radioBtnDineIn.setChecked(true);
						layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
						EditText editText1 = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
						editText1.setText(String.valueOf(RestoAppCache.getAppState(activity).getSelectedDineInNumberofGuest()));
						break;
					case "T":
						radioBtnCarryOut.setChecked(true);
						if (this.showHeadCount.equals("Y")) {
							layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
							EditText editText2 = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
							editText2.setText(String.valueOf(RestoAppCache.getAppState(activity).getSelectedDineInNumberofGuest()));
						} else {
							layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
						}
						break;
					case "H":
						radioBtnHomeDel.setChecked(true);
						if (this.showHeadCount.equals("Y")) {
							EditText editText3 = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
							editText3.setText(String.valueOf(RestoAppCache.getAppState(activity).getSelectedDineInNumberofGuest()));
							layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
						} else {
							layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);

						}
						break;


				}
			}
			// Corporate delivery is never offered when an earlier choice is being restored.
			radioBtnCorporateDel.setVisibility(View.GONE);
		}
        // Paints checked and unchecked backgrounds after any pre-checking above.
        deliveryTypeSelectd();
		showCorporateDeliveryAddress();
    }
    /**
     * Fills the corporate company spinner for the selected restaurant and wires the add button
     * that commits corporate delivery. A spinner pick updates delAddressData and shows the pick's
     * location instructions only when they are not blank.
     */
    private void showCorporateDeliveryAddress() {
		Button btnAddAddress = (Button) layout.findViewById(R.id.btnCorporateAdd);
		final TextView tvInstructions = (TextView) layout.findViewById(R.id.tvInstructions);

		DelAddressData selectCompanyData = new DelAddressData();
		selectCompanyData.setTitle("Select Company");

		final Spinner spinCompanyNameList = (Spinner) layout.findViewById(R.id.spinnercarporatedelivery);
		ArrayList<DelAddressData> listOfCorporateDelAddress = new DelAddressService(activity).getCorporateDelAddressList(RestoAppCache.getAppState(activity).getSelectedRestoId(), 0);
		// A title-only placeholder sits at index 0, so the spinner starts on "Select Company"
		// rather than on a real company.
		listOfCorporateDelAddress.add(0, selectCompanyData);

		companyListAdapter = new CompanyListAdapter(activity, listOfCorporateDelAddress);
		spinCompanyNameList.setAdapter(companyListAdapter);

		spinCompanyNameList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				delAddressData = (DelAddressData) parent.getItemAtPosition(position);
				tvInstructions.setText(delAddressData.getLocationInstruction());
				if (!AppUtil.isBlank(delAddressData.getLocationInstruction())){
					tvInstructions.setVisibility(View.VISIBLE);
				} else {
					tvInstructions.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnAddAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A company must be picked, meaning one whose app address id is above 0. Otherwise
				// an alert asks for a company and the popup stays open.
				if (delAddressData !=null && delAddressData.getAppAddressId() > 0) {
					setOrderTime();
					EditText editText = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
					String dineInNumberofGuestString = editText.getText().toString();
					int noOfGuest = AppUtil.parseInt(dineInNumberofGuestString);
					// Corporate delivery is committed with code "H". corporateDeliveryFlag, set to
					// "Y" when the corporate button was tapped, and the picked address travel with
					// it through onDeliveryTypeSelected.
					onSelectedDeliveryOption("H", noOfGuest);
					popupWindow.dismiss();
				} else {
					CommonAlertDialog alertDialog = new CommonAlertDialog((RestoCustomListener)activity);
					alertDialog.showDialog(activity, activity.getResources().getString(R.string.lblSelectCompany), activity.getResources().getString(R.string.lblOk), null);
				}
			}
		});
	}

    /**
     * Stores the current time as both time arguments of saveOrderInfo, with "N" and false. Every
     * committing path calls this before the selection is saved.
     */
    public void setOrderTime(){
    	  OrderService orderService= new OrderService(activity);
          orderService.saveOrderInfo(DateUtil.getCurrentTime(activity).getTime(),DateUtil.getCurrentTime(activity).getTime(), "N", false);
    }

    /**
     * Persists and announces the choice, then toasts a readable name. "D", "T" and "H" map to
     * names; any other code, for example "X", is shown as is: "Delivery Type X Selected".
     */
    public void onSelectedDeliveryOption(String deliveryOption, int dineInNoofGuest){
		onDeliveryTypeSelected(deliveryOption, dineInNoofGuest);
		String deliveryType = deliveryOption;
		if(deliveryType.equals("D")){
			deliveryType = "Dine In";
		}else if(deliveryType.equals("T")){
			deliveryType = "Carry Out";
		}else if(deliveryType.equals("H")){
			deliveryType = "Home Delivery";
		}
		Toast toast = Toast.makeText(activity, "Delivery Type "+ deliveryType + " Selected", Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Sleeps 100 ms on the calling thread before closing; from click handlers this holds the UI
	 * thread. Failures are only printed.
	 */
	public void  dismiss(){
		try {
			Thread.sleep(100);
			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Saves the option, guest count, corporate flag and address id through AppService, then
	 * notifies the listener. The address id is 0 when no company was picked.
	 */
	public void onDeliveryTypeSelected(String deliveryOption, int dineInNoofGuest){
		AppService appService = new AppService(activity);
		int delAddressID = (delAddressData !=null)?delAddressData.getDelAddressId():0;
		appService.changeSelectedDeliveryOption(deliveryOption, dineInNoofGuest, corporateDeliveryFlag,delAddressID );
		deliveryTypeListener.onDeliveryTypeChaged(deliveryOption);
	}

	/**
	 * Browse-menus sends the user to the menu home only from the review or finalize screens,
	 * matched by simple class name; otherwise it just closes. Go-to-home closes and opens the
	 * login screen.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		 	case R.id.btnBrowseMenus:
		 		if(activity.getClass().getSimpleName().equals("ReviewOrderActivity") || activity.getClass().getSimpleName().equals(FinalizeOrderActivity.class.getSimpleName())){
					popupWindow.dismiss();
					OrderService orderService = new OrderService(activity);
					orderService.navigate2MenuHomeActivity();
				}
				popupWindow.dismiss();
				break;
			case R.id.btnGoToHome:
				popupWindow.dismiss();
				PersonService personService = new PersonService(activity);
			    personService.navigateToUserLoginActivity(false);
			    break;
			case R.id.btnSaveNoOfGuest:
				// Nothing is saved until an option has been taken.
				if(AppUtil.isBlank(currentSelectedOption)) {
					Toast.makeText(activity, activity.getResources().getString(R.string.lblSelectOrderType), Toast.LENGTH_LONG).show();
					return;
				}
    		   EditText editText = (EditText) layout.findViewById(R.id.editTxtDineInNoOfGuest);
      		  	String dineInNumberofGuestString = editText.getText().toString();
      		  	int dineInNumberofGuest = AppUtil.parseInt(dineInNumberofGuestString);
      		  	// Every option saved through this button, not only dine in, needs a count above 0;
      		  	// entering 0 keeps the popup open with a toast.
      		  	if(dineInNumberofGuest <= 0) {
					Toast.makeText(activity, "Please enter the No. of Guest for Dine In!", Toast.LENGTH_LONG).show();
      		  		return;
      		  	}
      		  	// The order time is saved before the selection, and the keyboard is hidden before
      		  	// the popup closes.
      		  	setOrderTime();
				onSelectedDeliveryOption(currentSelectedOption, dineInNumberofGuest);
				AndroidAppUtil.hideEditTextKeyboard(activity, editText);
				popupWindow.dismiss();
				break;
		 }
		
		
	}
	
	
	/**
	 * Wires the three action buttons to this object's onClick and hides go-to-home for logged-in
	 * users, so isLoggedInUser must already be set. It also loads the three configured button
	 * labels and applies each one that is not blank.
	 */
	public void doCustmization() {
        AppConfig appConfig = RestoAppCache.getAppConfig(activity);
        AppState appState = RestoAppCache.getAppState(activity);

		AppCustomizationUtil.getAppConfigMapValue(activity, "APP_CUST_BODY_TEXT_COLOR");
		
		Button btnBrowseMenus = (Button)layout.findViewById(R.id.btnBrowseMenus);
		btnBrowseMenus.setOnClickListener(this);

		Button btnGoToHome = (Button)layout.findViewById(R.id.btnGoToHome);
        btnGoToHome.setOnClickListener(this);
        if(isLoggedInUser){
        	btnGoToHome.setVisibility(View.GONE);
        } 		
        Button btnOrder = (Button)layout.findViewById(R.id.btnSaveNoOfGuest);
		btnOrder.setOnClickListener(this);

		TextView txtViewHeaderTitle = (TextView)layout.findViewById(R.id.txtViewHeaderTitle);
       
		AppConfigMapService appConfigMapService = new AppConfigMapService(activity);
		appDineInButtonLabel = appConfigMapService.getRawValue4AppConfig(appConfig.getOrganizationId(), appConfig.getFaciltyId(), appState.getSelectedRestoId(), "APP_DINE_IN_BUTTON_LABEL");
		appCarryOutButtonLabel = appConfigMapService.getRawValue4AppConfig(appConfig.getOrganizationId(), appConfig.getFaciltyId(), appState.getSelectedRestoId(), "APP_CARRY_OUT_BUTTON_LABEL");
		appDeliveryButtonLabel = appConfigMapService.getRawValue4AppConfig(appConfig.getOrganizationId(), appConfig.getFaciltyId(), appState.getSelectedRestoId(), "APP_DELIVERY_BUTTON_LABEL");
		
		if(!AppUtil.isBlank(appDineInButtonLabel)){
			radioBtnDineIn.setText(appDineInButtonLabel);
		}
		if(!AppUtil.isBlank(appCarryOutButtonLabel)){
			radioBtnCarryOut.setText(appCarryOutButtonLabel);
		}
		if(!AppUtil.isBlank(appDeliveryButtonLabel)){
			radioBtnHomeDel.setText(appDeliveryButtonLabel);
		}
	}
	
	/**
	 * Warns about delivery cost after home delivery is chosen, showing at most one alert. Delivery
	 * charges above 0 take precedence: currency "€" and charges 2.5 give "€2.5 Delivery charges
	 * will be applicable. ". Otherwise a minimum amount above 0.01 shows AppState's delivery popup
	 * text if set, or a built minimum-order message.
	 */
	public void validateHomeDelivery(){
		RestaurantService restService = new RestaurantService(activity);
		RestaurantData restaurantData = restService.getRestaurantData(RestoAppCache.getAppState(activity).getSelectedRestoId());
		if(restaurantData.getDeliveryCharges() > 0.0f){
			
			new DeliveryChargesAlertDialog(activity).showDialog( RestoAppCache.getAppState(activity).getCurrency() + restaurantData.getDeliveryCharges() +" Delivery charges will be applicable. ", activity.getResources().getString(R.string.lblOk));
		}else if(restaurantData.getMinimumDelAmount() > 0.01f){
            if(!AppUtil.isBlank(RestoAppCache.getAppState(activity).getDeliveryPopup())){
               new DeliveryChargesAlertDialog(activity).showDialog(RestoAppCache.getAppState(activity).getDeliveryPopup(), activity.getResources().getString(R.string.lblOk));
            } else {
               new DeliveryChargesAlertDialog(activity).showDialog("Minimum " + RestoAppCache.getAppState(activity).getCurrency() +  restaurantData.getMinimumDelAmount() + " order total will be applicable. ", activity.getResources().getString(R.string.lblOk));
            }

            }
	}
    /**
     * Radio-button handler. Home delivery, carry out and dine in clear the corporate flag, hide
     * the company section and show the save button; corporate does the reverse. Each branch
     * scrolls the popup down 600 px after 200 ms, once the newly shown rows are laid out.
     */
    View.OnClickListener delTypeClickListener = new View.OnClickListener() {
		@Override
	public void onClick(View vew) {
            int id = vew.getId();
            final ScrollView scrollViewPopup = layout.findViewById(R.id.scrollViewPopup);
            switch (id) {
                case R.id.radioBtnHomeDel:

                    corporateDeliveryFlag = "";
					layout.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
					layout.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);

                    // An unsupported option can still be tapped when it is shown greyed; the tap
                    // clears the choice, unchecks the button and explains why.
                    if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnDelivery())){
                        currentSelectedOption = "";
                        radioBtnHomeDel.setChecked(false);
                        CommonAlertDialog orResAlertDialog = new CommonAlertDialog((RestoCustomListener)activity);
                        orResAlertDialog.showDialog(activity, activity.getResources().getString(R.string.msgDelOptNotSupported), activity.getResources().getString(R.string.lblOk), null);
                    } else {
						// With a third-party delivery URL set, home delivery is not chosen here. A
						// yes/no confirmation is shown and the choice is cleared.
						if (!AndroidAppUtil.isBlank(RestoAppCache.getAppState(activity).getThirdPartyDelURL())) {
							CommonAlertDialog orResAlertDialog = new CommonAlertDialog((RestoCustomListener) activity);
							orResAlertDialog.showDialog(activity, activity.getResources().getString(R.string.msgDelThirdPartConfimation), activity.getResources().getString(R.string.lblYesNo_Yes), activity.getResources().getString(R.string.lblYesNo_NO));
							currentSelectedOption = "";
							radioBtnHomeDel.setChecked(false);
						} else {
							// Home delivery is validated for charges and its time saved. Without a
							// guest count it commits at once, unless a single-option popup has
							// already notified, and then closes; with a guest count it waits for
							// the save button.
							currentSelectedOption = "H";
							validateHomeDelivery();
							setOrderTime();
                        if(showHeadCount.equals("Y")){
                        	layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                        }else{
							layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                        	if (onlyOneTimeVisible) {
								onSelectedDeliveryOption(currentSelectedOption, 0);
								onlyOneTimeVisible = false;
							}else if(listSupportedButton!=null){
								onSelectedDeliveryOption(currentSelectedOption, 0);
							}
                        dismiss();
                      }
						}
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            scrollViewPopup.scrollBy(0, 600);
                        }
                    }, 200L);
                    break;
                case R.id.radioBtnCarryOut:
                    corporateDeliveryFlag = "";
					layout.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
					layout.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
                    if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnCarryOut())){
                        currentSelectedOption = "";
                        radioBtnCarryOut.setChecked(false);
                        CommonAlertDialog orResAlertDialog = new CommonAlertDialog((RestoCustomListener)activity);
                        orResAlertDialog.showDialog(activity, activity.getResources().getString(R.string.msgCarryOutNotSupported), activity.getResources().getString(R.string.lblOk), null);
                    } else {
                        // Same flow as home delivery, but without charge validation or a
                        // third-party check.
                        currentSelectedOption = "T";
						setOrderTime();
                        if(showHeadCount.equals("Y")){
                            layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                        }else{
                            layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
							if(onlyOneTimeVisible){
                                onSelectedDeliveryOption(currentSelectedOption, 0);
                                onlyOneTimeVisible = false;
                            }
                            else if(listSupportedButton!=null){
                                onSelectedDeliveryOption(currentSelectedOption, 0);
                            }
                            dismiss();
                        }
					}

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            scrollViewPopup.scrollBy(0, 600);
                        }
                    }, 200L);
                    break;
                case R.id.radioBtnDineIn:
                    corporateDeliveryFlag = "";
					layout.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
					layout.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
                    if(!"Y".equalsIgnoreCase(restaurantData.getDeliveryOptnDineIn())){
                        currentSelectedOption = "";
                        radioBtnDineIn.setChecked(false);
                        CommonAlertDialog orResAlertDialog = new CommonAlertDialog((RestoCustomListener)activity);
                        orResAlertDialog.showDialog(activity, activity.getResources().getString(R.string.msgDineinNotSupported), activity.getResources().getString(R.string.lblOk), null);

                    } else {
					// Dine in always needs a guest count, so it only shows the field, focuses it
					// and raises the keyboard. Committing happens in onClick's save case.
					layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
					currentSelectedOption = "D";
					EditText editTextDining = layout.findViewById(R.id.editTxtDineInNoOfGuest);
					editTextDining.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTextDining, InputMethodManager.SHOW_IMPLICIT);
					setBackgroundSelected(radioBtnDineIn);
				}

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollViewPopup.scrollBy(0, 600);
                    }
                }, 200L);
                break;
                case R.id.radioBtnCorporateDel:
                    // Corporate delivery shows the company picker instead of the save button
                    corporateDeliveryFlag = "Y";
					layout.findViewById(R.id.layoutCarporateDel).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.GONE);
                    // Head count for corporate delivery follows the same SHOW_HEAD_COUNT rule;
                    // committing happens through the company add button.
                    if(showHeadCount.equals("Y")){
                        layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                    }else{
                        layout.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            scrollViewPopup.scrollBy(0, 600);
                        }
                    }, 200L);
                    break;

		}

            // Repaints backgrounds, because a branch above may have unchecked a button.
            deliveryTypeSelectd();

        }
    };

	/**
	 * Repaints the dine-in, carry-out and home-delivery buttons; the corporate button keeps its
	 * own background.
	 */
	public void deliveryTypeSelectd() {
			setBackgroundSelected(radioBtnCarryOut);
			setBackgroundSelected(radioBtnDineIn);
			setBackgroundSelected(radioBtnHomeDel);
	}

	/**
	 * Shows the chosen item's toString in a toast.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// On selecting a spinner item
		String item = parent.getItemAtPosition(position).toString();
		// Showing selected spinner item
		Toast.makeText(parent.getContext(), "Selected: " + item, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Gives a checked radio button the red background and an unchecked one the default. The view
	 * must be a RadioButton or the cast fails.
	 */
	public void setBackgroundSelected(View view) {
		int imageId = R.drawable.radiobutton_background;

		if (((RadioButton)(view)).isChecked()) {
			imageId = R.drawable.radiobutton_background_red;
		}

		view.setBackgroundResource(imageId);
		// Setting a background resource can replace the view's padding, so 7 px on each side is
		// set again afterwards.
		view.setPadding(7, 7, 7, 7);
	}


}
