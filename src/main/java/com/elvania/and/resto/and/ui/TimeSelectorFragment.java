/*
 * Lets the user pick a date and a time slot for the order in progress, then checks that choice
 * before passing it to the host activity. onActivityCreated loads the order and its restaurant,
 * and renderLayout builds a horizontal strip of days and a three-column grid of slots. Choosing a
 * day runs onDateSelected, which checks for a holiday or closed day and then calls
 * getCalculatedBlocks; that method asks TimeSelector for slots, and addSlots shows them with one
 * slot preselected. Picking a slot saves it through setOrderTime and OrderService. The continue
 * button runs its checks in a fixed order and, if none stops it, hands currentSelectedTime to
 * TimeSelectorCallback.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.CalendarCell;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.common.util.TimeSelector;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.CalCatAssociationService;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.CalenderData;
import com.elvania.and.resto.vo.DatePickerData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The fragment is the listener for the date strip adapter (onDateSelected), the slot adapter and
 * the dialogs it opens. Several interface methods have empty bodies, so those events do nothing
 * here.
 */
public class TimeSelectorFragment extends Fragment implements RestoCustomListener,AndroidAppConstants,SpannableListener,FutureDateListAdapter.OnDateSelectedLisener {

    private static final String TAG = "myapp";

    /**
     * Takes no arguments. All state is loaded later in onActivityCreated from the app cache and
     * services.
     */
    public static TimeSelectorFragment getInstance() {
            return new TimeSelectorFragment();
    }

    /**
     * Minutes between slots. getCalculatedBlocks overwrites it from the app state before any slots
     * are built, so 20 applies only until then.
     */
    int timeSloatInterval =20;
    /**
     * Both hold epoch milliseconds. In currentSelectedTime, 0 means no slot is chosen.
     * currentExpDelTime comes from the saved preference or the stored order, and now is used when
     * that preference is not positive.
     */
    long currentSelectedTime,currentExpDelTime;
    Date currentDate;
    /**
     * pos is the index of the highlighted slot, used for scrolling, and is -1 when none is
     * highlighted. preparationTimeInMin comes from the first calendar entry of the chosen day and
     * is used only by the corporate-delivery check on continue.
     */
    int maxDays4AdvanceOrder, pos,preparationTimeInMin;
    RecyclerView recyclerView,recyclerViewTimeSlot;
    FutureDateListAdapter futureAdapter;
    TextView textViewRestoClose;
    OrderData orderData;
    View rootView;
    /**
     * Only setOrderTime sets this to true, and nothing here clears it. The continue button refuses
     * to go on while it is false.
     */
    boolean isTimeSelected = false;
    /**
     * Rebuilt by each getCalculatedBlocks call. Its first entry drives ASAP detection and its last
     * entry is the closing bound for the prep-time check and the about-to-close warning.
     */
    ArrayList<CalendarCell> listTimeSlots;
    /**
     * The button highlighted by the slot click listener, kept only so it can be switched back to
     * the border style on the next tap.
     */
    Button lastSelectedSlot = null;
    TimeSelectorCallback timeSelectorCallback;
    /**
     * A one-shot flag. Slot selection sets it, and setOrderTime reads it and resets it to false.
     */
    boolean isAsapFlagOn = false;
    /**
     * When this is "Y" and the chosen day is today, slots are replaced by a message and the
     * continue button shows a dialog instead of proceeding.
     */
    String isTodaysOrder4RestoAurant;

    /**
     * Handles a tap on a slot button: it works out whether the tap is ASAP, records the time,
     * moves the highlight and saves the slot.
     */
    View.OnClickListener timeSlotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag is cast to Calendar, so each slot view must carry its slot's
            // Calendar as its tag.
            Calendar c = (Calendar) v.getTag();
            long currentTimeStamp = DateUtil.getCurrentTime(getActivity()).getTime();
            // The order is marked ASAP only when the tapped slot is the first slot, it falls on
            // today, and now is still before that first slot. This flag must be set
            // before onDateTimeSelected, because setOrderTime reads it and then clears it.
            if(currentTimeStamp < listTimeSlots.get(0).getTime().getTime().getTime() && (isToday(c.getTime()) && listTimeSlots.get(0).getTime().getTime().getTime() == c.getTime().getTime()) ){
                isAsapFlagOn = true;
            }

            // This runs setOrderTime, which saves the order time and sets isTimeSelected.
            onDateTimeSelected(c.getTime().getTime());
            currentSelectedTime = c.getTime().getTime();

