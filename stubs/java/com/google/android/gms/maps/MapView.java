// Stand-in for Google Maps MapView: a plain FrameLayout (draws no map). onCreate makes its GoogleMap;
// getMapAsync hands that map to the callback on the main looper (waiting for onCreate if needed).
// onResume/onPause track whether the map is showing; once resumed and laid out with a non-zero size
// the map counts as loaded. onDestroy drops the map's markers and listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;
	private boolean resumed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(this);
			for (OnMapReadyCallback callback : waiting) {
				deliver(callback);
			}
			waiting.clear();
		}
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			waiting.add(callback);
		} else {
			deliver(callback);
		}
	}

	public void onResume() {
		resumed = true;
		checkLoaded();
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		waiting.clear();
		if (map != null) {
			map.destroy();
			map = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		checkLoaded();
	}

	private void deliver(final OnMapReadyCallback callback) {
		final GoogleMap ready = map;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!ready.isDestroyed()) {
					callback.onMapReady(ready);
				}
			}
		});
	}

	private void checkLoaded() {
		if (map != null && resumed && getWidth() > 0 && getHeight() > 0) {
			map.onViewReady();
		}
	}
}
