// Stand-in for the Google Maps Android utility library's ClusterManager (0.4.x shape: it is the map's
// camera-change and marker-click listener). Keeps the items; cluster() groups items at identical
// positions (no distance-based merging) and has the renderer (a DefaultClusterRenderer by default)
// put markers on the map. A camera change with a new zoom clusters again. A marker click is passed to
// the cluster or cluster-item click listener when the marker is one the renderer made.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	private final GoogleMap map;
	private final MarkerManager.Collection markers;
	private final MarkerManager.Collection clusterMarkers;
	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> clusterItemClickListener;
	private Float clusteredZoom;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
		MarkerManager markerManager = new MarkerManager(map);
		markers = markerManager.newCollection();
		clusterMarkers = markerManager.newCollection();
		renderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	/** The collection the renderer puts item markers in. */
	public MarkerManager.Collection getMarkerCollection() {
		return markers;
	}

	/** The collection the renderer puts cluster markers in. */
	public MarkerManager.Collection getClusterMarkerCollection() {
		return clusterMarkers;
	}

	/** Takes the old renderer's markers off the map; call cluster() to draw with the new one. */
	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		Set<Cluster<T>> none = Collections.emptySet();
		this.renderer.onClustersChanged(none);
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		clusterItemClickListener = listener;
	}

	public void addItem(T item) {
		items.add(item);
	}

	/** Forgets the items; their markers stay until the next cluster(). */
	public void clearItems() {
		items.clear();
	}

	public void cluster() {
		Map<LatLng, StaticCluster<T>> byPosition = new LinkedHashMap<LatLng, StaticCluster<T>>();
		for (T item : items) {
			StaticCluster<T> cluster = byPosition.get(item.getPosition());
			if (cluster == null) {
				cluster = new StaticCluster<T>(item.getPosition());
				byPosition.put(item.getPosition(), cluster);
			}
			cluster.add(item);
		}
		clusteredZoom = map.getCameraPosition().zoom;
		renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(byPosition.values()));
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (clusteredZoom != null && clusteredZoom != position.zoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		if (cluster != null) {
			return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
		}
		T item = renderer.getClusterItem(marker);
		if (item != null) {
			return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
		}
		return false;
	}
}
