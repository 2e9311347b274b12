/*
 * Shows a form for entering a new delivery address or editing a saved one, filled from a stored
 * record or from values picked on a map. onCreateView inflates the layout into rootView, and
 * onActivityCreated then reads the fragment arguments, loads the address to edit, fills the title
 * spinner and wires the buttons. Saving runs in stages: saveAddress checks the fields and copies
 * them into the shared addressData, DelAddrValidationTask validates it in the background, and only
 * a valid address reaches DelAddressTask, which stores it and reports the id and charges to the
 * host activity through OnNewAddressCreated. An invalid address either opens a dialog offering
 * another delivery type or shows an alert and passes the address to SyncInvalidAddressTask.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.app.tasks.SyncInvalidAddressTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.DatabaseManager;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.CalCatAssociationService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class NewDeliveryAddressFragment extends Fragment implements RestoCustomListener {

    /**
     * The address being edited or built. It is loaded in onActivityCreated for edits and created
     * in saveAddress when still null. Both background tasks and the layout listener read it.
     */
    DelAddressData addressData;
    RestoCustomListener listener;
    /**
     * Set by the spinner listener. "OFFICE" makes the company field visible and required in
     * saveAddress.
     */
    String selectedAddressTitle;
    Spinner spinner;
    View rootView;
	
	private static final int DIALOG_ACTION_DeleteAddress = 1;
    /**
     * Reset to 0 whenever validation fails.
     */
    protected int currentDialogAction = 0;
    /**
     * Taken from the map arguments and handed to the map picker as its starting point. saveAddress
     * copies it onto the address only when it is not null.
     */
    LatLng latlng;
    /**
     * The host activity, cast in onAttach. It receives the saved address id and charges, or -1 and
     * 0 when the user goes back.
     */
    OnNewAddressCreated callback;
	private static final int ACTIVITY_RequestCode4AddAddress  = 154;
    /**
     * isCorporateLocAddress is set when the corporate delivery address is of type LOCATIONS. In
     * that case saveAddress keeps the type, title and status that were loaded. isLoggedInUser is
     * set from the login status in onActivityCreated.
     */
    boolean isCorporateLocAddress,isLoggedInUser=false,isCarryOut=false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // rootView is already set here, because onCreateView runs before onActivityCreated in the
        // fragment lifecycle.
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        TextView titleTxt = (TextView) rootView.findViewById(R.id.txtViewTiTle);
        // -1 is the default when the argument is missing, so only a positive id opens the form in
        // edit mode.
        int addressId = bundle.getInt("deliveryAddressId", -1);
        if (addressId > 0) {
            Button button = (Button) rootView.findViewById(R.id.btnBack);
            String corporateAddressFlag = RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag();

            // With the corporate flag "Y", the title and back button stay in the layout but are
            // not shown.
            if ("Y".equalsIgnoreCase(corporateAddressFlag)) {
                titleTxt.setVisibility(View.INVISIBLE);
                button.setVisibility(View.INVISIBLE);
            }else {
                titleTxt.setText(getResources().getText(R.string.lblUpdateDeliveryAddress));
                button.setVisibility(View.VISIBLE);
            }

            addressData = new DelAddressService(getActivity()).getAddressData(addressId);

            // A LOCATIONS address is not edited directly; it becomes a draft with an empty type
            // and status "D". If the current order points to a different address, that address's
            // ids and instructions are used. For example, with loaded id 5 and order address 9,
            // the id becomes 9 and saving counts as an update. When the order also uses 5, or has
            // no address, the ids become 0 and saving creates a new record.
            if("LOCATIONS".equalsIgnoreCase(addressData.getAddressType())) {
                 OrderService orderService = new OrderService(getActivity());
                 OrderData orderData = orderService.getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
                 if(orderData != null && orderData.getDeliveryAddressId() > 0){
                     DelAddressService delAddressService = new DelAddressService(getActivity());
                     DelAddressData orderAddressData = delAddressService.getAddressData(orderData.getDeliveryAddressId());

                     if(orderAddressData != null) {
                         if (addressData.getDelAddressId() != orderAddressData.getDelAddressId()) {
                             addressData.setDelAddressId(orderAddressData.getDelAddressId());
                             addressData.setAppAddressId(orderAddressData.getAppAddressId());
                             addressData.setAddressType("");
                             addressData.setStatus("D");
                             addressData.setInstructions(orderAddressData.getInstructions());
                         }else {
                             addressData.setDelAddressId(0);
                             addressData.setAppAddressId(0);
                             addressData.setAddressType("");
                             addressData.setStatus("D");
                         }
                     }else {
                         addressData.setDelAddressId(0);
                         addressData.setAppAddressId(0);
                         addressData.setAddressType("");
                         addressData.setStatus("D");
                     }
                 }else {
                     addressData.setDelAddressId(0);
                     addressData.setAppAddressId(0);
                     addressData.setAddressType("");
                     addressData.setStatus("D");
                }
            }

            // Runs after the adjustment above, so the fields show the adjusted record.
            renderDelAdress4Edit();
        } else {
            titleTxt.setText(getResources().getText(R.string.lblAddNewDeliveryAddress));
        }


        // If the corporate delivery address is a LOCATIONS address, the spinner offers only its
        // title. Otherwise it uses the title list from resources.
        int corporateDeliveryId = RestoAppCache.getAppState(getActivity()).getCorporateDeliveryId();
        String[] stringArray;
        DelAddressData corpDelAddress = DatabaseManager.getInstance(getActivity()).getDeliveryAddressDBHandler().getAddressData(corporateDeliveryId);

        if(corpDelAddress != null && "LOCATIONS".equalsIgnoreCase(corpDelAddress.getAddressType())){
            stringArray = new String[1];
            stringArray[0] = corpDelAddress.getTitle();
            isCorporateLocAddress = true;
        } else
            stringArray = getResources().getStringArray(R.array.listAddress);

        //Creating the ArrayAdapter instance having the address title list
        ArrayAdapter titleAdapter = new ArrayAdapter(getActivity(),R.layout.simple_spinner_item,stringArray);
        titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Getting the instance of Spinner and applying OnItemSelectedListener on it
        spinner = (Spinner) rootView.findViewById(R.id.spinnerAddressTitle);
        spinner.setAdapter(titleAdapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        // The stored title can be applied only after the spinner is laid out, so the listener
        // waits for a layout pass.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        if(AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn == AndroidAppUtil.getUserLogInStatus(getActivity())){
            isLoggedInUser = true;
        }

        ((Button)rootView.findViewById(R.id.btnSaveAddress)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        ((Button)rootView.findViewById(R.id.btnSaveAddressMap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from the activity with a request code, so its result goes
                // to the activity's onActivityResult and not to this fragment.
                Intent section_intent = new Intent(getActivity(), PickAddressFrmMapActivity.class);
                section_intent.putExtra("latlng", latlng);
                getActivity().startActivityForResult(section_intent, AndroidAppConstants.ACTIVITY_RequestCode4PickAddress);
            }
        });

        ((Button)rootView.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the selected restaurant has no saved addresses, going back closes the
                // activity. Otherwise the host gets -1 and 0, meaning no address was chosen.
                hideSoftKeyboard();
                DelAddressService delAddressService = new DelAddressService(getActivity());
                int resturantid= RestoAppCache.getAppState(getActivity()).getSelectedRestoId();
                ArrayList<DelAddressData> delAddressDataList = delAddressService.getDelAddressList_app(resturantid);
                if(delAddressDataList == null || delAddressDataList.size() <= 0)
                    getActivity().finish();
                else
                    callback.onNewAddressCreated(-1 , 0);
            }
        });

        boolean isPickFromMap = bundle.getBoolean("pickFromMap");

        // This runs after the edit rendering, so map values replace the loaded line, city, state
        // and PIN.
        if(isPickFromMap) {
            renderDataFromMap();
        }


        DelAddressData delAddressData = null;
        // A corporate delivery id of 0 means no corporate address, and then the lookup is skipped.
        if(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryId()!= 0)
            delAddressData = new DelAddressService(getActivity()).getAddressData(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryId());


        // A corporate LOCATIONS address locks the title and address fields. Every other case
        // unlocks them.
        if(delAddressData!=null && delAddressData.getAddressType().equalsIgnoreCase("LOCATIONS")){
            corporateDelAddressDisable();
        }else
            corporateDelAddressEnable();

    }

    /**
     * Locks the title spinner, address line, city, state, PIN and contact number. The title text,
     * instructions and company fields stay editable.
     */
    private void corporateDelAddressDisable(){
        ((Spinner)rootView.findViewById(R.id.spinnerAddressTitle)).setEnabled(false);
        ((EditText)rootView.findViewById(R.id.editTxtAddressLine1)).setEnabled(false);
        ((EditText)rootView.findViewById(R.id.editTxtAddressCity)).setEnabled(false);
        ((EditText)rootView.findViewById(R.id.editTxtAddressState)).setEnabled(false);
        ((EditText)rootView.findViewById(R.id.editTxtAddressPIN)).setEnabled(false);
        ((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setEnabled(false);
    }

    /**
     * Turns the fields locked by corporateDelAddressDisable back on.
     */
    private void corporateDelAddressEnable(){
        ((Spinner)rootView.findViewById(R.id.spinnerAddressTitle)).setEnabled(true);
        ((EditText)rootView.findViewById(R.id.editTxtAddressLine1)).setEnabled(true);
        ((EditText)rootView.findViewById(R.id.editTxtAddressCity)).setEnabled(true);
        ((EditText)rootView.findViewById(R.id.editTxtAddressState)).setEnabled(true);
        ((EditText)rootView.findViewById(R.id.editTxtAddressPIN)).setEnabled(true);
        ((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).setEnabled(true);
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every other method finds its views through rootView.
        rootView = inflater.inflate(R.layout.fragment_add_new_address, null);
        return rootView;
    }




    /**
     * Fills the address fields from the map arguments, and a blank or missing value becomes an
     * empty field. latlng is replaced as well, so it is null when the arguments carry no position.
     */
    public void renderDataFromMap(){
        Bundle bundle = getArguments();
        String addressState =  bundle.getString("addressState");
        String addressPin   =  bundle.getString("addressPin");
        String addressCity  =  bundle.getString("addressCity");
        String addressLine1 =  bundle.getString("addressLine");
        latlng = bundle.getParcelable("latlng");

        ((EditText)rootView.findViewById(R.id.editTxtAddressLine1)).setText(AndroidAppUtil.isBlank(addressLine1)?"":addressLine1);
        ((EditText)rootView.findViewById(R.id.editTxtAddressCity)).setText(AndroidAppUtil.isBlank(addressCity)?"":addressCity);
        ((EditText)rootView.findViewById(R.id.editTxtAddressState)).setText(AndroidAppUtil.isBlank(addressState) ? "" : addressState);
        ((EditText)rootView.findViewById(R.id.editTxtAddressPIN)).setText(AndroidAppUtil.isBlank(addressPin) ? "" : addressPin);
    }


    /**
     * The only RestoCustomListener callback this fragment acts on is onDialogButtonClicked; the
     * others are left empty.
     */
    @Override
    public void onItemSelected(int item, int selectedObjectId, int position) {

    }

    @Override
    public void onDateTimeSelected(long dateTime) {

    }

    @Override
    public void onDeliveryOptionSelected(DelAddressData deliveryAddress) {

    }

    @Override
    public void onPaymentCompleted(boolean status, String paymentInfo) {

    }

    /**
     * The alert and delivery-type dialogs created with this fragment as listener report back here.
     * A false answer switches the selected delivery option to "T" and closes the activity.
     */
    @Override
    public void onDialogButtonClicked(boolean isSuccess) {
        if(!isSuccess){
            AppService appService = new AppService(getContext());
            appService.changeSelectedDeliveryOption("T", 0, "" , 0);
            getActivity().finish();
        }
    }

    @Override
    public void onPaymentTokenCreated(String tokenId, String friendlyName) {
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if(getActivity().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Stores addressData in the background. createAddress only picks the wording of the success
     * and failure messages.
     */
    public class DelAddressTask extends RestoCommonTask {
        boolean result;
        String errorMsg = null;
        boolean createAddress = false;

        public DelAddressTask(Activity activity,boolean showProgress, boolean createAddress){
            super(activity, showProgress);
            this.createAddress = createAddress;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DelAddressService delAddressService = new DelAddressService(actContext);
                // If the call throws, result stays false and the exception message is kept for
                // onPostExecute.
                result = delAddressService.createDelieryAddress_sync(addressData);
            } catch (ApplicationException e) {
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if(result) {
                Toast.makeText(getActivity(), createAddress?"Delivery address created successfully":"Delivery address updated successfully", Toast.LENGTH_LONG).show();
                // The id and charges are read from addressData after the store call and handed to
                // the host.
                callback.onNewAddressCreated(addressData.getDelAddressId() , addressData.getDelCharges());
            } else {
                // Used when the call returned false or the exception had no message.
                if(AndroidAppUtil.isBlank(errorMsg)) {
                    errorMsg = createAddress ?"Delivery address could not be created.":"Delivery address could not be updated.";
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Validates addressData in the background, then decides on the main thread whether to save it,
     * offer another delivery type, or show the error.
     */
    public class DelAddrValidationTask extends RestoCommonTask {
        String validationError = null;
        double oldDistance = 0;

        public DelAddrValidationTask(Activity activity,boolean showProgress){
            super(activity, showProgress);
            oldDistance = addressData.getDistanceToRestaurant();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DelAddressService delAddressService = new DelAddressService(appContext);
            // The result is error text, and blank means the address is valid.
            validationError = delAddressService.validateDelAddress(addressData , true);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if(!AndroidAppUtil.isBlank(validationError)) {// Invalid
                currentDialogAction = 0;
                boolean isMinOrMax = false;

                OrderService orderService = new OrderService(getActivity());
                OrderData orderData = orderService.getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null,
								-1, false, 0);

                RestaurantService restaurantService = new RestaurantService(getActivity());
                RestaurantData restaurantData = restaurantService.getRestaurantData(RestoAppCache.getAppState(getActivity()).getSelectedRestoId());

                CalCatAssociationService calCatAssociationService = new CalCatAssociationService(getActivity());

                // Outside an order (the profile) there is nothing to check, and carry-out is not offered.
                String calCatAssociations = null;
                if (orderData != null) {
                    Date deliveryDateTime = new Date(orderData.getExpDelivery());
                    OrderDetailService orderDetailService = new OrderDetailService(getActivity());
                    // The result is compared below with exactly "". It stays null when there is no
                    // order, and then the delivery-type offer is never made.
                    calCatAssociations = calCatAssociationService.validateOrder4CalCatAssociation(deliveryDateTime,
						orderDetailService.getOrderDetailListMap(orderData.getAppOrderId()), orderData.getDeliveryType());
                }
                // Minimum and maximum messages are detected by substring, and they always lead to
                // the plain alert.
                if(validationError.contains("Minimum") || validationError.contains("Maximum")){
                    isMinOrMax = true;
                }

                // The delivery-type dialog is offered only when four things all hold: the error is
                // not a minimum or maximum one, the restaurant's carry-out option is "Y", the
                // category check returned "", and the corporate flag is not "Y". For example, a
                // distance error on an order with a carry-out restaurant and a "" check opens the
                // dialog, while the same error from the profile screen shows the alert.
                if(!isMinOrMax && "Y".equalsIgnoreCase(restaurantData.getDeliveryOptnCarryOut()) && "".equals(calCatAssociations) && !"Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())){
                    ChangeDeliveryAddress();
                }else {
                    // The alert uses this fragment as listener, and the invalid address is passed
                    // to SyncInvalidAddressTask along with the error text.
                    new CommonAlertDialog(NewDeliveryAddressFragment.this).showDialog(getActivity(), validationError, "OK", null);

                    new SyncInvalidAddressTask(actContext,addressData,validationError).execute();
                }
            } else {
                // An id of 0 or less means the address was never stored, so the task reports a
                // creation; any other id reports an update.
                new DelAddressTask(getActivity(), true, addressData.getDelAddressId() <= 0).execute();
            }
        }
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);
        try {
            callback = (OnNewAddressCreated) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }

    /**
     * Picking "OFFICE" shows and focuses the company field, and any other title hides it.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            //Getting the selected item from the Spinner.
            selectedAddressTitle = (String) parent.getItemAtPosition(position);
            if("OFFICE".equalsIgnoreCase(selectedAddressTitle) ) {
                ((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).requestFocus();
                rootView.findViewById(R.id.editTxtAddressCompany).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.editTxtAddressCompany).setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Selects the position of the stored title, or 0 when getPosition returns -1 because the title
     * is not in the list. The listener removes itself only once addressData exists; before that,
     * every layout pass leaves the spinner unchanged.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(addressData!=null) {
                spinner.setSelection(Math.max(0, ((ArrayAdapter) spinner.getAdapter()).getPosition(addressData.getTitle())));
                if ("OFFICE".equalsIgnoreCase(addressData.getTitle())) {
                    // For an office title, position 2 is selected.
                    spinner.setSelection(2);
                    ((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).setText(addressData.getAddressType());
                }
                spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * Stores nothing itself. It checks the input, copies it onto addressData and starts
     * validation; the result arrives later in DelAddrValidationTask.
     */
    public void saveAddress(){
        hideSoftKeyboard();
        String addressTitle = ((EditText) rootView.findViewById(R.id.editTxtAddressTitle)).getText().toString().trim();
        String deliveryInstruction = ((EditText)rootView.findViewById(R.id.editTxtDelInstructions)).getText().toString().trim();

        String addressLine1 = ((EditText)rootView.findViewById(R.id.editTxtAddressLine1)).getText().toString().trim();
        String addressCity = ((EditText)rootView.findViewById(R.id.editTxtAddressCity)).getText().toString().trim();
        String addressState = ((EditText)rootView.findViewById(R.id.editTxtAddressState)).getText().toString().trim();
        String addressPin = ((EditText)rootView.findViewById(R.id.editTxtAddressPIN)).getText().toString().trim();
        String contactNo = ((EditText)rootView.findViewById(R.id.editTxtPersonContactNo)).getText().toString().trim();

        // Address line, city, state, PIN and contact number are required. Title, instructions and
        // company may be empty here.
        if (AndroidAppUtil.isBlank(addressLine1) || AndroidAppUtil.isBlank(addressCity) ||
                AndroidAppUtil.isBlank(addressState) || AndroidAppUtil.isBlank(addressPin) || AndroidAppUtil.isBlank(contactNo)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
            return;
        }

        // A non-blank result is an error message to show, and saving stops.
        String validationMessage = AndroidAppUtil.validatePhoneNumber(contactNo);
        if(!AndroidAppUtil.isBlank(validationMessage)){
            Toast.makeText(getActivity(), validationMessage, Toast.LENGTH_LONG).show();
            return;
        }

        String companyName = ((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).getText().toString().trim();
        // The company field is visible only for "OFFICE", so only that title requires it.
        if(("OFFICE".equalsIgnoreCase(selectedAddressTitle) )&& AppUtil.isBlank(companyName)) {
            ((EditText)rootView.findViewById(R.id.editTxtAddressCompany)).requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.requiredFieldValidationString), Toast.LENGTH_LONG).show();
            return;
        }

        if(addressData == null) {
            addressData = new DelAddressData();
        }

        // The distance is cleared before validation.
        addressData.setDistanceToRestaurant(0);

        addressData.setAddressLine1(addressLine1);
        addressData.setAddressCity(addressCity);
        addressData.setAddressState(addressState);
        addressData.setAddressPin(addressPin);
        addressData.setPersonId(RestoAppCache.getAppConfig(getActivity()).getCurrentLoginPersonId());
        // Except for a corporate LOCATIONS address, this title is replaced below by the spinner
        // selection.
        addressData.setTitle(addressTitle);
        addressData.setInstructions(deliveryInstruction);
        addressData.setAddressLine2("");
        addressData.setAddressLine3("");
        // Coordinates are set only when a map position is known. Otherwise any coordinates already
        // on the loaded record stay.
        if (latlng != null) {
            addressData.setLat(latlng.latitude);
            addressData.setLng(latlng.longitude);
        }

        addressData.setPhone1(AndroidAppUtil.normalizePhoneNumber(contactNo));
        addressData.setPhone2(AndroidAppUtil.normalizePhoneNumber(null));
        addressData.setOneTimeUse("N");
        addressData.setRestaurantId(RestoAppCache.getAppState(getActivity()).getSelectedRestoId());


        // For a corporate LOCATIONS address, the type, title and status keep the values from
        // onActivityCreated, such as the empty type and status "D".
        if(!isCorporateLocAddress) {
            addressData.setAddressType(AppUtil.isBlank(companyName) ? "" : companyName);
            addressData.setTitle(!AppUtil.isBlank(selectedAddressTitle) ? selectedAddressTitle : "");
            addressData.setStatus("E");
        }

        // Validation runs in the background, and the save continues from
        // DelAddrValidationTask.onPostExecute.
        DelAddrValidationTask validationTask = new DelAddrValidationTask(getActivity(), true);
        validationTask.execute();

    }




    /**
     * Needs addressData loaded. With the corporate flag "Y", the title field is hidden but still
     * filled.
     */
    public void renderDelAdress4Edit() {

        String corporateAddressFlag = RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag();
        if("Y".equalsIgnoreCase(corporateAddressFlag)){
            rootView.findViewById(R.id.editTxtAddressTitle).setVisibility(View.GONE);
        }

        ((EditText) rootView.findViewById(R.id.editTxtAddressTitle)).setText(addressData.getTitle());
        ((EditText) rootView.findViewById(R.id.editTxtDelInstructions)).setText(addressData.getInstructions());

        ((EditText) rootView.findViewById(R.id.editTxtAddressLine1)).setText(addressData.getAddressLine1());
        ((EditText) rootView.findViewById(R.id.editTxtAddressCity)).setText(addressData.getAddressCity());
        ((EditText) rootView.findViewById(R.id.editTxtAddressState)).setText(addressData.getAddressState());
        ((EditText) rootView.findViewById(R.id.editTxtAddressPIN)).setText(addressData.getAddressPin());
        ((EditText) rootView.findViewById(R.id.editTxtPersonContactNo)).setText(addressData.getPhone1());
    }




    /**
     * Opens a dialog with this fragment as listener, so the user's choice comes back through
     * onDialogButtonClicked.
     */
    public void ChangeDeliveryAddress(){

        CommonAlertDialogDeliveryType dialog = new CommonAlertDialogDeliveryType(this);
        dialog.showDialog(getActivity(), getResources().getString(R.string.lblDeliveryTypeChanges), getResources().getString(R.string.lblCorrectDelAddress), getResources().getString(R.string.lblPlaceOrderCarry));
    }

    /**
     * Implemented by the host activity, which gets the saved address id and delivery charges, or
     * -1 and 0 when the user goes back.
     */
    public interface OnNewAddressCreated{
        void onNewAddressCreated(int delAddressId, float delCharges);
    }
}
