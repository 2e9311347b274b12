/*
 * Fills the base restaurant list fragment through its two hooks. getRestList takes the filtered
 * list sorted by last visit and keeps only restaurants with a positive last-visited value, in that
 * order. showEmpty toggles the empty message found in onCreateView.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Tab 2 of the restaurant selection: the restaurants visited (saved filters apply), the latest
 * visit first.
 */
public class LastVisitedRestListFragment extends CommonRestListFragment {

	View txtViewEmpty;

	public LastVisitedRestListFragment() {
		super(R.layout.fragment_last_visited_restlist, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		txtViewEmpty = rootView.findViewById(R.id.txtViewEmpty);
		return rootView;
	}

	@Override
	ArrayList<RestaurantDeploymentData> getRestList() {
		ArrayList<RestaurantDeploymentData> visitedList = new ArrayList<RestaurantDeploymentData>();
		for (RestaurantDeploymentData data : getFilteredList(SORT_ByLastVisited)) {
			// Only values above 0 pass, so the result can be empty even when the filtered list is
			// not.
			if (data.getLastVisited() > 0) {
				visitedList.add(data);
			}
		}
		return visitedList;
	}

	@Override
	void showEmpty(boolean empty) {
		// txtViewEmpty is assigned in onCreateView, so this needs the view to exist first.
		txtViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