            // Reset the previously highlighted slot before highlighting the tapped one
            if(lastSelectedSlot != null){
                lastSelectedSlot.setBackgroundResource(R.drawable.btn_slot_border);
                lastSelectedSlot.setTextColor(Color.DKGRAY);
            }
            v.setBackgroundResource(R.drawable.btn_slot_solid);
            lastSelectedSlot = (Button) v;
            lastSelectedSlot.setTextColor(Color.WHITE);

            // Saves the chosen slot so that renderLayout can read it back through
            // getSelectTimeSloat and highlight it again.
            new OrderService(getActivity()).setSelectTimeSloat(currentSelectedTime);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timeselector, null);
        return  rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the order in progress by the id held in the app cache. Its restaurant id and order
        // type decide which limits apply below.
        orderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(),
                null,-1,false, 0);

        RestaurantService service = new RestaurantService(getActivity());
        RestaurantData rsetuarantData =  service.getRestaurantData(orderData.getRestaurantId());
        // For order type "C" the catering advance limit is used, and for any other type the
        // regular limit. For example, a limit of 7 gives seven days in the date strip unless the
        // only-today flag cuts it to one.
        maxDays4AdvanceOrder = "C".equalsIgnoreCase(orderData.getOrderType()) ? rsetuarantData.getMaxDays4AdvanceCateringOrder(): rsetuarantData.getMaxDays4AdvanceOrder();
        isTodaysOrder4RestoAurant = rsetuarantData.getIsTodaysOrder4RestoSpecific();

        // Any exception from renderLayout is printed and then ignored, so the screen keeps
        // whatever views were set up before the failure.
        try {
            renderLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Resetting to 0 means addSlots finds no saved time for the new day and preselects that
        // day's first slot.
        currentSelectedTime =0;
        currentDate = date;
        // Clears the slot buttons of the previous day before the grid is rebuilt.
        recyclerViewTimeSlot.removeAllViews();
        CalenderService calenderService = new CalenderService(getActivity());
        // A non-null result is a message to show. showCalenderValMsg then hides the grid, and no
        // slots are built for that day.
        String val =   calenderService.isHolidayOrClosedDay(currentDate);
        if(!showCalenderValMsg(val)) {
            try {
                getCalculatedBlocks(currentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void renderLayout() throws Exception {
        // Made visible on every render. The continue button hides it again once its checks pass.
        View customeTimePickerView = rootView.findViewById(R.id.customeTimePicker);
        customeTimePickerView.setVisibility(View.VISIBLE);

        String selectedDeliveryOption = RestoAppCache.getAppState(getActivity()).getSelectedDeliveryOption();
        // The header reads "Dine in time" for option "D", "Delivery time" for "H", and "Carry Out
        // time" for any other value.
        String orderStatusHeaderLabel = "Carry Out time";
        if("D".equalsIgnoreCase(selectedDeliveryOption)){
            orderStatusHeaderLabel = "Dine in time";
        }else if("H".equalsIgnoreCase(selectedDeliveryOption)){
            orderStatusHeaderLabel = "Delivery time";
        }

        ((TextView)rootView.findViewById(R.id.txtViewDeliveryType)).setText(orderStatusHeaderLabel);


        View btnTimeContinue = rootView.findViewById(R.id.btnTimeContinue);
        // The checks run in order and the first match wins: the same-day block, then an expired or
        // missing time, then the corporate cutoff, category association and prep time, and finally
        // the hand-off to the host.
        btnTimeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeStamp = DateUtil.getCurrentTime(getActivity()).getTime();

                // The chosen day and today are compared only by DAY_OF_YEAR.
                Calendar currentDayCalendar = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
                int currentDayOfYear = currentDayCalendar.get(Calendar.DAY_OF_YEAR);


                Calendar cal = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
                cal.setTime(currentDate);
                int day = cal.get(Calendar.DAY_OF_YEAR);

                if(day==currentDayOfYear && isTodaysOrder4RestoAurant.equalsIgnoreCase("Y")){
                    AndroidAppUtil.showBottomSheetDialog(getActivity(),"", getResources().getString(R.string.lblTodaysOrderFlagOFF),
                            getResources().getString(R.string.lblOk),null,R.drawable.ic_clock_dialog);

                }else if(currentSelectedTime < currentTimeStamp){
                    AndroidAppUtil.showBottomSheetDialog(getActivity(),"Order Time", "Selected time slot is expired .Please select another time slot .",
                            getResources().getString(R.string.lblOk), null,  R.drawable.ic_clock_dialog);

                }else if(currentSelectedTime > 0){

                    // For corporate delivery, the last order time is the slot minus the prep time.
                    // For example, with prep of 30 and a slot at 12:00, now at 11:40 gives 12:10,
                    // which is after 12:00, so the dialog reports 11:30 as the last order time and
                    // stops.
                    if("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag()) && preparationTimeInMin >0){
                        Calendar timeCalendar = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
                        timeCalendar.setTime(DateUtil.getCurrentTime(getActivity()));
                        timeCalendar.add(Calendar.MINUTE, preparationTimeInMin);

                        SimpleDateFormat dateFormat = DateUtil.getDateFormatter(getActivity(),"h:mm aa");
                        if(timeCalendar.getTime().getTime() > currentSelectedTime) {
                            timeCalendar.setTime(new Date(currentSelectedTime));
                            timeCalendar.add(Calendar.MINUTE, -preparationTimeInMin);
                            CommonAlertDialog dialog = new CommonAlertDialog(TimeSelectorFragment.this);
                            dialog.showDialog(getActivity(), "For Delivery Time " + dateFormat.format(new Date(currentSelectedTime)) +
                                    " Last Order Time is " + dateFormat.format(timeCalendar.getTime())+",But you can place future order", getResources().getString(R.string.lblOk), null);
                            return;
                        }
                    }

                    if(isTimeSelected){
                        CalCatAssociationService calCatAssociationService = new CalCatAssociationService(getActivity());
                        // Checks the order's items against calendar-category rules at the expected
                        // delivery time that setOrderTime stored. Any message opens the removal
                        // popup instead of going on.
                        String validationMsg  = calCatAssociationService.validateOrder4CalCatAssociation(new Date(orderData.getExpDelivery()),
                                new OrderDetailService(getActivity()).getOrderDetailListMap(orderData.getAppOrderId()), orderData.getDeliveryType());

                        ArrayList<OrderDetailData> listOrderDetails = new OrderDetailDBHandler(getActivity()).getOrderDetailList(orderData.getAppOrderId(),0, null);
                        if(!AndroidAppUtil.isBlank(validationMsg)){
                            removeMenuItemPopUP(listOrderDetails,orderData.getDeliveryType());
                            return;
                        }else{

                            CalenderService calenderService = new CalenderService(getActivity());
                            // The last slot's time is passed as the closing bound for the
                            // prep-time check. A non-blank result is shown as a dialog and stops
                            // the flow.
                            String prepTimeAvailablity = calenderService.validateOrderTime4PrepTime(currentSelectedTime, orderData, listTimeSlots.get(listTimeSlots.size()-1).getTime().getTime().getTime());
                            if(!AndroidAppUtil.isBlank(prepTimeAvailablity)) {
                                CommonAlertDialog dialog = new CommonAlertDialog(TimeSelectorFragment.this);
                                dialog.showDialog(getActivity(), prepTimeAvailablity, getString(R.string.lblOk), null);
                                return;
                            }

                            // All checks have passed here, so the picker is hidden before the
                            // closing warning and the callback run.
                            View customeTimePickerView = rootView.findViewById(R.id.customeTimePicker);
                            customeTimePickerView.setVisibility(View.GONE);

                            // Picking the last slot shows the about-to-close notice with the
                            // restaurant's phone number, except for corporate delivery. This
                            // fragment is passed as the listener, and its onTextClickListener
                            // opens the dialer.
                            if(listTimeSlots.get(listTimeSlots.size()-1).getTime().getTime().getTime() == currentSelectedTime){
                                RestaurantService service = new RestaurantService(getActivity());
                                RestaurantData restaurantData = service.getRestaurantData(orderData.getRestaurantId());
                                if(!"Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag())) {
                                    CommonSpanableAlertDialog dialog2 = new CommonSpanableAlertDialog(TimeSelectorFragment.this, TimeSelectorFragment.this, false, true);
                                    dialog2.showDialog(getActivity(), "Restaurant is about to close. Please confirm with restaurant -(" + restaurantData.getPhoneNo()+")", "Ok", null);
                                }
                            }
                        }
                    }else{
                        // No time has been set through setOrderTime. An empty slot list means the
                        // restaurant is closed; otherwise the user is asked to choose a slot.
                        if(listTimeSlots==null || listTimeSlots.size()<=0){
                            AndroidAppUtil.showBottomSheetDialog(getActivity(),"Restaurant Closed", "You cannot process your order as Restaurant is closed.",
                                    getResources().getString(R.string.lblOk), null,  R.drawable.ic_closed);
                        }else {
                            AndroidAppUtil.showBottomSheetDialog(getActivity(),"Order Time", "Please select order time for food preparation.",
                                    getResources().getString(R.string.lblOk), null,  R.drawable.ic_clock_dialog);
                        }
                        return;
                    }

                    // The closing notice does not return, so the host still receives the time
                    // while that dialog is showing.
                    if(currentSelectedTime > 0)
                     timeSelectorCallback.onTimeSelected(currentSelectedTime);
                }
            }
        });


        // A saved expected delivery time of 0 or less falls back to now, so the matching day in
        // the strip is today.
        currentExpDelTime = new OrderService(getActivity()).getOrderExpTimePref();
        if(currentExpDelTime <=0){
            currentExpDelTime = DateUtil.getCurrentTime(getActivity()).getTime();
        }

        // Catering orders read their own only-today flag. "Y" cuts the date strip to one day.
        String onlyTodays4Order = "C".equalsIgnoreCase(orderData.getOrderType()) ? RestoAppCache.getAppState(getActivity()).getOnlyTodays4CateringOrder() : RestoAppCache.getAppState(getActivity()).getOnlyTodaysOrder();
        boolean onlyTodays4OrderFlag = "Y".equals(onlyTodays4Order);


        textViewRestoClose = (TextView)rootView.findViewById(R.id.textViewRestoClose);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewRestoClose.setLayoutParams(lp);


        NestedScrollView nestedScrollView = (NestedScrollView)rootView.findViewById(R.id.nestesScrollView);
        // Resets the outer scroll to the top on every render.
        nestedScrollView.scrollTo(0,0);


        recyclerViewTimeSlot  = (RecyclerView)rootView.findViewById(R.id.rvTimeSlot);
        int columns = 3;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columns, LinearLayoutManager.VERTICAL, false);
        // Nested scrolling is off, so the grid scrolls with the NestedScrollView instead of
        // scrolling by itself.
        recyclerViewTimeSlot.setNestedScrollingEnabled(false);
        recyclerViewTimeSlot.setLayoutManager(mLayoutManager);

        ArrayList<DatePickerData> listDate = new ArrayList<DatePickerData>();

        Calendar expDeliveryDay = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
        // This holds the expected delivery day and is used only to find the date
        // to preselect.
        expDeliveryDay.setTimeInMillis(currentExpDelTime);

        Calendar currentDateCal = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
        currentDateCal.setTime(DateUtil.getCurrentTime(getActivity()));

        int totalDays = maxDays4AdvanceOrder;
        if(onlyTodays4OrderFlag){
            totalDays =1;
        }

        currentDate = null;
        // Day 0 keeps the current time of day, and later days are set to 00:00:00.001. For
        // example, a limit of 3 gives today at now, then the next two days just after midnight.
        for(int t=0; t< totalDays; t++){
            Calendar c = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
            c.add(Calendar.DATE,t);
            if(t>0){
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 1);
            }


            // currentDate stays null when no day in the range matches the expected delivery day; the
            // fallback below then sets it.
            boolean isSameDay =  (expDeliveryDay.get(Calendar.DATE) == c.get(Calendar.DATE) && expDeliveryDay.get(Calendar.MONTH) == c.get(Calendar.MONTH) && expDeliveryDay.get(Calendar.YEAR) == c.get(Calendar.YEAR));
            // Only the day that matches the expected delivery day is marked selected, by date,
            // month and year.
            listDate.add(new DatePickerData(c.getTime(), isSameDay));
            if(isSameDay)
                currentDate = c.getTime();
        }

        // When no entry is selected, the loop leaves selectedPos equal to the list size, and the
        // check below catches that.
        int selectedPos = 0;
        for (Iterator<DatePickerData> dateIterator = listDate.iterator();dateIterator.hasNext();) {
            DatePickerData datePickerData = dateIterator.next();
             if(datePickerData.isSelected())
                   break;
             ++selectedPos;
        }
        // No selected date found: fall back to the first one, which also gives the slots
        if(selectedPos >= listDate.size()) {
            selectedPos = 0;
            currentDate = listDate.get(0).getDate();
        }

        // The adapter highlights selectedPos and reports taps back through onDateSelected on this
        // fragment.
        futureAdapter = new FutureDateListAdapter(listDate,selectedPos, getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.futureDateRecyclerView);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Scrolls the strip so that the selected day is in view.
        mLayoutManager2.scrollToPosition(selectedPos);
        recyclerView.setLayoutManager(mLayoutManager2);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(futureAdapter);
        futureAdapter.notifyDataSetChanged();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(maxDays4AdvanceOrder);

        // Restores the saved slot so that addSlots can highlight it again by its clock time.
        currentSelectedTime= new OrderService(getActivity()).getSelectTimeSloat();

        CalenderService calenderService = new CalenderService(getActivity());
        // The same closed-day check as onDateSelected, run here for the day chosen above.
        String val =  calenderService.isHolidayOrClosedDay(currentDate);
        if(!showCalenderValMsg(val))
           getCalculatedBlocks(currentDate);
    }

    /**
     * Returns true and shows the message in place of the grid when val is not null. For null it
     * hides the message, shows the grid and returns false.
     */
    public boolean showCalenderValMsg(String val) {
        boolean status = false;
        if(val!=null){
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(val);
            recyclerViewTimeSlot.setVisibility(View.GONE);
            status=  true;
        }else{
            textViewRestoClose.setVisibility(View.GONE);
            recyclerViewTimeSlot.setVisibility(View.VISIBLE);
        }
        return status;
    }

    /**
     * Shows a full-screen popup that lists the order items failing the calendar-category check,
     * each checked by default. The remove button deletes the checked items and then moves on to
     * the menu home or the review screen.
     */
    public void removeMenuItemPopUP(final ArrayList<OrderDetailData> listOrderDetails, String deliveryType) {
        final View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_remove_menuitems, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (Build.VERSION.SDK_INT >= 3) {
            popupWindow.setOutsideTouchable(true);
        }

        // A tap on the popup background closes it without changing anything, just as Cancel does.
        popupView.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.rightMargin = 1;
        params.topMargin = 5;
        params.leftMargin = 12;


        LinearLayout linearLayout = (LinearLayout) popupView.findViewById(R.id.linearLayoutRemoverItems);

        // Maps each checkbox to its order line so the remove handler can find which item a checked
        // box stands for.
        final HashMap<CheckBox, OrderDetailData> orderDetailByCheckBox = new HashMap<CheckBox, OrderDetailData>();
        MenuItemService menuItemService = new MenuItemService(getActivity());
        int id = 0;
        String validationMsg = "", selectMsg = "";
        boolean openErrorMessage = false;
        for (Iterator<OrderDetailData> orderDetailDataIterator = listOrderDetails.iterator(); orderDetailDataIterator.hasNext();) {
             OrderDetailData detailData =  orderDetailDataIterator.next();
             // An item is listed only when its category check returns something other than "V".
             validationMsg = new CalCatAssociationService(getActivity()).validateCategory4CalCatAssociation(new Date(orderData.getExpDelivery()), menuItemService.getMenuItemData_app(detailData.getMenuId(),null).getCategoryId(), deliveryType);
             if(!"V".equalsIgnoreCase(validationMsg)) {
                 CheckBox checkBox = new CheckBox(getActivity());
                 // Checkbox ids run 1, 2, 3 and so on, in list order.
                 checkBox.setId(++id);
                 checkBox.setChecked(true);
                 checkBox.setText("" + menuItemService.getMenuItemData_app(detailData.getMenuId(), null).getShortDesc());
                 checkBox.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.checkbox_selector));
                 checkBox.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                 checkBox.setTypeface(null, Typeface.BOLD);
                 checkBox.setPadding(10, 0, 0, 0);
                 linearLayout.addView(checkBox, params);

                 orderDetailByCheckBox.put(checkBox, detailData);
                 // Any result other than "I" turns on the message with that result. Once on, it
                 // stays on for the rest of the loop.
                 if(!openErrorMessage)
                   openErrorMessage =  "I".equalsIgnoreCase(selectMsg = validationMsg) ? false : true;
             }
        }

        // The message names the delivery type of the item that turned it on.
        if(openErrorMessage)
        ((TextView) popupView.findViewById(R.id.txtViewCalCatAssValMsg)).setText("Please select "+selectMsg+" for following menus or for proceeding your order you need to remove these menus.");

        popupView.findViewById(R.id.btnRemoveMenuItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean menuItemRemoved = false;
                // Each checked box removes its line from the in-memory list and deletes its stored
                // order detail, so the list size afterwards shows what is left.
                for (Iterator<CheckBox> checkBoxIterator = orderDetailByCheckBox.keySet().iterator();checkBoxIterator.hasNext() ; ) {
                    CheckBox checkBox =  checkBoxIterator.next();
                    if(checkBox.isChecked()) {
                        listOrderDetails.remove(orderDetailByCheckBox.get(checkBox));
                        OrderDetailData orderDetailData = orderDetailByCheckBox.get(checkBox);
                        menuItemRemoved = true;
                        new OrderDetailService(getActivity()).deleteOrderDetailData(orderDetailData.getAppOrderDetailId(), orderDetailData.getOrderId(), false);
                    }
                }

                AppService service = new AppService(getActivity());
                service.saveFilters(null, null);
                popupWindow.dismiss();
                // If no items are left, the order info is reset, the order is deleted and the menu
                // home opens. If only some items went, the review screen reopens with
                // FLAG_ACTIVITY_CLEAR_TOP. If nothing was checked, the popup just closes.
                if(listOrderDetails.size()<=0){
                    new OrderService(getActivity()).saveOrderInfo(0,0,"N", true);
                    new OrderService(getActivity()).deleteOrderData(0,RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess());
                    new OrderService(getActivity()).navigate2MenuHomeActivity();
                }else if(menuItemRemoved) {
                    Intent reviewOrderIntent = new Intent(getActivity(), ReviewOrderActivity.class);
                    reviewOrderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    reviewOrderIntent.putExtra("appOrderId", RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess());
                    startActivity(reviewOrderIntent);
                }
            }
        });


        // Shown at offset 0,0 using the popup's own view as the anchor. Together with the
        // MATCH_PARENT size, the popup covers the window.
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void onItemSelected(int groupPartitionPosition, int position, int tabId) {

    }

    @Override
    public void onDialogButtonClicked(boolean flag) {

    }

    /**
     * Builds a tel: URI from the tapped text and opens the dialer with ACTION_DIAL, which does not
     * place the call itself. Any exception is ignored.
     */
    @Override
    public void onTextClickListener(String linkText) {
        try {
            Uri number = Uri.parse("tel:" + linkText);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        }catch(Exception ex){}
    }

    /**
     * Times of 0 or less are ignored. Otherwise this runs setOrderTime as a non-ASAP call, with
     * orderType passed as null.
     */
    @Override
    public void onDateTimeSelected(long time) {
        if(time > 0)
          setOrderTime(time,false,null,currentSelectedDeliveryOption());
    }

    @Override
    public void onPaymentCompleted(boolean status, String iMessage) {

    }

    @Override
    public void onDeliveryOptionSelected(DelAddressData outletMasterData) {

    }

    @Override
    public void onPaymentTokenCreated(String token, String iMessage) {

    }


    /**
     * True when date falls on today's date: the same year, month and day, not only the same day
     * of month.
     */
    private boolean isToday(Date date) {
        // Both sides are formatted as yyyyMMdd with the same formatter, so the zone used by
        // DateUtil applies to both.
        SimpleDateFormat dayFormat = DateUtil.getDateFormatter(getActivity(),"yyyyMMdd");
        return dayFormat.format(date).equals(dayFormat.format(DateUtil.getCurrentTime(getActivity())));
    }

    /**
     * Rebuilds listTimeSlots for the given day from the restaurant's opening hours for the current
     * delivery option, the slot interval and the wait time, unless today's orders are blocked.
     */
    public void getCalculatedBlocks( Date selectedDate ) throws Exception {
        listTimeSlots = new ArrayList<>();
        CalenderService calenderService = new CalenderService(getActivity());
        ArrayList<CalenderData> timeList = calenderService.getRestaurenStartAndEndTime(selectedDate, currentSelectedDeliveryOption());

        // Reads get(0), so the service must return at least one entry for the day.
        preparationTimeInMin = timeList.get(0).getPreparationTime();
        Calendar cal = DateUtil.getCalanderObject(getActivity(),selectedDate);
        cal.setTime(selectedDate);
        // The interval is read from the app state on every call, replacing the default of 20.
        timeSloatInterval = RestoAppCache.getAppState(getActivity()).getTimeSloatInterval();
        // waitTime is the delivery option's wait time. Corporate delivery sets it to 0
        // just below.
        int waitTime = new OrderService(getActivity()).getWaitTime4DelOption(currentSelectedDeliveryOption());

        String onlyTodays4Order = "C".equalsIgnoreCase(orderData.getOrderType()) ? RestoAppCache.getAppState(getActivity()).getOnlyTodays4CateringOrder() : RestoAppCache.getAppState(getActivity()).getOnlyTodaysOrder();

        boolean onlyTodays4OrderFlag = "Y".equals(onlyTodays4Order);

        TimeSelector timeSelector ;
        if("Y".equalsIgnoreCase(RestoAppCache.getAppState(getActivity()).getCorporateDeliveryFlag()) ){
            waitTime =0;
        }

        // For an order in progress, an ASAP order has its expected delivery time recomputed from
        // now. Any other order takes the stored expected delivery time.
        if(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess() > 0){
            OrderData resOrderData = new OrderService(getActivity()).getOrderData(RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess(), null,0,false,RestoAppCache.getAppState(getActivity()).getSelectedRestoId());
            if("Y".equals(resOrderData.getAsapFlag())){
                currentExpDelTime = new OrderService(getActivity()).getValidExpDelTime4Order(RestoAppCache.getAppState(getActivity()).getSelectedDeliveryOption(), DateUtil.getCurrentTime(getActivity()).getTime(),true);
            }else{
                currentExpDelTime = resOrderData.getExpDelivery();
            }

        }

        // A different day starts slots at 00:00:02 of the selected date, while today starts them
        // at now.
        if( !isToday(selectedDate) ){
            // Uses 00:00:02 of the selected date as the start time passed to TimeSelector.
            Calendar startTmCal = DateUtil.getCalanderObject(getActivity(),cal.getTime());
            startTmCal.set(Calendar.HOUR_OF_DAY,0);
            startTmCal.set(Calendar.MINUTE,0);
            startTmCal.set(Calendar.SECOND,2);
            timeSelector = new TimeSelector(startTmCal.getTime().getTime(),timeSloatInterval,waitTime,timeList, RestoAppCache.getAppState(getActivity()).getSelectedDeliveryOption(),onlyTodays4OrderFlag,getActivity());
        }else{
            timeSelector = new TimeSelector(DateUtil.getCurrentTime(getActivity()).getTime(),timeSloatInterval,waitTime,timeList, RestoAppCache.getAppState(getActivity()).getSelectedDeliveryOption(),onlyTodays4OrderFlag,getActivity());
        }


        Calendar currentDayCalendar = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
        int currentDayOfYear = currentDayCalendar.get(Calendar.DAY_OF_YEAR);


        // Uses currentDate, not selectedDate. Both callers in this class pass currentDate, so the
        // two are the same day.
        Calendar cal2 = DateUtil.getCalanderObject(getActivity(),DateUtil.getCurrentTime(getActivity()));
        cal2.setTime(currentDate);
        int day = cal2.get(Calendar.DAY_OF_YEAR);

        // Same DAY_OF_YEAR test as the continue button. listTimeSlots stays the empty list created
        // above, and the message replaces the grid.
        if(day==currentDayOfYear && isTodaysOrder4RestoAurant.equalsIgnoreCase("Y")){
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(getActivity().getResources().getText(R.string.lblTodaysOrderFlagOFF));
            recyclerViewTimeSlot.setVisibility(View.GONE);
        }else{
            // addSlots handles both a filled list and an empty one, the latter by showing the
            // closed message.
            listTimeSlots =  timeSelector.createSlots();
            addSlots();
        }





    }

    /**
     * Shows the slot grid, or the closed message for an empty list, picks the slot to highlight
     * and scrolls to it.
     */
    public void addSlots() {
        int count = listTimeSlots != null ? listTimeSlots.size() : 0;

        SimpleDateFormat datePickerFormat = DateUtil.getDateFormatter(getActivity(),"hh:mm a");

        if(count>0) {
            textViewRestoClose.setVisibility(View.GONE);
            recyclerViewTimeSlot.setVisibility(View.VISIBLE);
        }else{
            textViewRestoClose.setVisibility(View.VISIBLE);
            textViewRestoClose.setText(getActivity().getResources().getText(R.string.lblRestaurantClose));
            recyclerViewTimeSlot.setVisibility(View.GONE);
        }


        String currentTime = null;
        // Slots are matched by the "hh:mm a" text, not by milliseconds. A saved 07:20 PM therefore
        // also matches 07:20 PM on a different day.
        if (currentSelectedTime > 0)
            currentTime = datePickerFormat.format(new Date(currentSelectedTime));
        // pos ends as the index of the highlighted slot, or -1 for an empty list or when no slot
        // matches.
        pos = -1;
        for (Iterator<CalendarCell> iterator = listTimeSlots.iterator(); iterator.hasNext(); ) {
            CalendarCell calendarCell = iterator.next();
            ++pos;
            // With no saved time, the first slot is preselected, and onTimeSlotSelected saves it
            // at once through setOrderTime.
            if (AppUtil.isBlank(currentTime) && pos == 0) {
                calendarCell.setSelected(true);
                onTimeSlotSelected(calendarCell);
                break;
            }else{
                if(AppUtil.isNotBlank(currentTime) && currentTime.equalsIgnoreCase(datePickerFormat.format(calendarCell.getTime().getTime()))){
                    calendarCell.setSelected(true);
                    onTimeSlotSelected(calendarCell);
                    break;
                }

            }
        }
        // If no slot matched, the loop ends with pos on the last slot, which is not selected, so
        // pos is reset. For example, five slots with no match give pos 4, which becomes -1.
        if (pos >= 0 && !listTimeSlots.get(pos).isSelected()) pos = -1;

        // The adapter receives the count, and pos as the index to highlight.
        final TimeSlotAdapter adapter = new TimeSlotAdapter(this, listTimeSlots, count, pos);
        recyclerViewTimeSlot.setAdapter(adapter);



        // Scroll to the selected time slot once the list has been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(recyclerViewTimeSlot!=null){
                    // pos may be -1 when nothing is highlighted.
                    recyclerViewTimeSlot.getLayoutManager().scrollToPosition(pos);
                    recyclerViewTimeSlot.scrollToPosition(pos);
                    recyclerViewTimeSlot.getLayoutManager().scrollToPosition(pos);
                }

            }
        }, 200);


    }

    /**
     * Applies the same ASAP rule as the slot click listener and saves the time, but does not
     * restyle any button. addSlots uses it to apply its automatic choice.
     */
    public void onTimeSlotSelected(CalendarCell slotCell) {
        Calendar c = slotCell.getTime();

        long currentTimeStamp = DateUtil.getCurrentTime(getActivity()).getTime();
        if(currentTimeStamp < listTimeSlots.get(0).getTime().getTime().getTime() && (isToday(c.getTime()) && listTimeSlots.get(0).getTime().getTime().getTime() ==  c.getTime().getTime()) ){
            isAsapFlagOn = true;
        }

        onDateTimeSelected(c.getTime().getTime());
        currentSelectedTime = c.getTime().getTime();
        OrderService orderService = new OrderService(getActivity());
        orderService.setSelectTimeSloat(currentSelectedTime);
    }

    /**
     * Read fresh from the app state on each call, so a change elsewhere takes effect at the next
     * slot build or save.
     */
    public String currentSelectedDeliveryOption() {
        return RestoAppCache.getAppState(getActivity()).getSelectedDeliveryOption();
    }


    /**
     * Saves the order time with ASAP "Y" or "N", depending on isAsapFlagOn, and mirrors both the
     * flag and the time into orderData. The continue checks read orderData.
     */
    public void setOrderTime(long orderTime, boolean asapOrder, String orderType, String deliveryTooption){
         if(isAsapFlagOn){
            new OrderService(getActivity()).saveOrderInfo(orderTime, DateUtil.getCurrentTime(getActivity()).getTime(),"Y", false);
            isAsapFlagOn = false;
            orderData.setAsapFlag("Y");
         }else{
            new OrderService(getActivity()).saveOrderInfo(orderTime, DateUtil.getCurrentTime(getActivity()).getTime(),"N", false);
            orderData.setAsapFlag("N");
        }
        isTimeSelected = true;
        orderData.setExpDelivery(orderTime);
        // When asapOrder is true, the expected delivery time is computed from now; otherwise from
        // orderTime. The callers in this class pass false.
        currentExpDelTime = new OrderService(getActivity()).getValidExpDelTime4Order(currentSelectedDeliveryOption(), asapOrder ? DateUtil.getCurrentTime(getActivity()).getTime(): orderTime,asapOrder);
    }


    /**
     * Takes the host activity as the callback. If the host does not implement
     * TimeSelectorCallback, the exception is ignored and the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            timeSelectorCallback = (TimeSelectorCallback) context;
        }catch (ClassCastException e){}
    }

    /**
     * The host activity receives the chosen slot in epoch milliseconds, but only after the
     * continue button's checks have passed.
     */
    interface TimeSelectorCallback{
        void onTimeSelected(long selectedTime);
    }


}
