package com.elvania.and.resto.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.service.RestaurentFavouriteService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Tab 1 of the restaurant selection: the logged-in user's favourite restaurants (saved filters
 * apply), nearest first. A guest is asked to log in.
 */
public class FavoriteRestListFragment extends Fragment implements RestoCustomListener, LocateRestListener, AndroidAppConstants {

	MasterAppRestListAdapter adapter;
	ListView listViewRestoList;
	TextView txtViewEmpty;
	MasterRestSelectionListener callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MasterRestSelectionListener) {
			callback = (MasterRestSelectionListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite_restlist, container, false);
		listViewRestoList = (ListView) rootView.findViewById(R.id.listViewRestoList);
		txtViewEmpty = (TextView) rootView.findViewById(R.id.txtViewEmpty);
		listViewRestoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null) {
					callback.onRestaurantSelected((RestaurantDeploymentData) adapter.getItem(position));
				}
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(INTENT_FILTER_ACTION_MarkFavRest);
		filter.addAction(INTENT_FILTER_ACTION_listFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
		loadRestList();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	void loadRestList() {
		ArrayList<RestaurantDeploymentData> favList = new ArrayList<RestaurantDeploymentData>();
		boolean loggedIn = AndroidAppUtil.isUserLoggedIn(getActivity());
		if (loggedIn) {
			Set<Integer> favRestIds = new RestaurentFavouriteService(getActivity()).getFavoriteRestaurantListMap();
			AppService appService = new AppService(getActivity());
			for (RestaurantDeploymentData data : new RestaurantDeploymentService(getActivity()).getRestaurantDeploymentList_app(0, null,
					appService.getCuisionFilter(), appService.getOrderTypeFilter(), SORT_ByDistance)) {
				if (favRestIds.contains(data.getRestaurantId())) {
					favList.add(data);
				}
			}
		}
		adapter = new MasterAppRestListAdapter(getActivity(), favList, this, true, FavoriteRestListFragment.class.getName(), this);
		listViewRestoList.setAdapter(adapter);
		txtViewEmpty.setText(loggedIn ? R.string.msgNoFavouriteRestaurant : R.string.msgLogin4FavouriteRestaurant);
		txtViewEmpty.setVisibility(favList.isEmpty() ? View.VISIBLE : View.GONE);
		// The text typed in the search box keeps narrowing the reloaded list.
		EditText searchText = (EditText) getActivity().findViewById(R.id.editTextSearch);
		if (searchText != null) {
			adapter.filter(searchText.getText().toString().toLowerCase());
		}
	}

	/**
	 * Every change reloads the list: a row unmarked here leaves it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRestList();
		}
	};

	@Override
	public void onLocateRestOnMap(RestaurantDeploymentData deploymentData) {
		if (callback != null) {
			callback.onShowMap(deploymentData);
		}
	}

	@Override
	public void showRestaurantCalender(RestaurantDeploymentData deploymentData) {
		if (callback != null) {
			callback.showRestaurantCalender(deploymentData);
		}
	}

	// The adapter sends nothing through these.
	@Override
	public void onItemSelected(int first, int second, int third) {
	}

	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClicked) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	}

	@Override
	public void onDateTimeSelected(long selectedTime) {
	}

	@Override
	public void onPaymentCompleted(boolean isSuccess, String message) {
	}

	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {
	}
}
