/*
 * Builds a filter panel as a single list row: an "all cuisines" radio button followed by one
 * checkbox per cuisine, with a divider between entries. The constructor loads the saved order-type
 * and cuisine selections and the configured cuisine list from AppService. setCuisions holds the
 * cuisines currently on screen, which filter() narrows by a search string, and setCuisionsFilters
 * holds the checked ones, which callers read through the getters. getView must run before filter
 * or renderCuisineFilter, because both draw into the view field it creates. The radio button and
 * the checkboxes are kept in step: checking any box unchecks the radio, and unchecking the last
 * one checks it again.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.service.AppService;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FilterAdapter  extends BaseAdapter{

	
	private LayoutInflater inflater = null;
	private  AppCompatActivity activity = null;
	private  Set<String> setOrderTypeFilters = null;
	private  Set<String> setCuisionsFilters = null;
	public  Set<String> setCuisions = null;
	public  ArrayList<String> cuisineList = null;
	private  String currentSelectedSortOption = "";
	private RadioButton radioBtnAllCuisions;
	private View view = null;

	public FilterAdapter( AppCompatActivity activity) {
		super();
		this.activity =activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AppService service = new AppService(activity);
		setOrderTypeFilters = service.getOrderTypeFilter();
		setCuisionsFilters = service.getCuisionFilter();
		// Null selections become empty sets so the size and contains calls in getView and
		// renderCuisineFilter work on first use.
		setOrderTypeFilters = (setOrderTypeFilters==null ?new HashSet<String>(): setOrderTypeFilters);
		setCuisionsFilters= (setCuisionsFilters== null?new HashSet<String>():setCuisionsFilters );
		// Two copies of the configured cuisines: cuisineList stays the full source that filter()
		// searches, while setCuisions is replaced by each search result.
		setCuisions = new HashSet<String>();
		if(service.getConfiguredCuisionFilters()!=null) {
			setCuisions.addAll(service.getConfiguredCuisionFilters());
		}
		cuisineList =  new ArrayList<String>();
		if(service.getConfiguredCuisionFilters()!=null) {
			cuisineList.addAll(service.getConfiguredCuisionFilters());
		}
	}

	@Override
	public int getCount() {
		// The whole panel is one row; the cuisines are drawn as child views inside it, not as
		// adapter items.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return  (cuisineList!=null?cuisineList.get(position):null);
	}



	@Override
	public long getItemId(int position) {
		return ( cuisineList!=null?cuisineList.size():0);
	}

	public  Set<String> getOrderTypeFilterSet() {
		return setOrderTypeFilters;
	}

	public  Set<String> getCuisionFilterSet() {
		return setCuisionsFilters;
	}

	public  String getSelectedSortOption() {
		return currentSelectedSortOption;
	}


	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and stored in view, replacing the row that
		// renderCuisineFilter and the radio's click handler draw into.
		view = inflater.inflate(
				R.layout.listview_filter_cuisines, parent,
				false);
		radioBtnAllCuisions  = (RadioButton) view.findViewById(R.id.radioBtnAllCuisions);
		Typeface typefaceAsset = AndroidAppUtil.getTypeFaceAsset(activity, null);
		radioBtnAllCuisions.setTypeface(typefaceAsset);
		// The radio starts checked only when no cuisine is selected.
		boolean isCheckedRadio = !(setCuisionsFilters.size()>0);
		radioBtnAllCuisions.setChecked( isCheckedRadio);
		radioBtnAllCuisions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radioButton  = (RadioButton)v;
				// Unchecking fires onCheckedChangeListener, which removes each listed cuisine.
				// Selections hidden by a filter are then dropped from setCuisionsFilters too.
				if(radioButton.isChecked()) {
					LinearLayout layoutCuisions = (LinearLayout)FilterAdapter.this.view.findViewById(R.id.layoutCuisions);
					int totalCount = layoutCuisions.getChildCount();
					for(int loop =0; loop<totalCount;loop++){
						View childView = layoutCuisions.getChildAt(loop);
						if(childView instanceof CheckBox) {
							CheckBox cb = (CheckBox) childView;
							cb.setChecked(false);
						}
					}
					setCuisionsFilters.clear();

				}

			}
		});
		renderCuisineFilter();
		return view;
	}

	/**
	 * Matching ignores case and accepts any substring, so "ind" keeps "Indian" and "South Indian";
	 * a blank string restores every configured cuisine. Checked states survive because each
	 * rebuild reads setCuisionsFilters.
	 */
	public void filter(String strCuisine) {
		if(AppUtil.isNotBlank(strCuisine)) {
			setCuisions.clear();
			for (String strValue :
					cuisineList) {
				if(strValue.toLowerCase().contains(strCuisine.toLowerCase())) {
					setCuisions.add(strValue);
				}

			}

		}else{
			setCuisions.clear();
			setCuisions.addAll(cuisineList);
		}

		renderCuisineFilter();
	}
	public void  renderCuisineFilter() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layoutCuisions = (LinearLayout) view.findViewById(R.id.layoutCuisions);
		LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		// Old checkboxes and dividers are removed first so that each render draws the current set
		// once.
		layoutCuisions.removeAllViews();


		// setCuisions is a HashSet, so the cuisines appear in hash order, not in configured order.
		for (String cuisions : setCuisions) {
			boolean isCuisionChecked = setCuisionsFilters.contains(cuisions);
			CheckBox cb = new CheckBox(activity);
			// The checked state is set before the listener is attached, so rebuilding the list
			// does not fire onCheckedChanged or change the radio button.
			cb.setChecked(isCuisionChecked);
			cb.setLayoutParams(params);
			cb.setText(cuisions);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				cb.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
			}
			cb.setOnCheckedChangeListener(onCheckedChangeListener);
			cb.setButtonDrawable(R.drawable.checkboxdrawable);
			cb.setPadding(10, 10, 10, 10);
			Typeface typefaceAsset = AndroidAppUtil.getTypeFaceAsset(activity, null);
			cb.setTypeface(typefaceAsset);
			// Divider line between cuisine entries
			View lineView = new View(activity);
			lineView.setPadding(8,12,0,12);
			lineView.setBackgroundColor(activity.getResources().getColor(R.color.gray));

			lineView.setLayoutParams(lineViewParams);
			layoutCuisions.addView(cb);
			// Copying the set to a list keeps its iteration order, so its last element is the
			// entry drawn last, and that entry gets no divider under it.
			if(!cuisions.equalsIgnoreCase(new ArrayList<String>(setCuisions).get(setCuisions.size()-1))) {
				layoutCuisions.addView(lineView);
			}
		}
	}

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (isChecked) {
				// The radio has only a click listener, so setting it here does not run the
				// clear-all logic in getView.
				radioBtnAllCuisions.setChecked(false);
				setCuisionsFilters.add(buttonView.getText().toString());

			} else {
				setCuisionsFilters.remove(buttonView.getText().toString());
				// Once the last selection is removed the radio is checked again, so the panel
				// never shows neither the radio nor any checkbox as selected.
				if(setCuisionsFilters.size()<=0) {
					radioBtnAllCuisions.setChecked(true);
				}
			}

		}

	};
}
