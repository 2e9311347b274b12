// Stand-in for Google Maps Marker: a marker kept in its GoogleMap's list (no rendering). Created by
// GoogleMap.addMarker with ids "m0", "m1", ... per map; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

	private final String id;
	private final Collection<Marker> owner;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final boolean visible;

	/** Made by GoogleMap.addMarker; owner is the map's marker list. */
	public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.id = id;
		this.owner = owner;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.visible = options.isVisible();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
