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

import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * A list tab of the restaurant selection: the restaurants its subclass picks, shown through
 * MasterAppRestListAdapter and reloaded on return and on the favourite and filter broadcasts.
 */
public abstract class CommonRestListFragment extends Fragment implements RestoCustomListener, LocateRestListener, AndroidAppConstants {

	MasterAppRestListAdapter adapter;
	ListView listViewRestoList;
	MasterRestSelectionListener callback;
	private int layoutId;
	private boolean favouriteList;

	CommonRestListFragment(int layoutId, boolean favouriteList) {
		this.layoutId = layoutId;
		this.favouriteList = favouriteList;
	}

	/**
	 * The restaurants to list.
	 */
	abstract ArrayList<RestaurantDeploymentData> getRestList();

	abstract void showEmpty(boolean empty);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MasterRestSelectionListener) {
			callback = (MasterRestSelectionListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(layoutId, container, false);
		listViewRestoList = (ListView) rootView.findViewById(R.id.listViewRestoList);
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
		// Changes made while the tab was away (login, filters, visits) show on return.
		loadRestList();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

	/**
	 * The restaurants that pass the saved cuisine and order-type filters, in the given order.
	 */
	ArrayList<RestaurantDeploymentData> getFilteredList(String sort) {
		AppService appService = new AppService(getActivity());
		return new RestaurantDeploymentService(getActivity()).getRestaurantDeploymentList_app(0, null,
				appService.getCuisionFilter(), appService.getOrderTypeFilter(), sort);
	}

	void loadRestList() {
		ArrayList<RestaurantDeploymentData> restList = getRestList();
		adapter = new MasterAppRestListAdapter(getActivity(), restList, this, favouriteList, getClass().getName(), this);
		listViewRestoList.setAdapter(adapter);
		showEmpty(restList.isEmpty());
		// The text typed in the search box keeps narrowing the reloaded list.
		EditText searchText = (EditText) getActivity().findViewById(R.id.editTextSearch);
		if (searchText != null) {
			adapter.filter(searchText.getText().toString().toLowerCase());
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A favourite toggled on another list already shows on its row: only the set is
			// reread. On the favourites list the row must leave, so it reloads.
			if (!favouriteList && INTENT_FILTER_ACTION_MarkFavRest.equals(intent.getAction())
					&& getClass().getName().equals(intent.getStringExtra("callerFragmentName"))) {
				adapter.loadFavRestSet();
				adapter.notifyDataSetChanged();
			} else {
				loadRestList();
			}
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
