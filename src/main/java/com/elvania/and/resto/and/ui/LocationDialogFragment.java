package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.RestoProgressDialog;
import com.elvania.and.resto.app.tasks.GeoCoderTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppState;
import com.elvania.restaurant.victorskafe.R;

/**
 * Sets the location restaurants are searched around: a typed address and/or zip code is geocoded
 * by GeoCoderTask, which saves it, tells the host (OnLocationSet) and closes this dialog. "Use my
 * current location" looks the device's last known position up (GeoCoderTask, reverse) and shows
 * the address found here first (showAddress4GPS), to be confirmed with Set Location.
 */
public class LocationDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Told once a new location is saved (by GeoCoderTask).
	 */
	public interface OnLocationSet {
		void onLocationSet();
	}

	View rootView;
	EditText editTxtAddress, editTxtZipCode;
	/**
	 * The address last found for the device's position; saving it unchanged marks the location as
	 * set from GPS.
	 */
	String gpsAddress;

	public LocationDialogFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(R.layout.dialog_location, container, false);
		View header = rootView.findViewById(R.id.txtViewHeaderTitle);
		header.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR"));

		editTxtAddress = (EditText) rootView.findViewById(R.id.editTxtAddress);
		editTxtZipCode = (EditText) rootView.findViewById(R.id.editTxtZipCode);
		AppState appState = RestoAppCache.getAppState(getActivity());
		editTxtAddress.setText(appState.getFilterAddress());
		editTxtZipCode.setText(appState.getFilterZip());

		rootView.findViewById(R.id.btnSetLocation).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		rootView.findViewById(R.id.btnCurrentLocation).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSetLocation: {
				String address = editTxtAddress.getText().toString().trim();
				String zipcode = editTxtZipCode.getText().toString().trim();
				if (AndroidAppUtil.isBlank(address) && AndroidAppUtil.isBlank(zipcode)) {
					Toast.makeText(getActivity(), R.string.msgEnterAddressOrZip, Toast.LENGTH_LONG).show();
					return;
				}
				AndroidAppUtil.hideEditTextKeyboard(getActivity(), editTxtAddress);
				boolean fromGps = gpsAddress != null && gpsAddress.equals(address);
				new GeoCoderTask(getActivity(), address, zipcode, false, null, getCallback(), this, showProgress(), fromGps).execute();
				break;
			}
			case R.id.btnCurrentLocation: {
				Location location = getLastKnownLocation();
				if (location == null) {
					Toast.makeText(getActivity(), R.string.msgCurrentLocationNA, Toast.LENGTH_LONG).show();
					return;
				}
				new GeoCoderTask(getActivity(), null, null, true, location, getCallback(), this, showProgress(), true).execute();
				break;
			}
			case R.id.btnCancel: {
				dismiss();
				break;
			}
		}
	}

	/**
	 * Called by GeoCoderTask with the address found for the device's position.
	 */
	public void showAddress4GPS(String address) {
		gpsAddress = address;
		editTxtAddress.setText(address);
		editTxtZipCode.setText("");
	}

	private ProgressDialog showProgress() {
		ProgressDialog progressDialog = new RestoProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.msgFindingLocation));
		progressDialog.show();
		return progressDialog;
	}

	private OnLocationSet getCallback() {
		if (getActivity() instanceof OnLocationSet) {
			return (OnLocationSet) getActivity();
		}
		// GeoCoderTask saves the location either way; a host without the callback is not told.
		return new OnLocationSet() {
			@Override
			public void onLocationSet() {
			}
		};
	}

	/**
	 * The freshest position any provider has, or null (no fix yet, or no location permission).
	 */
	private Location getLastKnownLocation() {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
