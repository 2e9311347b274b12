// Stand-in for Google Play services location: the API to add to a GoogleApiClient and the fused
// location provider, which hands on to the platform LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api<Void> API = new Api<Void>("LocationServices.API", false);

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
