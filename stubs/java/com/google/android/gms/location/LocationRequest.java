// Stand-in for Google Play services location: how often FusedLocationProviderApi should deliver
// fixes. The fastest interval (or, if unset, the interval) becomes the platform LocationManager's
// minimum time between updates.
package com.google.android.gms.location;

public final class LocationRequest {

	private long interval = 3600000L;
	private long fastestInterval = -1L;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	long getMinTime() {
		return fastestInterval < 0 ? interval : Math.min(fastestInterval, interval);
	}
}
