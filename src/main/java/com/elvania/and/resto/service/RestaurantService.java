package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.AppConfigMapDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;
import com.elvania.and.resto.vo.AppConfigMapData;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * The restaurants the app orders from. A sync stores the restaurant, makes it the selected one,
 * copies its settings into the AppState and stores its config map. Each restaurant row carries the
 * server's lastModified, so later syncs fetch only what changed.
 */
public class RestaurantService extends CommonService {

	public RestaurantService(Context context) {
		super(context);
	}

	/**
	 * The restaurant of the deployment the app points at.
	 */
	public ArrayList<RestaurantData> getRestaurantList_appSync() throws ApplicationException {
		return getRestaurantList_sync(0);
	}

	/**
	 * Downloads the restaurant (0: the one of the deployment the app points at) and selects it.
	 */
	public ArrayList<RestaurantData> getRestaurantList_sync(int restaurantId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		if (restaurantId > 0) {
			postData.put("restaurantId", String.valueOf(restaurantId));
		}
		ResponseVO response = processServerRequestInSyncMode(postData, "restaurant", "list");
		ArrayList<RestaurantData> list = new ArrayList<RestaurantData>();
		RestaurantDBHandler handler = new RestaurantDBHandler(context);
		for (RowVO row : response.getTable().getRows()) {
			RestaurantData data = row.toVO(RestaurantData.class);
			handler.insert(data);
			list.add(data);
		}
		if (!list.isEmpty()) {
			RestaurantData selected = list.get(0);
			AppState state = RestoAppCache.getAppState(context);
			state.setSelectedRestoId(selected.getRestoId());
			state.setSelectedRestoName(selected.getRestoName());
			RestoAppCache.saveAppState(context, state);
			syncRestaurantSettings(selected.getRestoId());
		}
		return list;
	}

	/**
	 * Fetches the stored restaurants the server changed since they were stored, and the selected
	 * one's settings when it changed. True when something changed.
	 */
	public boolean updateLastestRestaurantChanges() throws ApplicationException {
		RestaurantDBHandler handler = new RestaurantDBHandler(context);
		ArrayList<RestaurantData> stored = handler.getAll();
		if (stored.isEmpty()) {
			return false;
		}
		StringBuilder ids = new StringBuilder();
		long since = Long.MAX_VALUE;
		for (RestaurantData data : stored) {
			ids.append(ids.length() > 0 ? "," : "").append(data.getRestoId());
			since = Math.min(since, data.getLastModified());
		}
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantIds", ids.toString());
		postData.put("since", String.valueOf(since));
		ResponseVO response = processServerRequestInSyncMode(postData, "restaurant", "changes");

		boolean hasChanges = false;
		int selectedRestoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		for (RowVO row : response.getTable().getRows()) {
			RestaurantData data = row.toVO(RestaurantData.class);
			RestaurantData old = handler.getByKey(data.getRestoId());
			if (old != null && old.getLastModified() >= data.getLastModified()) {
				continue;
			}
			handler.insert(data);
			hasChanges = true;
			if (data.getRestoId() == selectedRestoId) {
				syncRestaurantSettings(selectedRestoId);
			}
		}
		return hasChanges;
	}

	/**
	 * The stored restaurant, or null.
	 */
	public RestaurantData getRestaurantData(int restaurantId) {
		return new RestaurantDBHandler(context).getByKey(restaurantId);
	}

	/**
	 * Opens the dialer with the selected restaurant's phone number.
	 */
	public void makeCallToRestaurant(Activity activity) {
		RestaurantData data = getRestaurantData(RestoAppCache.getAppState(context).getSelectedRestoId());
		if (data == null || AndroidAppUtil.isBlank(data.getPhoneNo())) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getPhoneNo().trim())));
	}

	/**
	 * Copies the restaurant's settings into the AppState (only the ones the server sends) and
	 * replaces its stored config map.
	 */
	private void syncRestaurantSettings(int restaurantId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restaurantId));
		ResponseVO response = processServerRequestInSyncMode(postData, "restaurant", "settings");
		if (response.getTable().getRowCount() > 0) {
			AppState state = RestoAppCache.getAppState(context);
			response.getTable().getRow(0).fill(state);
			RestoAppCache.saveAppState(context, state);
		}

		postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restaurantId));
		response = processServerRequestInSyncMode(postData, "restaurant", "configMap");
		ArrayList<AppConfigMapData> list = response.getTable().toVOList(AppConfigMapData.class);
		new AppConfigMapDBHandler(context).replaceRestaurantConfig(restaurantId, list);
	}
}
