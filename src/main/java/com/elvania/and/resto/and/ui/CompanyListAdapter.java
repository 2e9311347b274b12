/*
 * Adapts a list of DelAddressData to a spinner and shows each entry's title both in the closed
 * spinner and in its drop-down rows.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Spinner of corporate delivery companies (OrderTypeDeliveryDialog); each row shows the address
 * title, i.e. the company name.
 */
public class CompanyListAdapter extends ArrayAdapter<DelAddressData> {

	public CompanyListAdapter(Activity activity, ArrayList<DelAddressData> companyList) {
		// ArrayAdapter is given no text-view id here, so both layouts must have a TextView as
		// their root; the casts in getView and getDropDownView depend on that.
		super(activity, R.layout.simple_spinner_item, companyList);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// This replaces the toString() text the superclass put in the row with the title.
		view.setText(getItem(position).getTitle());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).getTitle());
		return view;
	}
}
