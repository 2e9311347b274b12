/*
 * Shows a menu item's option rows in a list, each row holding up to 25 check boxes labelled with
 * an option name and any surcharge, and records which options the user picks in each row. getView
 * builds each row and checks the boxes that match entries already recorded for that row. When no
 * map was supplied, getView also checks option 1 and records it. Listeners are attached only after
 * that starting state is set, so setup is not reported as a user change. Each toggle then passes
 * through onCheckedChanged and createOrderDetailOption, which add or remove an entry in a map
 * keyed by menu option id, keep one choice in rows flagged single-select, and notify the
 * OnOrderOptionChange callback. getSelectedOptionMap and getTotalOptionPrice read the same map
 * afterwards.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.MenuItemOptionData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves as the list's adapter and also as the single checked-change listener for every visible
 * option box in every row. The handler tells rows apart through the ViewHolder stored as the tag
 * of each box.
 */
public class MenuItemOptionListBaseAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Rows in display order. getView reads it without a null check; with a null list getCount
	 * returns 0, so no row is ever requested.
	 */
	ArrayList<MenuItemOptionData> menuItemOptionList = null;

	private LayoutInflater inflater = null;
	Context context = null;
	/**
	 * Captured once in the constructor, so getCount does not follow later size changes of
	 * menuItemOptionList, even after notifyDataSetChanged.
	 */
	int optionListSize = 0;
	Typeface typeface;
	/**
	 * Text placed between "(+" and the formatted price in each option label; read from the app
	 * state once at construction.
	 */
	String currencyType = "";
    /**
     * Read from the app customization config at construction and applied in getView to the
     * description and to every option box label.
     */
    int bodyTextColor  = 0;
    /**
     * Applied in getView as the background of each row's outer layout.
     */
    int bgcolor  = 0;
    /**
     * Kept only to tell whether the caller passed a map at all. It is never reassigned, so a null
     * here keeps the option-1 default check in getView in force for the adapter's whole life.
     */
    HashMap<Integer, ArrayList<OrderDetailOptionData>> listSelectedOptionsDetailsMap;

    /**
     * Key is a row's menu option id; value is the entries checked in that row, in the order they
     * were checked.
     */
    HashMap<Integer, ArrayList<OrderDetailOptionData>> selectedOptions;

    /**
     * Called unguarded by onCheckedChanged, so it must be non-null before any box can be toggled.
     */
    OnOrderOptionChange optionChangeCallback;
	
    /**
     * Implemented by the caller to hear about recorded changes. It is not called for the option-1
     * default that getView records, nor when a single-select row puts back its last checked box.
     */
    interface OnOrderOptionChange{
    	/**
    	 * Takes no arguments; the listener reads the current state through getSelectedOptionMap or
    	 * getTotalOptionPrice.
    	 */
    	public void onOrderOptionChanged();
    }
    
	/**
	 * Needs a non-null context for the inflater, the assets, the app state and the config lookups.
	 * The option list and the map may be null. Typeface.createFromAsset throws when the font asset
	 * cannot be found, so construction fails without it.
	 */
	public MenuItemOptionListBaseAdapter(
			ArrayList<MenuItemOptionData> menuItemOptionList,
			Context context, HashMap<Integer, ArrayList<OrderDetailOptionData>> listSelectedOptionsDetailsMap,
			OnOrderOptionChange optionChangeCallback) {
		this.context = context;
		this.menuItemOptionList = menuItemOptionList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "font.otf");
		// A null list gives 0 rows.
		this.optionListSize = (null != menuItemOptionList ? menuItemOptionList.size() : 0);
		this.listSelectedOptionsDetailsMap = listSelectedOptionsDetailsMap;
		// Both fields refer to the same map, so selections recorded here change the caller's map
		// in place when one was passed in. When null is passed, selectedOptions is created on the
		// first recorded change while listSelectedOptionsDetailsMap stays null, which keeps the
		// option-1 default in getView active for rows with nothing recorded yet.
		this.selectedOptions = listSelectedOptionsDetailsMap;
		// The app state must already hold a currency; a null value would be concatenated into
		// labels as the text "null".
		currencyType = RestoAppCache.getAppState(context).getCurrency();
		bodyTextColor = AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BODY_TEXT_COLOR");
		bgcolor = AppCustomizationUtil.getAppConfigMapValue(context, "APP_CUST_BACKGROUND_COLOR");
		this.optionChangeCallback = optionChangeCallback;
	}

	/**
	 * Per-row bundle of the description view, the 25 option boxes, the row position and the box
	 * container. getView makes a new one for each row it builds and sets it as the tag of the row
	 * and of every visible box, which is how onCheckedChanged finds the row.
	 */
	static class ViewHolder {
		TextView txtViewMenuOptionDesc;
		CheckBox chkBoxOption1;
		CheckBox chkBoxOption2;
		CheckBox chkBoxOption3;
		CheckBox chkBoxOption4;
		CheckBox chkBoxOption5;
		CheckBox chkBoxOption6;
		CheckBox chkBoxOption7;
		CheckBox chkBoxOption8;
		CheckBox chkBoxOption9;
		CheckBox chkBoxOption10;
		CheckBox chkBoxOption11;
		CheckBox chkBoxOption12;
		CheckBox chkBoxOption13;
		CheckBox chkBoxOption14;
		CheckBox chkBoxOption15;
		CheckBox chkBoxOption16;
		CheckBox chkBoxOption17;
		CheckBox chkBoxOption18;
		CheckBox chkBoxOption19;
		CheckBox chkBoxOption20;
		CheckBox chkBoxOption21;
		CheckBox chkBoxOption22;
		CheckBox chkBoxOption23;
		CheckBox chkBoxOption24;
		CheckBox chkBoxOption25;		
		/**
		 * Position of the row in menuItemOptionList, used by onCheckedChanged to fetch the row
		 * data again through getItem.
		 */
		int index;
		/**
		 * Container of the option boxes. isMininumOneChecked and setSingleSelect cast each of its
		 * children to CheckBox, so it must hold only check boxes.
		 */
		ViewGroup viewGroup;
	}

	/**
	 * Returns the count fixed at construction.
	 */
	public int getCount() {
		return optionListSize;
	}

	/**
	 * Returns the row data. The Integer fallback for a null list is not reached through normal
	 * list use, since getCount is 0 then.
	 */
	public Object getItem(int position) {
		return (menuItemOptionList != null ? menuItemOptionList.get(position) : position);
	}

	/**
	 * Menu option id of the row, or 0 with no list.
	 */
	public long getItemId(int position) {
		return (menuItemOptionList != null ? menuItemOptionList.get(position).getMenuOptionId() : 0);
	}
	
	/**
	 * Builds a new row from the layout on every call, so no checked state carries over from a
	 * previously shown row. Box states come from the layout defaults plus the recorded selections.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflated with the parent for layout parameters but not attached, because AdapterView
		// refuses addView calls and the list view attaches the returned row itself.
		View rowView = inflater.inflate(R.layout.listview_item_menu_option_layout, parent, false);
		LinearLayout parentLinearLayout = (LinearLayout)rowView.findViewById(R.id.listviewItemMenuOpetionLinerLayout);
		parentLinearLayout.setBackgroundColor(bgcolor);
		holder = new ViewHolder();
		// The container whose children the single-select logic scans; it is stored so the listener
		// can reach sibling boxes.
		holder.viewGroup = (ViewGroup)rowView.findViewById(R.id.layoutOptions);
		holder.txtViewMenuOptionDesc = (TextView) rowView.findViewById(R.id.txtViewMenuOptionDesc);
		holder.txtViewMenuOptionDesc.setTextColor(bodyTextColor);
		
		// Each of the 25 boxes is looked up by its own id. createOrderDetailOption maps the same
		// ids back to option slots, so box n and slot n must keep matching numbers.
		holder.chkBoxOption1 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption1);
		holder.chkBoxOption1.setTextColor(bodyTextColor);
		
		holder.chkBoxOption2 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption2);
		holder.chkBoxOption2.setTextColor(bodyTextColor);
		
		holder.chkBoxOption3 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption3);
		holder.chkBoxOption3.setTextColor(bodyTextColor);
		
		holder.chkBoxOption4 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption4);
		holder.chkBoxOption4.setTextColor(bodyTextColor);
		
		holder.chkBoxOption5 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption5);
		holder.chkBoxOption5.setTextColor(bodyTextColor);
		
		holder.chkBoxOption6 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption6);
		holder.chkBoxOption6.setTextColor(bodyTextColor);
		
		holder.chkBoxOption7 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption7);
		holder.chkBoxOption7.setTextColor(bodyTextColor);
		
		holder.chkBoxOption8 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption8);
		holder.chkBoxOption8.setTextColor(bodyTextColor);
		
		holder.chkBoxOption9 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption9);
		holder.chkBoxOption9.setTextColor(bodyTextColor);
		
		holder.chkBoxOption10 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption10);
		holder.chkBoxOption10.setTextColor(bodyTextColor);
		
		holder.chkBoxOption11 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption11);
		holder.chkBoxOption11.setTextColor(bodyTextColor);
		
		holder.chkBoxOption12 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption12);
		holder.chkBoxOption12.setTextColor(bodyTextColor);
		
		holder.chkBoxOption13 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption13);
		holder.chkBoxOption13.setTextColor(bodyTextColor);
		
		holder.chkBoxOption14 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption14);
		holder.chkBoxOption14.setTextColor(bodyTextColor);
		
		holder.chkBoxOption15 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption15);
		holder.chkBoxOption15.setTextColor(bodyTextColor);
		
		holder.chkBoxOption16 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption16);
		holder.chkBoxOption16.setTextColor(bodyTextColor);
		
		holder.chkBoxOption17 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption17);
		holder.chkBoxOption17.setTextColor(bodyTextColor);
		
		holder.chkBoxOption18 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption18);
		holder.chkBoxOption18.setTextColor(bodyTextColor);
		
		holder.chkBoxOption19 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption19);
		holder.chkBoxOption19.setTextColor(bodyTextColor);
		
		holder.chkBoxOption20 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption20);
		holder.chkBoxOption20.setTextColor(bodyTextColor);

		holder.chkBoxOption21 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption21);
		holder.chkBoxOption21.setTextColor(bodyTextColor);
		
		holder.chkBoxOption22 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption22);
		holder.chkBoxOption22.setTextColor(bodyTextColor);
		
		holder.chkBoxOption23 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption23);
		holder.chkBoxOption23.setTextColor(bodyTextColor);
		
		holder.chkBoxOption24 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption24);
		holder.chkBoxOption24.setTextColor(bodyTextColor);
		
		holder.chkBoxOption25 = (CheckBox) rowView.findViewById(R.id.checkBoxMenuOption25);
		holder.chkBoxOption25.setTextColor(bodyTextColor);

		// Stored so a later toggle can find this row's data again.
		holder.index = position;
		
        // The holder is also set on each visible box below; the listener reads it from the box,
        // not from the row.
        rowView.setTag(holder);

		// The position comes from the list view and lies within 0 to getCount() - 1.
		MenuItemOptionData menuItemOption = menuItemOptionList.get(position);		
		holder.txtViewMenuOptionDesc.setText(menuItemOption.getOptionDesc());
		
		// Null when nothing is recorded yet, when the map is empty, or when it has no entry for
		// this option id. In those cases nothing is preselected from recorded data.
		ArrayList<OrderDetailOptionData> selectedOptions = 
				(this.selectedOptions != null && this.selectedOptions.size() > 0 
					? this.selectedOptions.get(menuItemOption.getMenuOptionId()) : null);
		// Only when no map was passed in and this row has nothing recorded yet.
		boolean isDefaultOption1 = (listSelectedOptionsDetailsMap == null && selectedOptions == null);
		
		// Shared by all 25 slots; each visible slot overwrites it before use.
		String optionText = null;

		// A blank option name hides the slot's box and clears its tag and listener, so a hidden
		// box never reports changes.
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption1())) {
			// Only a positive price is shown. With option "Cheese", price 1.5 and currency "$",
			// the label is "Cheese (+$", then AppUtil.formatNumber(1.5), then ")". A price of 0 or
			// less shows the name alone.
			if(menuItemOption.getOptionPrice1() > 0)
				optionText = menuItemOption.getOption1() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice1()) +")";
			else
				optionText = menuItemOption.getOption1();

			// True when the row's recorded list holds an entry with this name, compared ignoring
			// case.
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption1()) >= 0);
			// The starting state is set before the listener is attached, so this setChecked does
			// not reach onCheckedChanged. That is why the default is recorded by a direct call
			// just below.
			setCheckedRadioButton(holder.chkBoxOption1, optionText, isSelected, isDefaultOption1);
			// Only when no map was passed in (null, not merely empty), option 1 of every row
			// starts checked and is written into selectedOptions as selected, which makes it the
			// default choice. It is written once; later views of the row show what is recorded.
			if(isDefaultOption1) 
				createOrderDetailOption(menuItemOption, R.id.checkBoxMenuOption1, true);
			// Attaching the listener only after the state above is set keeps the preselection from
			// being recorded again as if the user had tapped it.
			holder.chkBoxOption1.setOnCheckedChangeListener(this);			
			// Without this tag, onCheckedChanged could not find the row or its container.
			holder.chkBoxOption1.setTag(holder);
		}
		else{
			// Hidden boxes stay children of the container, so isMininumOneChecked and
			// setSingleSelect still see them. Nothing in this class checks a hidden box.
			holder.chkBoxOption1.setVisibility(View.GONE);
			holder.chkBoxOption1.setTag(null);
			holder.chkBoxOption1.setOnCheckedChangeListener(null);
		}

		// Slots 2 to 25 repeat slot 1 without the default: they are checked only from recorded
		// entries.
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption2())) {
			if(menuItemOption.getOptionPrice2() > 0)
				optionText = menuItemOption.getOption2() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice2()) +")";
			else
				optionText = menuItemOption.getOption2();

			// Two slots with the same name ignoring case would both show as checked if either is
			// recorded, since lookup is by name.
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption2()) >= 0);
			// Passing false means only recorded selections can check this box.
			setCheckedRadioButton(holder.chkBoxOption2, optionText, isSelected, false);
			holder.chkBoxOption2.setTag(holder);
			holder.chkBoxOption2.setOnCheckedChangeListener(this);			
		}
		else{
			holder.chkBoxOption2.setTag(null);
			holder.chkBoxOption2.setVisibility(View.GONE);
			holder.chkBoxOption2.setOnCheckedChangeListener(null);
		}

		if (!AndroidAppUtil.isBlank(menuItemOption.getOption3())) {
			
			if(menuItemOption.getOptionPrice3() > 0)
				optionText = menuItemOption.getOption3() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice3()) +")";
			else
				optionText = menuItemOption.getOption3();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption3()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption3, optionText, isSelected, false);
			holder.chkBoxOption3.setTag(holder);
			holder.chkBoxOption3.setOnCheckedChangeListener(this);			
			
		}
		else{
			holder.chkBoxOption3.setTag(null);
			holder.chkBoxOption3.setOnCheckedChangeListener(null);
			holder.chkBoxOption3.setVisibility(View.GONE);
		}

		if (!AndroidAppUtil.isBlank(menuItemOption.getOption4())) {
			
			if(menuItemOption.getOptionPrice4() > 0)
				optionText = menuItemOption.getOption4() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice4()) +")";
			else
				optionText = menuItemOption.getOption4();

			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption4()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption4, optionText, isSelected, false);
			holder.chkBoxOption4.setTag(holder);
			holder.chkBoxOption4.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption4.setTag(null);
			holder.chkBoxOption4.setOnCheckedChangeListener(null);
			holder.chkBoxOption4.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption5())) {
			
			if(menuItemOption.getOptionPrice5() > 0)
				optionText = menuItemOption.getOption5() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice5()) +")";
			else
				optionText = menuItemOption.getOption5();

			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption5()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption5, optionText, isSelected, false);
			holder.chkBoxOption5.setTag(holder);
			holder.chkBoxOption5.setOnCheckedChangeListener(this);
			
		}
		else{
			holder.chkBoxOption5.setTag(null);
			holder.chkBoxOption5.setOnCheckedChangeListener(null);
			holder.chkBoxOption5.setVisibility(View.GONE);
		}

		if (!AndroidAppUtil.isBlank(menuItemOption.getOption6())) {
			
			if(menuItemOption.getOptionPrice6() > 0)
				optionText = menuItemOption.getOption6() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice6()) +")";
			else
				optionText = menuItemOption.getOption6();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption6()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption6, optionText, isSelected, false);
			holder.chkBoxOption6.setTag(holder);
			holder.chkBoxOption6.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption6.setTag(null);
			holder.chkBoxOption6.setOnCheckedChangeListener(null);
			holder.chkBoxOption6.setVisibility(View.GONE);
		}

		if (!AndroidAppUtil.isBlank(menuItemOption.getOption7())) {
			
			if(menuItemOption.getOptionPrice7() > 0)
				optionText = menuItemOption.getOption7() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice7()) +")";
			else
				optionText = menuItemOption.getOption7();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption7()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption7, optionText, isSelected, false);
			holder.chkBoxOption7.setTag(holder);
			holder.chkBoxOption7.setOnCheckedChangeListener(this);						
		}
		else{
			holder.chkBoxOption7.setTag(null);
			holder.chkBoxOption7.setOnCheckedChangeListener(null);
			holder.chkBoxOption7.setVisibility(View.GONE);
		}

		if (!AndroidAppUtil.isBlank(menuItemOption.getOption8())) {
			
			if(menuItemOption.getOptionPrice8() > 0)
				optionText = menuItemOption.getOption8() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice8()) +")";
			else
				optionText = menuItemOption.getOption8();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption8()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption8, optionText, isSelected, false);
			holder.chkBoxOption8.setTag(holder);
			holder.chkBoxOption8.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption8.setTag(null);
			holder.chkBoxOption8.setOnCheckedChangeListener(null);
			holder.chkBoxOption8.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption9())) {
			
			if(menuItemOption.getOptionPrice9() > 0)
				optionText = menuItemOption.getOption9() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice9()) +")";
			else
				optionText = menuItemOption.getOption9();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption9()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption9, optionText, isSelected, false);
			holder.chkBoxOption9.setTag(holder);
			holder.chkBoxOption9.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption9.setTag(null);
			holder.chkBoxOption9.setOnCheckedChangeListener(null);
			holder.chkBoxOption9.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption10())) {
			
			if(menuItemOption.getOptionPrice10() > 0)
				optionText = menuItemOption.getOption10() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice10()) +")";
			else
				optionText = menuItemOption.getOption10();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption10()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption10, optionText, isSelected, false);
			holder.chkBoxOption10.setTag(holder);
			holder.chkBoxOption10.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption10.setTag(null);
			holder.chkBoxOption10.setOnCheckedChangeListener(null);
			holder.chkBoxOption10.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption11())) {
			
			if(menuItemOption.getOptionPrice11() > 0)
				optionText = menuItemOption.getOption11() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice11()) +")";
			else
				optionText = menuItemOption.getOption11();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption11()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption11, optionText, isSelected, false);
			holder.chkBoxOption11.setTag(holder);
			holder.chkBoxOption11.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption11.setTag(null);
			holder.chkBoxOption11.setOnCheckedChangeListener(null);
			holder.chkBoxOption11.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption12())) {
			
			if(menuItemOption.getOptionPrice12() > 0)
				optionText = menuItemOption.getOption12() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice12()) +")";
			else
				optionText = menuItemOption.getOption12();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption12()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption12, optionText, isSelected, false);
			holder.chkBoxOption12.setTag(holder);
			holder.chkBoxOption12.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption12.setTag(null);
			holder.chkBoxOption12.setOnCheckedChangeListener(null);
			holder.chkBoxOption12.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption13())) {
			
			if(menuItemOption.getOptionPrice13() > 0)
				optionText = menuItemOption.getOption13() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice13()) +")";
			else
				optionText = menuItemOption.getOption13();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption13()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption13, optionText, isSelected, false);
			holder.chkBoxOption13.setTag(holder);
			holder.chkBoxOption13.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption13.setTag(null);
			holder.chkBoxOption13.setOnCheckedChangeListener(null);
			holder.chkBoxOption13.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption14())) {
			
			if(menuItemOption.getOptionPrice14() > 0)
				optionText = menuItemOption.getOption14() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice14()) +")";
			else
				optionText = menuItemOption.getOption14();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption14()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption14, optionText, isSelected, false);
			holder.chkBoxOption14.setTag(holder);
			holder.chkBoxOption14.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption14.setTag(null);
			holder.chkBoxOption14.setOnCheckedChangeListener(null);
			holder.chkBoxOption14.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption15())) {
			
			if(menuItemOption.getOptionPrice15() > 0)
				optionText = menuItemOption.getOption15() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice15()) +")";
			else
				optionText = menuItemOption.getOption15();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption15()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption15, optionText, isSelected, false);
			holder.chkBoxOption15.setTag(holder);
			holder.chkBoxOption15.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption15.setTag(null);
			holder.chkBoxOption15.setOnCheckedChangeListener(null);
			holder.chkBoxOption15.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption16())) {
			
			if(menuItemOption.getOptionPrice16() > 0)
				optionText = menuItemOption.getOption16() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice16()) +")";
			else
				optionText = menuItemOption.getOption16();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption16()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption16, optionText, isSelected, false);
			holder.chkBoxOption16.setTag(holder);
			holder.chkBoxOption16.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption16.setTag(null);
			holder.chkBoxOption16.setOnCheckedChangeListener(null);
			holder.chkBoxOption16.setVisibility(View.GONE);
		}
				
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption17())) {
			
			if(menuItemOption.getOptionPrice17() > 0)
				optionText = menuItemOption.getOption17() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice17()) +")";
			else
				optionText = menuItemOption.getOption17();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption17()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption17, optionText, isSelected, false);
			holder.chkBoxOption17.setTag(holder);
			holder.chkBoxOption17.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption17.setTag(null);
			holder.chkBoxOption17.setOnCheckedChangeListener(null);
			holder.chkBoxOption17.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption18())) {
			
			if(menuItemOption.getOptionPrice18() > 0)
				optionText = menuItemOption.getOption18() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice18()) +")";
			else
				optionText = menuItemOption.getOption18();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption18()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption18, optionText, isSelected, false);
			holder.chkBoxOption18.setTag(holder);
			holder.chkBoxOption18.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption18.setTag(null);
			holder.chkBoxOption18.setOnCheckedChangeListener(null);
			holder.chkBoxOption18.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption19())) {
			
			if(menuItemOption.getOptionPrice19() > 0)
				optionText = menuItemOption.getOption19() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice19()) +")";
			else
				optionText = menuItemOption.getOption19();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption19()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption19, optionText, isSelected, false);
			holder.chkBoxOption19.setTag(holder);
			holder.chkBoxOption19.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption19.setTag(null);
			holder.chkBoxOption19.setOnCheckedChangeListener(null);
			holder.chkBoxOption19.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption20())) {
			
			if(menuItemOption.getOptionPrice20() > 0)
				optionText = menuItemOption.getOption20() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice20()) +")";
			else
				optionText = menuItemOption.getOption20();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption20()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption20, optionText, isSelected, false);
			holder.chkBoxOption20.setTag(holder);
			holder.chkBoxOption20.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption20.setTag(null);
			holder.chkBoxOption20.setOnCheckedChangeListener(null);
			holder.chkBoxOption20.setVisibility(View.GONE);
		}
		
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption21())) {
			
			if(menuItemOption.getOptionPrice21() > 0)
				optionText = menuItemOption.getOption21() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice21()) +")";
			else
				optionText = menuItemOption.getOption21();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption21()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption21, optionText, isSelected, false);
			holder.chkBoxOption21.setTag(holder);
			holder.chkBoxOption21.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption21.setTag(null);
			holder.chkBoxOption21.setOnCheckedChangeListener(null);
			holder.chkBoxOption21.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption22())) {
			
			if(menuItemOption.getOptionPrice22() > 0)
				optionText = menuItemOption.getOption22() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice22()) +")";
			else
				optionText = menuItemOption.getOption22();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption22()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption22, optionText, isSelected, false);
			holder.chkBoxOption22.setTag(holder);
			holder.chkBoxOption22.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption22.setTag(null);
			holder.chkBoxOption22.setOnCheckedChangeListener(null);
			holder.chkBoxOption22.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption23())) {
			
			if(menuItemOption.getOptionPrice23() > 0)
				optionText = menuItemOption.getOption23() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice23()) +")";
			else
				optionText = menuItemOption.getOption23();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption23()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption23, optionText, isSelected, false);
			holder.chkBoxOption23.setTag(holder);
			holder.chkBoxOption23.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption23.setTag(null);
			holder.chkBoxOption23.setOnCheckedChangeListener(null);
			holder.chkBoxOption23.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption24())) {
			
			if(menuItemOption.getOptionPrice24() > 0)
				optionText = menuItemOption.getOption24() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice24()) +")";
			else
				optionText = menuItemOption.getOption24();
			
			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption24()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption24, optionText, isSelected, false);
			holder.chkBoxOption24.setTag(holder);
			holder.chkBoxOption24.setOnCheckedChangeListener(this);
		}
		else{
			holder.chkBoxOption24.setTag(null);
			holder.chkBoxOption24.setOnCheckedChangeListener(null);
			holder.chkBoxOption24.setVisibility(View.GONE);
		}
		
		if (!AndroidAppUtil.isBlank(menuItemOption.getOption25())) {
			
			if(menuItemOption.getOptionPrice25() > 0)
				optionText = menuItemOption.getOption25() + " (+"+ this.currencyType + AppUtil.formatNumber(menuItemOption.getOptionPrice25()) +")";
			else
				optionText = menuItemOption.getOption25();

			boolean isSelected = (selectedOptions != null && getSelectedOptionPosition(selectedOptions, menuItemOption.getOption25()) >= 0);
			setCheckedRadioButton(holder.chkBoxOption25, optionText, isSelected, false);
			holder.chkBoxOption25.setTag(holder);
			holder.chkBoxOption25.setOnCheckedChangeListener(this);			
		}
		else{
			holder.chkBoxOption25.setTag(null);
			holder.chkBoxOption25.setOnCheckedChangeListener(null);
			holder.chkBoxOption25.setVisibility(View.GONE);
		}
		
		// Returned unattached; the list view adds it.
		return rowView;
	}

	/**
	 * Linear scan that returns the index of the first entry whose option name matches optionName
	 * ignoring case, or -1 when none matches or the list is empty. optionName must be non-null
	 * because equalsIgnoreCase is called on it; an entry with a null name just does not match. For
	 * entries [Cheese, Onion] and "onion" it returns 1.
	 */
	private int getSelectedOptionPosition(ArrayList<OrderDetailOptionData> selectedOptions, String optionName){
		int position = -1;
		int size = selectedOptions.size();
		for(int i=0;i<size;i++){
			OrderDetailOptionData option = selectedOptions.get(i);
			if(optionName.equalsIgnoreCase(option.getMenuOption())){
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * Sets the label and checks the box when either flag is true. It never unchecks a box, so a
	 * box that was not picked keeps the state the freshly inflated layout gave it.
	 */
	private void setCheckedRadioButton(CheckBox checkBox, String label, boolean isChecked, boolean isCheckSingleEntry){
		checkBox.setText(label);
		if(isChecked || isCheckSingleEntry){
			checkBox.setChecked(true);
		}
	}
	
	/**
	 * Runs for every toggle of a visible option box, whether made by the user or by
	 * setSingleSelect unchecking siblings. Hidden boxes have no listener and so never reach this
	 * method.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Every box with this listener carries its row's holder as its tag, set in getView.
		ViewHolder holder = (ViewHolder)buttonView.getTag();
		// The row data is fetched again through the stored index instead of being kept in the
		// holder.
		MenuItemOptionData menuItemOptionData = (MenuItemOptionData)getItem(holder.index);
		
		// Any value other than Y (ignoring case), including null, takes the multi-select branch.
		if("Y".equalsIgnoreCase(menuItemOptionData.getSingleSelect())){
			// In a single-select row, unchecking the last checked box is undone, so such a row
			// always keeps one choice. The choice stays recorded, and re-checking from inside this
			// listener does not fire it again, since CompoundButton skips nested notifications.
			if(!isMininumOneChecked(holder.viewGroup))
				buttonView.setChecked(true);
			else{
				// Example: in a single-select row with A checked, the user taps B. B is recorded,
				// then setSingleSelect unchecks A. A's own listener call passes the check because
				// B is checked, removes A and notifies the callback; then this call notifies it as
				// well. The row's list ends as [B] and the callback fires twice.
				createOrderDetailOption(menuItemOptionData, buttonView.getId(), isChecked);
				// Unchecking one box while another is still checked only removes that box's entry;
				// no sibling changes.
				if(isChecked)
					setSingleSelect(buttonView.getId(), holder.viewGroup);
				// Runs after the siblings' nested calls have already removed their entries, so the
				// callback sees the final state.
				optionChangeCallback.onOrderOptionChanged();
			}
		}else{
			// Multi-select rows add or remove just this box's entry, with no limit on how many
			// boxes are checked.
			createOrderDetailOption(menuItemOptionData, buttonView.getId(), isChecked);
			optionChangeCallback.onOrderOptionChanged();
		}
	}
	
	/**
	 * Returns true if any child box is checked, hidden ones included, and false for an empty
	 * container. Every child is cast to CheckBox, so any other view in the container throws
	 * ClassCastException.
	 */
	private boolean isMininumOneChecked(ViewGroup viewGroup){
		boolean  valid = false;
		int childCount = viewGroup.getChildCount();
		for (int i=0; i < childCount; i++) {
		   CheckBox checkBoxView = (CheckBox)viewGroup.getChildAt(i);
		   if(checkBoxView.isChecked())
			   valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Unchecks every other box in the container. Each box that was checked runs onCheckedChanged
	 * for itself, which removes its entry. The tapped box is matched by view id, so box ids within
	 * one row must differ.
	 */
	private void setSingleSelect(int buttonId, ViewGroup viewGroup){
		int childCount = viewGroup.getChildCount();
		for (int i=0; i < childCount; i++) {
		   CheckBox checkBoxView = (CheckBox)viewGroup.getChildAt(i);
		   if(checkBoxView.getId() != buttonId)
			   checkBoxView.setChecked(false);
		}
	}
	
	/**
	 * Updates one row's list in the record for a single box change. The box id picks which option
	 * slot's name and price to use. A check appends a new entry; an uncheck removes the first
	 * entry with the same name, ignoring case.
	 */
	private void createOrderDetailOption(MenuItemOptionData menuItemOptionData, int buttonId, boolean isChecked){
		// Once created here, this map is not held by the caller; it can be reached only through
		// getSelectedOptionMap.
		if(selectedOptions == null)
			selectedOptions = new HashMap<Integer,ArrayList<OrderDetailOptionData>>();
		
		// A view without an id reports View.NO_ID, which is -1, so such a box changes nothing.
		if(buttonId > 0){
			ArrayList<OrderDetailOptionData> listOptionData = selectedOptions.get(menuItemOptionData.getMenuOptionId());
			// First change for this row: the list is created here and stored by the put below.
			if(listOptionData == null)
				listOptionData = new ArrayList<OrderDetailOptionData>(4);
			
			String name = "";
			float price = 0f;

			// The case for each id reads the getter pair with the same number, so box n always
			// records option n's name and price.
			switch(buttonId){
			
				case R.id.checkBoxMenuOption1 :		name = menuItemOptionData.getOption1();
													price = menuItemOptionData.getOptionPrice1();
													break;
													
				case R.id.checkBoxMenuOption2 :		name = menuItemOptionData.getOption2();
													price = menuItemOptionData.getOptionPrice2();
													break;
				
				case R.id.checkBoxMenuOption3 :		name = menuItemOptionData.getOption3();
													price = menuItemOptionData.getOptionPrice3();
													break;
					
				case R.id.checkBoxMenuOption4 :		name = menuItemOptionData.getOption4();
													price = menuItemOptionData.getOptionPrice4();
													break;
													
				case R.id.checkBoxMenuOption5 :		name = menuItemOptionData.getOption5();
													price = menuItemOptionData.getOptionPrice5();
													break;
				
				case R.id.checkBoxMenuOption6 :		name = menuItemOptionData.getOption6();
													price = menuItemOptionData.getOptionPrice6();
													break;
					
				case R.id.checkBoxMenuOption7 :		name = menuItemOptionData.getOption7();
													price = menuItemOptionData.getOptionPrice7();
													break;
												
				case R.id.checkBoxMenuOption8 :		name = menuItemOptionData.getOption8();
													price = menuItemOptionData.getOptionPrice8();
													break;
													
				case R.id.checkBoxMenuOption9 :		name = menuItemOptionData.getOption9();
													price = menuItemOptionData.getOptionPrice9();
													break;
				
				case R.id.checkBoxMenuOption10 :	name = menuItemOptionData.getOption10();
													 price = menuItemOptionData.getOptionPrice10();
													break;
												
				case R.id.checkBoxMenuOption11 :	name = menuItemOptionData.getOption11();
													price = menuItemOptionData.getOptionPrice11();
													break;
													
				case R.id.checkBoxMenuOption12 :	name = menuItemOptionData.getOption12();
													 price = menuItemOptionData.getOptionPrice12();
													break;
	
				case R.id.checkBoxMenuOption13 :	name = menuItemOptionData.getOption13();
													price = menuItemOptionData.getOptionPrice13();
													break;
													
				case R.id.checkBoxMenuOption14 :	name = menuItemOptionData.getOption14();
													 price = menuItemOptionData.getOptionPrice14();
													break;
					
				case R.id.checkBoxMenuOption15 :	name = menuItemOptionData.getOption15();
													price = menuItemOptionData.getOptionPrice15();
													break;
												
				case R.id.checkBoxMenuOption16 :	name = menuItemOptionData.getOption16();
													price = menuItemOptionData.getOptionPrice16();
													break;
													
				case R.id.checkBoxMenuOption17 :	name = menuItemOptionData.getOption17();
													 price = menuItemOptionData.getOptionPrice17();
													break;
													
				case R.id.checkBoxMenuOption18 :	name = menuItemOptionData.getOption18();
													 price = menuItemOptionData.getOptionPrice18();
													break;
													
				case R.id.checkBoxMenuOption19 : 	name = menuItemOptionData.getOption19();
													 price = menuItemOptionData.getOptionPrice19();
													 break;
													
				case R.id.checkBoxMenuOption20 : 	name = menuItemOptionData.getOption20();
													 price = menuItemOptionData.getOptionPrice20();
													 break;
				case R.id.checkBoxMenuOption21 : 	name = menuItemOptionData.getOption21();
													 price = menuItemOptionData.getOptionPrice21();
													 break;
													
				case R.id.checkBoxMenuOption22 : 	name = menuItemOptionData.getOption22();
													 price = menuItemOptionData.getOptionPrice22();
													 break;
													
				case R.id.checkBoxMenuOption23 : 	name = menuItemOptionData.getOption23();
													 price = menuItemOptionData.getOptionPrice23();
													 break;
													
				case R.id.checkBoxMenuOption24 : 	name = menuItemOptionData.getOption24();
													 price = menuItemOptionData.getOptionPrice24();
													 break;
													
				case R.id.checkBoxMenuOption25 : 	name = menuItemOptionData.getOption25();
													 price = menuItemOptionData.getOptionPrice25();
													 break;
			
			}
			
			// Unchecking a name that is not in the list leaves the list unchanged.
			if(!isChecked){
				int index = getSelectedOptionPosition(listOptionData, name);
				if(index >= 0)
					listOptionData.remove(index);
				
			}else{
				// A new entry is appended each time, with no search for an existing entry of the
				// same name.
				OrderDetailOptionData orderDetailOptionData = new OrderDetailOptionData();
				orderDetailOptionData.setMenuOptionId(menuItemOptionData.getMenuOptionId());
				orderDetailOptionData.setMenuOption(name);
				orderDetailOptionData.setPrice(price);
				listOptionData.add(orderDetailOptionData);
			}
			
			// The list is put back even when it is now empty. getView treats an empty list as
			// recorded, so option 1 is not defaulted again for that row.
			selectedOptions.put(menuItemOptionData.getMenuOptionId(), listOptionData);
		}
	}
	
	/**
	 * Returns the live record, not a copy: the caller's own map if one was passed, otherwise the
	 * map made on the first change, or null if there has been none.
	 */
	public HashMap<Integer, ArrayList<OrderDetailOptionData>> getSelectedOptionMap(){
		return selectedOptions;
	}
	
	/**
	 * Sums price times itemQuantity over every recorded entry in every row. Example: quantity 2
	 * with entries priced 1.5 and 0.75 gives 2 * 1.5 + 2 * 0.75 = 4.5. A null or empty record
	 * gives 0, and so does a quantity of 0.
	 */
	public float getTotalOptionPrice(int itemQuantity){
		
		float optionPrice = 0f;
		// Stays null until a map was passed in or a first change was recorded, in which case the
		// total is 0.
		if(selectedOptions != null){
			Collection<ArrayList<OrderDetailOptionData>> optionLists = selectedOptions.values();
			Iterator<ArrayList<OrderDetailOptionData>> allOpts = optionLists.iterator();
			while(allOpts.hasNext()){
				ArrayList<OrderDetailOptionData> listOptions = allOpts.next();
				Iterator<OrderDetailOptionData> optionItr = listOptions.iterator();
				while(optionItr.hasNext()){
					OrderDetailOptionData orderDetailOptionData = optionItr.next();
					// Multiplying each entry by itemQuantity gives the same total as multiplying
					// the sum once; the arithmetic is float, so long lists can show rounding.
					optionPrice = optionPrice + itemQuantity * orderDetailOptionData.getPrice();
				}
			}
		}
		
		return optionPrice;
	}
}
