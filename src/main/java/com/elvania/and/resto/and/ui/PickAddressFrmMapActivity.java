/*
 * Lets the user choose a point by panning a Google map, looks up the address at the camera's
 * centre on a background task, and returns its parts and coordinates to the caller. The map loads
 * asynchronously, so googleMap stays null until onMapReady and the button does nothing before
 * that. The MapView's lifecycle is forwarded from the activity's onCreate, onResume, onPause and
 * onDestroy. ReverseGeocodeTask always ends the activity with RESULT_OK, whether or not an address
 * was found.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The user moves the map until the pin at its centre marks the address. The point is looked up
 * and returned with RESULT_OK: "addressLine", "addressCity", "addressState", "addressPin" (blank
 * when the geocoder knows none), "pickFromMap" true, and the point as "latlng", "lat", "lng".
 * The map starts at the "latlng" extra, else the device's location, the location filter or the
 * selected restaurant.
 */
public class PickAddressFrmMapActivity extends CommonActionBarActivity implements OnMapReadyCallback {

	MapView mapView;
	GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_address_frm_map);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblPickAddressFrmMap));
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must get its own onCreate with the saved state before getMapAsync; its other
		// lifecycle calls follow in the overrides below.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		findViewById(R.id.btnUseThisLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (googleMap != null) {
					// The camera target is the centre of the map, where the pin is drawn, so that
					// is the point looked up.
					new ReverseGeocodeTask(PickAddressFrmMapActivity.this, googleMap.getCameraPosition().target).execute();
				}
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getStartLatLng(), 15));
	}

	/**
	 * Falls through its sources in order; when the selected restaurant cannot be found the map
	 * starts at latitude 0, longitude 0.
	 */
	LatLng getStartLatLng() {
		LatLng latlng = getIntent().getParcelableExtra("latlng");
		if (latlng != null) {
			return latlng;
		}
		Location location = getLastKnownLocation();
		if (location != null) {
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
		AppState appState = RestoAppCache.getAppState(this);
		if (new AppService(this).isLocationFilterSet()) {
			return new LatLng(appState.getFilterLat(), appState.getFilterLng());
		}
		RestaurantData restaurantData = new RestaurantService(this).getRestaurantData(appState.getSelectedRestoId());
		return restaurantData != null ? new LatLng(restaurantData.getLat(), restaurantData.getLng()) : new LatLng(0, 0);
	}

	/**
	 * The device's last fix from any provider; null without permission or fix.
	 */
	Location getLastKnownLocation() {
		// Either permission is enough; null is returned only when both are denied, since
		// getLastKnownLocation throws SecurityException without one.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers; the first one holding a fix is used,
		// not necessarily the newest fix.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before super.onPause and destroyed before super.onDestroy, the reverse
		// of the resume order.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Looks up the address at the point and returns it to the caller.
	 */
	public class ReverseGeocodeTask extends RestoCommonTask {
		LatLng latlng;
		Address address;

		public ReverseGeocodeTask(Activity activity, LatLng latlng) {
			super(activity, true);
			this.latlng = latlng;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// At most one result is asked for; an unreachable geocoding service (IOException)
				// or an out-of-range coordinate (IllegalArgumentException) leaves address null.
				List<Address> addresses = new Geocoder(appContext, Locale.getDefault()).getFromLocation(latlng.latitude, latlng.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0);
				}
			} catch (IOException e) {
				// No address: the point alone goes back.
			} catch (IllegalArgumentException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every field starts as "" so the caller always receives all four extras. The street
			// line is house number plus street, falling back to the first full address line when
			// both are blank; the city prefers the locality, else the sub-admin area. For example
			// subThoroughfare "12" and thoroughfare "High St" give "12 High St".
			String addressLine = "", city = "", state = "", pin = "";
			if (address != null) {
				addressLine = join(address.getSubThoroughfare(), address.getThoroughfare());
				if (AndroidAppUtil.isBlank(addressLine)) {
					addressLine = join(address.getAddressLine(0), null);
				}
				city = join(AndroidAppUtil.isBlank(address.getLocality()) ? address.getSubAdminArea() : address.getLocality(), null);
				state = join(address.getAdminArea(), null);
				pin = join(address.getPostalCode(), null);
			}
			Intent data = new Intent();
			data.putExtra("addressLine", addressLine);
			data.putExtra("addressCity", city);
			data.putExtra("addressState", state);
			data.putExtra("addressPin", pin);
			data.putExtra("pickFromMap", true);
			// The point goes back both as a LatLng parcelable and as separate double "lat" and
			// "lng" extras.
			data.putExtra("latlng", latlng);
			data.putExtra("lat", latlng.latitude);
			data.putExtra("lng", latlng.longitude);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * The non-blank parts joined by a space; "" when none.
	 */
	static String join(String first, String second) {
		// Parts are trimmed before joining; for example (" 12 ", "High St") gives "12 High St" and
		// (null, "  ") gives "".
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { first, second }) {
			if (!AndroidAppUtil.isBlank(part)) {
				text.append(text.length() > 0 ? " " : "").append(part.trim());
			}
		}
		return text.toString();
	}
}
