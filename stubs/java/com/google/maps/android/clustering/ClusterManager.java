// Stand-in for the Google Maps Android utility library's ClusterManager (0.4.x shape: it is the map's
// camera-change and marker-click listener). Keeps the items; cluster() groups the items within 100 dp
// of one another at the camera's zoom (as the library's default algorithm does) and has the renderer (a DefaultClusterRenderer by default)
// put markers on the map. A camera change with a new zoom clusters again. A marker click is passed to
// the cluster or cluster-item click listener when the marker is one the renderer made.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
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

	/**
	 * Each item not yet in a cluster starts one at its position, and every other such item in the
	 * 100 dp square around it joins it (the world is 256 dp wide at zoom 0).
	 */
	public void cluster() {
		clusteredZoom = map.getCameraPosition().zoom;
		double halfSpan = 100.0 / 256.0 / Math.pow(2, (int) (float) clusteredZoom) / 2;
		Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
		List<T> left = new ArrayList<T>(items);
		while (!left.isEmpty()) {
			T first = left.get(0);
			StaticCluster<T> cluster = new StaticCluster<T>(first.getPosition());
			for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
				T item = it.next();
				if (Math.abs(worldX(item) - worldX(first)) <= halfSpan && Math.abs(worldY(item) - worldY(first)) <= halfSpan) {
					cluster.add(item);
					it.remove();
				}
			}
			clusters.add(cluster);
		}
		renderer.onClustersChanged(clusters);
	}

	/** Web Mercator x in [0, 1) of the whole world. */
	private static double worldX(ClusterItem item) {
		return (item.getPosition().longitude + 180.0) / 360.0;
	}

	/** Web Mercator y in (0, 1), growing southwards. */
	private static double worldY(ClusterItem item) {
		double sin = Math.sin(Math.toRadians(item.getPosition().latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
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
