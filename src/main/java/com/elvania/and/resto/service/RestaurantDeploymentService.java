package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.RestDeploymentDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The master app's restaurant directory: one deployment per restaurant, downloaded from the
 * server, with the distance from the filter location and the last visit kept on the device.
 */
public class RestaurantDeploymentService extends CommonService {

	public RestaurantDeploymentService(Context context) {
		super(context);
	}

	/**
	 * Downloads the organization's deployments, narrowed to a search text (name, area, city, zip)
	 * and to one restaurant when given. The full download replaces the stored list; a narrowed one
	 * only updates it.
	 */
	public ArrayList<RestaurantDeploymentData> getRestaurantDeploymentList_sync(String searchText, int restaurantId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		boolean narrowed = !AndroidAppUtil.isBlank(searchText) || restaurantId > 0;
		if (!AndroidAppUtil.isBlank(searchText)) {
			postData.put("searchText", searchText.trim());
		}
		if (restaurantId > 0) {
			postData.put("restaurantId", String.valueOf(restaurantId));
		}
		ResponseVO response = processServerRequest4RestList4MasterAppInSyncMode(postData, "deployment", "list");
		ArrayList<RestaurantDeploymentData> list = new ArrayList<RestaurantDeploymentData>();
		for (RowVO row : response.getTable().getRows()) {
			list.add(toDeployment(row));
		}
		RestDeploymentDBHandler handler = new RestDeploymentDBHandler(context);
		if (narrowed) {
			for (RestaurantDeploymentData data : list) {
				handler.insert(data);
			}
		} else {
			handler.replaceAll(list);
		}
		return list;
	}

	/**
	 * Fetches the deployments the server changed since they were stored. True when something
	 * changed.
	 */
	public boolean updateLastestRestChanges4MasterApp() throws ApplicationException {
		RestDeploymentDBHandler handler = new RestDeploymentDBHandler(context);
		long since = Long.MAX_VALUE;
		for (RestaurantDeploymentData data : handler.getAll()) {
			since = Math.min(since, data.getLastModified());
		}
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("since", String.valueOf(since == Long.MAX_VALUE ? 0 : since));
		ResponseVO response = processServerRequest4RestList4MasterAppInSyncMode(postData, "deployment", "changes");
		boolean hasChanges = false;
		for (RowVO row : response.getTable().getRows()) {
			RestaurantDeploymentData incoming = row.toVO(RestaurantDeploymentData.class);
			RestaurantDeploymentData old = handler.getByKey(incoming.getDeploymentId());
			if (old != null && old.getLastModified() >= incoming.getLastModified()) {
				continue;
			}
			handler.insert(toDeployment(row));
			hasChanges = true;
		}
		return hasChanges;
	}

