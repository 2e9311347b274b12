/*
 * Adapts a CustomCluster to the clustering library's ClusterItem by forwarding position, title and
 * marker, so later changes to the wrapped object show through.
 */
package com.elvania.and.resto.vo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A restaurant pin on the map, clustered by the map's ClusterManager.
 */
public class MapItem implements ClusterItem {

	private CustomCluster customCluster;

	/**
	 * The argument is not checked; a null one makes every getter throw NullPointerException.
	 */
	public MapItem(CustomCluster customCluster) {
		this.customCluster = customCluster;
	}

	@Override
	public LatLng getPosition() {
		return customCluster.getLatLng();
	}

	public String getTitle() {
		return customCluster.getName();
	}

	public Marker getMarker() {
		return customCluster.getMarker();
	}
}
