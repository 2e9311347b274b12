// Stand-in for the Google Maps Android utility library: the Cluster ClusterManager builds (items near one
// another, at the position of the first).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class StaticCluster<T extends ClusterItem> implements Cluster<T> {

	private final LatLng position;
	private final List<T> items = new ArrayList<T>();

	StaticCluster(LatLng position) {
		this.position = position;
	}

	void add(T item) {
		items.add(item);
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	@Override
	public Collection<T> getItems() {
		return items;
	}

	@Override
	public int getSize() {
		return items.size();
	}
}