	/**
	 * Refreshes each stored deployment's open status ("Y" open, "N" closed) and next opening time.
	 * True when any of them changed.
	 */
	public boolean getRestaurantOpenCloseStatus() throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		ResponseVO response = processServerRequest4RestList4MasterAppInSyncMode(postData, "deployment", "openStatus");
		RestDeploymentDBHandler handler = new RestDeploymentDBHandler(context);
		boolean hasChanges = false;
		for (RowVO row : response.getTable().getRows()) {
			RestaurantDeploymentData data = handler.getByKey(AppUtil.parseInt(row.getColVal("deploymentId")));
			if (data == null) {
				continue;
			}
			String status = row.getColVal("restOpenStatus");
			String nextOpenTime = row.getColVal("nextOpenTime");
			if (!status.equals(data.getRestOpenStatus()) || !nextOpenTime.equals(data.getNextOpenTime())) {
				data.setRestOpenStatus(status);
				data.setNextOpenTime(nextOpenTime);
				handler.update(data);
				hasChanges = true;
			}
		}
		return hasChanges;
	}

	/**
	 * The stored deployments (of one restaurant when restaurantId is positive) that match the
	 * search text (name, area, city, zip, cuisines), any of the cuisines and any of the order
	 * types ("D" dine-in, "T" carry out, "H" delivery); open ones only when the open filter is set.
	 * sort: SORT_ByAlphabetically, SORT_ByLastVisited, SORT_ByDistance; null takes the saved sort,
	 * else by distance. Ties go by name.
	 */
	public ArrayList<RestaurantDeploymentData> getRestaurantDeploymentList_app(int restaurantId, String searchText,
			Set<String> cuisines, Set<String> orderTypes, String sort) {
		AppState state = RestoAppCache.getAppState(context);
		String text = AndroidAppUtil.isBlank(searchText) ? null : searchText.trim().toLowerCase();
		ArrayList<RestaurantDeploymentData> list = new ArrayList<RestaurantDeploymentData>();
		for (RestaurantDeploymentData data : new RestDeploymentDBHandler(context).getAll()) {
			if ((restaurantId > 0 && data.getRestaurantId() != restaurantId)
					|| (text != null && !matchesText(data, text))
					|| (cuisines != null && !cuisines.isEmpty() && !hasCuisine(data, cuisines))
					|| (orderTypes != null && !orderTypes.isEmpty() && !hasOrderType(data, orderTypes))
					|| (state.getRestOpenCloseStatus() && !"Y".equals(data.getRestOpenStatus()))) {
				continue;
			}
			list.add(data);
		}
		if (AndroidAppUtil.isBlank(sort)) {
			sort = AndroidAppUtil.isBlank(state.getSortFilter()) ? SORT_ByDistance : state.getSortFilter();
		}
		final String sortBy = sort;
		Collections.sort(list, new Comparator<RestaurantDeploymentData>() {
			@Override
			public int compare(RestaurantDeploymentData lhs, RestaurantDeploymentData rhs) {
				int result = 0;
				if (SORT_ByDistance.equals(sortBy)) {
					result = Double.compare(lhs.getDistance2Restaurant(), rhs.getDistance2Restaurant());
				} else if (SORT_ByLastVisited.equals(sortBy)) {
					result = Long.compare(rhs.getLastVisited(), lhs.getLastVisited());
				}
				return result != 0 ? result : getName(lhs).compareToIgnoreCase(getName(rhs));
			}
		});
		return list;
	}

	/**
	 * The stored deployment, or null.
	 */
	public RestaurantDeploymentData getRestaurantDeployment(int deploymentId) {
		return new RestDeploymentDBHandler(context).getByKey(deploymentId);
	}

	/**
	 * The stored deployment of a restaurant, or null.
	 */
	public RestaurantDeploymentData getRestaurantDeploymentData(int restaurantId) {
		return new RestDeploymentDBHandler(context).getByRestaurantId(restaurantId);
	}

	public boolean isMasterAppRestAvailable() {
		return new RestDeploymentDBHandler(context).getFirst(null, null) != null;
	}

	/**
	 * Restaurant id to restaurant name, for every stored deployment.
	 */
	public Map<Integer, String> getRestaurantNameMap() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (RestaurantDeploymentData data : new RestDeploymentDBHandler(context).getAll()) {
			map.put(data.getRestaurantId(), getName(data));
		}
		return map;
	}

	/**
	 * Records a visit; the visits are the logged-in person's, since logout forgets them.
	 */
	public void updateLastVisitedRestInfo(int deploymentId, long visitedTime, int personId) {
		new RestDeploymentDBHandler(context).updateLastVisited(deploymentId, visitedTime);
	}

	public void resetLastVisitedRest() {
		new RestDeploymentDBHandler(context).resetLastVisited();
	}

	/**
	 * Recomputes each stored distance from the filter location, or clears it when none is set.
	 */
	public void resetDistance2Rest() {
		RestDeploymentDBHandler handler = new RestDeploymentDBHandler(context);
		for (RestaurantDeploymentData data : handler.getAll()) {
			data.setDistance2Restaurant(getDistance(data));
			handler.update(data);
		}
	}

	/**
	 * Fetches the card gateway and publishable key for payments made outside a restaurant (gift
	 * cards, vouchers) into the AppConfig.
	 */
	public boolean syncAdhocPaymentConfig() throws ApplicationException {
		AppConfig config = RestoAppCache.getAppConfig(context);
		ResponseVO response = processServerRequestInSyncMode(createRequestObject(config), "deployment", "adhocPaymentConfig");
		RowVO row = response.getTable().getRow(0);
		if (AndroidAppUtil.isBlank(row.getColVal("paymentProcessor"))) {
			return false;
		}
		config = RestoAppCache.getAppConfig(context);
		config.setAdhocPaymentProcessor(row.getColVal("paymentProcessor"));
		config.setAdhocPaymentPublishableKey(row.getColVal("publishableKey"));
		RestoAppCache.saveAppConfig(context, config);
		return true;
	}

	/**
	 * A server row over the stored deployment, keeping its last visit, with a fresh distance.
	 */
	private RestaurantDeploymentData toDeployment(RowVO row) {
		RestaurantDeploymentData old = getRestaurantDeployment(AppUtil.parseInt(row.getColVal("deploymentId")));
		RestaurantDeploymentData data = row.fill(old != null ? old : new RestaurantDeploymentData());
		data.setDistance2Restaurant(getDistance(data));
		return data;
	}

	/**
	 * Metres from the filter location, 0 when none is set.
	 */
	private double getDistance(RestaurantDeploymentData data) {
		AppState state = RestoAppCache.getAppState(context);
		if (state.getFilterLat() == 0 && state.getFilterLng() == 0) {
			return 0;
		}
		return AndroidAppUtil.getDistance(state.getFilterLat(), state.getFilterLng(), data.getLat(), data.getLng());
	}

	private static String getName(RestaurantDeploymentData data) {
		return AndroidAppUtil.isBlank(data.getBusinessTag()) ? nonNull(data.getRestaurantName()) : data.getBusinessTag();
	}

	private static boolean matchesText(RestaurantDeploymentData data, String text) {
		String all = getName(data) + " " + nonNull(data.getArea()) + " " + nonNull(data.getCity()) + " "
				+ nonNull(data.getZipcode()) + " " + nonNull(data.getCuisines());
		return all.toLowerCase().contains(text);
	}

	private static boolean hasCuisine(RestaurantDeploymentData data, Set<String> cuisines) {
		Set<String> own = AppService.fromCsv(data.getCuisines());
		if (own == null) {
			return false;
		}
		for (String cuisine : own) {
			for (String wanted : cuisines) {
				if (cuisine.equalsIgnoreCase(wanted.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasOrderType(RestaurantDeploymentData data, Set<String> orderTypes) {
		return (orderTypes.contains("D") && "Y".equalsIgnoreCase(data.getDinIn()))
				|| (orderTypes.contains("T") && "Y".equalsIgnoreCase(data.getCarryOut()))
				|| (orderTypes.contains("H") && "Y".equalsIgnoreCase(data.getDelivery()));
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
