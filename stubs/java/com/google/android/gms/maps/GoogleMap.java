// Stand-in for Google Maps GoogleMap: no rendering. Keeps its markers (addMarker/clear/Marker.remove)
// and the camera (moveCamera/animateCamera set it at once, Web Mercator math against the MapView's
// size and padding; the camera-change listener then hears of it on the main looper). The map counts as
// loaded once its MapView is resumed and laid out with a non-zero size: the map-loaded callback runs
// then, or right away (posted) if set later. Map and marker clicks are not produced (nothing is drawn).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;
	private static final double TILE_SIZE_DP = 256.0;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private int nextMarkerId;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private boolean loaded;
	private boolean destroyed;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker from the map. */
	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.resolve(this);
		cameraMoved();
	}

	/** No animation here: the camera is at its end position when this returns. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(camera, worldSize(camera.zoom),
				paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2.0,
				paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2.0);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, else SecurityException. */
	public void setMyLocationEnabled(boolean enabled) {
		Context context = view.getContext();
		if (enabled && !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				&& !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Called once, when the map has loaded (posted at once if it already has). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (loaded) {
			postMapLoaded();
		}
	}

	// ---- used by MapView and CameraUpdate

	void onViewReady() {
		if (!loaded) {
			loaded = true;
			postMapLoaded();
		}
	}

	void destroy() {
		destroyed = true;
		markers.clear();
		mapClickListener = null;
		markerClickListener = null;
		cameraChangeListener = null;
		mapLoadedCallback = null;
	}

	boolean isDestroyed() {
		return destroyed;
	}

	CameraPosition fitBounds(LatLngBounds bounds, int padding) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			throw new IllegalStateException("Map size is 0: the map view has not been laid out yet.");
		}
		double width = view.getWidth() - paddingLeft - paddingRight - 2.0 * padding;
		double height = view.getHeight() - paddingTop - paddingBottom - 2.0 * padding;
		double west = mercatorX(bounds.southwest), east = mercatorX(bounds.northeast);
		double north = mercatorY(bounds.northeast), south = mercatorY(bounds.southwest);
		double zoom = MAX_ZOOM;
		if (width <= 0 || height <= 0) {
			zoom = MIN_ZOOM;
		} else {
			double tile = TILE_SIZE_DP * density();
			if (east > west) {
				zoom = Math.min(zoom, log2(width / (tile * (east - west))));
			}
			if (south > north) {
				zoom = Math.min(zoom, log2(height / (tile * (south - north))));
			}
		}
		double x = (west + east) / 2, y = (north + south) / 2;
		LatLng target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
		return new CameraPosition(target, clampZoom((float) zoom));
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Web Mercator x in [0, 1) of the whole world. */
	static double mercatorX(LatLng p) {
		return (p.longitude + 180.0) / 360.0;
	}

	/** Web Mercator y in (0, 1), growing southwards. */
	static double mercatorY(LatLng p) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private double worldSize(float zoom) {
		return TILE_SIZE_DP * density() * Math.pow(2, zoom);
	}

	private float density() {
		return view.getResources().getDisplayMetrics().density;
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static boolean granted(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	private void cameraMoved() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	private void postMapLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mapLoadedCallback;
				mapLoadedCallback = null;
				if (!destroyed && callback != null) {
					callback.onMapLoaded();
				}
			}
		});
	}
}
