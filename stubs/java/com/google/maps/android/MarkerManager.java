// Stand-in for the Google Maps Android utility library's MarkerManager: groups markers of one
// GoogleMap into collections that can be cleared together (ClusterManager keeps one for item markers
// and one for cluster markers).
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {

	private final GoogleMap map;

	public MarkerManager(GoogleMap map) {
		this.map = map;
	}

	public Collection newCollection() {
		return new Collection();
	}

	public class Collection {
		private final List<Marker> markers = new ArrayList<Marker>();

		Collection() {
		}

		public Marker addMarker(MarkerOptions options) {
			Marker marker = map.addMarker(options);
			markers.add(marker);
			return marker;
		}

		public boolean remove(Marker marker) {
			if (markers.remove(marker)) {
				marker.remove();
				return true;
			}
			return false;
		}

		/** Removes this collection's markers from the map. */
		public void clear() {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
		}
	}
}
