/*
 * Turns either a device Location into a street address (reverseGeoCode true) or a typed address
 * and zipcode into latitude and longitude, then saves the result as the app's filter location.
 * doInBackground only runs the lookup and fills geocodedAddress, lat and lng. onPostExecute then
 * reads those fields and does the rest: it shows a toast, resets restaurant distances, saves the
 * location through AppService, calls callback.onLocationSet and dismisses the progress and
 * location dialogs.
 */
package com.elvania.and.resto.app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.and.ui.LocationDialogFragment;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.common.util.AppUtil;

public class GeoCoderTask extends RestoCommonTask {

	/**
	 * Read only in reverse mode, both in doInBackground and again in onPostExecute, so it must be
	 * non-null whenever reverseGeoCode is true.
	 */
	Location location;
	String address = "", zipcode = "";
	boolean reverseGeoCode = false;
	String geocodedAddress = "";
	/**
	 * Filled only in forward mode from convertToLatLong; they stay null in reverse mode.
	 */
	String lat, lng;
	boolean isFirstLaunchGPSOn = false;

	LocationDialogFragment.OnLocationSet callback;
	LocationDialogFragment dialogFragment;
	ProgressDialog progressDialog;

	public GeoCoderTask(Activity context, String address, String zipcode, boolean reverseGeoCode, Location location, LocationDialogFragment.OnLocationSet callback, LocationDialogFragment dialogFragment, ProgressDialog progressDialog,
			boolean isFirstLaunchGPSOn) {
		super(context, false);
		this.address = address;
		this.reverseGeoCode = reverseGeoCode;
		this.location = location;
		this.zipcode = zipcode;
		this.callback = callback;
		this.dialogFragment = dialogFragment;
		this.progressDialog = progressDialog;
		this.isFirstLaunchGPSOn = isFirstLaunchGPSOn;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (reverseGeoCode) {
			try {
				// On any exception geocodedAddress stays "", which onPostExecute treats as a
				// failed lookup.
				geocodedAddress = AndroidAppUtil.getAddressByReverseGeocoding(appContext, location.getLatitude(), location.getLongitude());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The array holds the resolved address at index 0, latitude at 1 and longitude at 2,
			// so it needs at least three elements.
			String[] latlng = AndroidAppUtil.convertToLatLong(appContext, address, zipcode);
			geocodedAddress = latlng[0];
			lat = latlng[1];
			lng = latlng[2];
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (!reverseGeoCode) {
			// Failure is reported only when both lat and lng are blank.
			if (AndroidAppUtil.isBlank(lat) && AndroidAppUtil.isBlank(lng)) {
				Toast.makeText(actContext, "Location couldn't locate." + "Please try again.", Toast.LENGTH_LONG).show();

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} else {
				new RestaurantDeploymentService(appContext).resetDistance2Rest();
				
				AppService appService = new AppService(appContext);
				// Forward mode saves the address the user typed, not geocodedAddress, and records
				// the GPS flag as isFirstLaunchGPSOn.
				appService.changeFilterLocationInfo(address, AppUtil.parseDouble(lat), AppUtil.parseDouble(lng), zipcode);
				appService.setGpsLocationSet(isFirstLaunchGPSOn);
				
				Toast.makeText(actContext, "Location set successfully.", Toast.LENGTH_LONG).show();
				callback.onLocationSet();

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if(dialogFragment != null){
					dialogFragment.dismiss();
				}
			}
		} else {
			if (AndroidAppUtil.isBlank(geocodedAddress)) {
				Toast.makeText(actContext, "Location couldn't locate." + "Please try again.", Toast.LENGTH_LONG).show();

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} else {

				// On first launch with GPS on, nothing is saved here: the resolved address is
				// handed to the dialog, and the callback is not called.
				if (isFirstLaunchGPSOn) {
					dialogFragment.showAddress4GPS(geocodedAddress);
				} else {
					new RestaurantDeploymentService(appContext).resetDistance2Rest();
					
					AppService appService = new AppService(appContext);
					// Reverse mode saves the device coordinates with the resolved address and
					// always marks the location as GPS-set.
					appService.changeFilterLocationInfo(geocodedAddress, location.getLatitude(), location.getLongitude(), zipcode);
					appService.setGpsLocationSet(true);
					
					callback.onLocationSet();
					if(dialogFragment != null){
						dialogFragment.dismiss();
					}
					Toast.makeText(actContext, "Location set successfully " + geocodedAddress, Toast.LENGTH_LONG).show();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

	}
}
