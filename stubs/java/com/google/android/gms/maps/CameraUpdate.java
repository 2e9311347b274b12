// Stand-in for Google Maps CameraUpdate: a camera move made by CameraUpdateFactory, applied by
// GoogleMap.moveCamera/animateCamera against the map's current size and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition resolve(GoogleMap map) {
		if (bounds == null) {
			return new CameraPosition(target, GoogleMap.clampZoom(zoom));
		}
		return map.fitBounds(bounds, padding);
	}
}
