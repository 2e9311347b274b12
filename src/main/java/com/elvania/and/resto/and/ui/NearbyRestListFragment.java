package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Tab 0 of the restaurant selection: the restaurants that pass the saved filters, nearest first.
 */
public class NearbyRestListFragment extends CommonRestListFragment {

	View layoutEmpty;

	public NearbyRestListFragment() {
		super(R.layout.fragment_nearby_restlist, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		layoutEmpty = rootView.findViewById(R.id.layoutEmpty);
		// An empty directory may be a failed first download: fetch it again.
		rootView.findViewById(R.id.btnReload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onReloadAllRestaurant();
				}
			}
		});
		return rootView;
	}

	@Override
	ArrayList<RestaurantDeploymentData> getRestList() {
		return getFilteredList(SORT_ByDistance);
	}

	@Override
	void showEmpty(boolean empty) {
		layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
