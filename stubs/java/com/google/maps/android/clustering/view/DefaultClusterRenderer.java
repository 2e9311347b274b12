// Stand-in for the Google Maps Android utility library's DefaultClusterRenderer. On each
// ClusterManager.cluster() it takes its previous markers off the map, then for every cluster either
// adds one cluster marker (shouldRenderAsCluster: more than 4 items by default; icon = the item count
// in an IconGenerator bubble) or one marker per item. Each marker is built from MarkerOptions carrying
// the position, passed first to onBeforeClusterRendered / onBeforeClusterItemRendered; item markers are
// then passed to onClusterItemRendered. Subclasses override those hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

	private static final int MIN_CLUSTER_SIZE = 4;

	private final ClusterManager<T> clusterManager;
	private final IconGenerator clusterIconGenerator;
	private final Map<Marker, T> markerItems = new HashMap<Marker, T>();
	private final Map<Marker, Cluster<T>> markerClusters = new HashMap<Marker, Cluster<T>>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		this.clusterManager = clusterManager;
		this.clusterIconGenerator = new IconGenerator(context);
	}

	/** Called by ClusterManager with the current clusters; replaces the markers drawn before. */
	public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
		for (Marker marker : markerItems.keySet()) {
			clusterManager.getMarkerCollection().remove(marker);
		}
		for (Marker marker : markerClusters.keySet()) {
			clusterManager.getClusterMarkerCollection().remove(marker);
		}
		markerItems.clear();
		markerClusters.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, options);
				markerClusters.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions options = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, options);
					Marker marker = clusterManager.getMarkerCollection().addMarker(options);
					markerItems.put(marker, item);
					onClusterItemRendered(item, marker);
				}
			}
		}
	}

	/** The cluster a cluster marker drawn by this renderer stands for, or null. */
	public Cluster<T> getCluster(Marker marker) {
		return markerClusters.get(marker);
	}

	/** The item an item marker drawn by this renderer stands for, or null. */
	public T getClusterItem(Marker marker) {
		return markerItems.get(marker);
	}

	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > MIN_CLUSTER_SIZE;
	}

	/** Default cluster icon: a bubble with the number of items. */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
	}

	/** Hook: the options already carry the item's position; the default adds nothing to them. */
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	/** Hook: called with each item marker once it is on the map; the default does nothing more. */
	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}
}
