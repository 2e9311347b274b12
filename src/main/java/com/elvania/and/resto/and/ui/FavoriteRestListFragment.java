/*
 * Builds its list from the filtered restaurant list, sorted by distance, keeping only the ids in
 * the favourite set, so the filter order is kept. The true passed to the base class makes an
 * un-favourited row reload the list and drop out.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.service.RestaurentFavouriteService;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Tab 1 of the restaurant selection: the logged-in user's favourite restaurants (saved filters
 * apply), nearest first. A guest is asked to log in.
 */
public class FavoriteRestListFragment extends CommonRestListFragment {

	TextView txtViewEmpty;

	public FavoriteRestListFragment() {
		super(R.layout.fragment_favorite_restlist, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		txtViewEmpty = (TextView) rootView.findViewById(R.id.txtViewEmpty);
		return rootView;
	}

	@Override
	ArrayList<RestaurantDeploymentData> getRestList() {
		ArrayList<RestaurantDeploymentData> favList = new ArrayList<RestaurantDeploymentData>();
		// A guest gets an empty list, and showEmpty then asks them to log in.
		if (AndroidAppUtil.isUserLoggedIn(getActivity())) {
			Set<Integer> favRestIds = new RestaurentFavouriteService(getActivity()).getFavoriteRestaurantListMap();
			for (RestaurantDeploymentData data : getFilteredList(SORT_ByDistance)) {
				// Matches on the restaurant id, so every deployment of a favourite restaurant that
				// passes the filters is listed.
				if (favRestIds.contains(data.getRestaurantId())) {
					favList.add(data);
				}
			}
		}
		return favList;
	}

	@Override
	void showEmpty(boolean empty) {
		// The empty text depends on login state: a logged-in user with no matching favourites gets
		// one message, and a guest gets the login prompt.
		txtViewEmpty.setText(AndroidAppUtil.isUserLoggedIn(getActivity()) ? R.string.msgNoFavouriteRestaurant : R.string.msgLogin4FavouriteRestaurant);
		txtViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
