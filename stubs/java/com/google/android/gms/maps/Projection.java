// Stand-in for Google Maps Projection: Web Mercator mapping between LatLng and MapView pixels for
// the camera and map size at the time getProjection() was called.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition camera;
	private final double worldSize;
	private final double centerX;
	private final double centerY;

	Projection(CameraPosition camera, double worldSize, double centerX, double centerY) {
		this.camera = camera;
		this.worldSize = worldSize;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public Point toScreenLocation(LatLng location) {
		double dx = (GoogleMap.mercatorX(location) - GoogleMap.mercatorX(camera.target)) * worldSize;
		double dy = (GoogleMap.mercatorY(location) - GoogleMap.mercatorY(camera.target)) * worldSize;
		// the shorter way round the world
		if (dx > worldSize / 2) {
			dx -= worldSize;
		} else if (dx < -worldSize / 2) {
			dx += worldSize;
		}
		return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
	}
}
