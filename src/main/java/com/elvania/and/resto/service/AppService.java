package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.RestDeploymentDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's own state and technical config: selected restaurant, login person, delivery option,
 * location and list filters, upgrade and notification preferences. Everything goes through
 * RestoAppCache, so the cache and the tables stay the same.
 */
public class AppService extends CommonService {

	public AppService(Context context) {
		super(context);
	}

	/**
	 * Points the app at another organization, facility and server.
	 */
	public void changeAppConfig(int organizationId, int facilityId, String serverUrl) {
		AppConfig config = RestoAppCache.getAppConfig(context);
		config.setOrganizationId(organizationId);
		config.setFaciltyId(facilityId);
		config.setServerUrl(serverUrl);
		RestoAppCache.saveAppConfig(context, config);
	}

	public void changeSelectedRestaurantId(int restaurantId) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedRestoId(restaurantId);
		RestoAppCache.saveAppState(context, state);
	}

	public void changeSelectedRestaurantName(String restaurantName) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedRestoName(restaurantName);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * GUEST_USER_ID (-11) marks a guest.
	 */
	public void changeCurrentLoginPersonId(int personId) {
		AppConfig config = RestoAppCache.getAppConfig(context);
		config.setCurrentLoginPersonId(personId);
		RestoAppCache.saveAppConfig(context, config);
	}

	/**
	 * deliveryOption "D" dine-in, "T" carry out, "H" home delivery; corporateDeliveryId is the
	 * company's delivery address id.
	 */
	public void changeSelectedDeliveryOption(String deliveryOption, int numberOfGuest, String corporateDeliveryFlag, int corporateDeliveryId) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedDeliveryOption(deliveryOption);
		state.setSelectedDineInNumberofGuest(numberOfGuest);
		state.setCorporateDeliveryFlag(corporateDeliveryFlag);
		state.setCorporateDeliveryId(corporateDeliveryId);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * Saves the location the restaurant list is measured from and recomputes the distances.
	 */
	public void changeFilterLocationInfo(String address, double lat, double lng, String zipCode) {
		AppState state = RestoAppCache.getAppState(context);
		state.setFilterAddress(address);
		state.setFilterLat(lat);
		state.setFilterLng(lng);
		state.setFilterZip(zipCode);
		RestoAppCache.saveAppState(context, state);
		new RestaurantDeploymentService(context).resetDistance2Rest();
	}

	public void setGpsLocationSet(boolean gpsLocationSet) {
		AppState state = RestoAppCache.getAppState(context);
		state.setGpsLocationSet(gpsLocationSet);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * True when the location comes from the device: always until the user types one in.
	 */
	public boolean isGpsLocationSet() {
		return RestoAppCache.getAppState(context).getGpsLocationSet() || !isLocationFilterSet();
	}

	public boolean isLocationFilterSet() {
		AppState state = RestoAppCache.getAppState(context);
		return state.getFilterLat() != 0 || state.getFilterLng() != 0;
	}

	/**
	 * When set, the restaurant lists show open restaurants only.
	 */
	public void setRestOpenCloseStatus(boolean openOnly) {
		AppState state = RestoAppCache.getAppState(context);
		state.setRestOpenCloseStatus(openOnly);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * SORT_ByAlphabetically, SORT_ByLastVisited or SORT_ByDistance; null clears.
	 */
	public void setSortFilter(String sort) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSortFilter(sort);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * Order types ("D", "T", "H") and cuisines the lists are filtered by; null or empty clears.
	 */
	public void saveFilters(Set<String> orderTypes, Set<String> cuisines) {
		AppState state = RestoAppCache.getAppState(context);
		state.setOrderTypeFilter(toCsv(orderTypes));
		state.setCuisionFilter(toCsv(cuisines));
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * The saved order-type filter, or null when there is none.
	 */
	public Set<String> getOrderTypeFilter() {
		return fromCsv(RestoAppCache.getAppState(context).getOrderTypeFilter());
	}

	/**
	 * The saved cuisine filter, or null when there is none.
	 */
	public Set<String> getCuisionFilter() {
		return fromCsv(RestoAppCache.getAppState(context).getCuisionFilter());
	}

	/**
	 * Every cuisine of the stored restaurants, in alphabetical order; null when there is none.
	 */
	public List<String> getConfiguredCuisionFilters() {
		Set<String> cuisines = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (RestaurantDeploymentData data : new RestDeploymentDBHandler(context).getAll()) {
			Set<String> set = fromCsv(data.getCuisines());
			if (set != null) {
				cuisines.addAll(set);
			}
		}
		return cuisines.isEmpty() ? null : new ArrayList<String>(cuisines);
	}

	public boolean isFilterApplied() {
		return getOrderTypeFilter() != null || getCuisionFilter() != null
				|| !AndroidAppUtil.isBlank(RestoAppCache.getAppState(context).getSortFilter());
	}

	/**
	 * True when the server asks for a version newer than the installed one.
	 */
	public boolean forceUpgrade() {
		return AppUtil.parseInt(RestoAppCache.getAppState(context).getForceUpgradeVersion()) > getAppVersionCode();
	}

	/**
	 * True when a newer version is out and the user has not declined it.
	 */
	public boolean checkNewAppVersionAvailable() {
		AppState state = RestoAppCache.getAppState(context);
		int currentVersion = AppUtil.parseInt(state.getCurrentAppVersion());
		if (currentVersion <= getAppVersionCode()) {
			return false;
		}
		return !(state.getDontAskUpgrade() && state.getSkippedAppVersion() >= currentVersion);
	}

	/**
	 * dontAsk with the version declined; (false, 0) asks again.
	 */
	public void changeAppUpgradePreferences(boolean dontAsk, int version) {
		AppState state = RestoAppCache.getAppState(context);
		state.setDontAskUpgrade(dontAsk);
		state.setSkippedAppVersion(version);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * dontAsk turns the Facebook-like coupon notification off ("N"); false turns it on again.
	 */
	public void changeFBLikeCouponNotificationPref(boolean dontAsk) {
		AppState state = RestoAppCache.getAppState(context);
		state.setFbLikeCouponNotification(dontAsk ? "N" : "Y");
		RestoAppCache.saveAppState(context, state);
	}

	private int getAppVersionCode() {
		return AppUtil.parseInt(AndroidAppUtil.getAppVersionInfo(context)[1]);
	}

	private static String toCsv(Set<String> values) {
		if (values == null || values.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (!AndroidAppUtil.isBlank(value)) {
				sb.append(sb.length() > 0 ? "," : "").append(value.trim());
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * The values of a comma-separated text, or null when there is none.
	 */
	static Set<String> fromCsv(String csv) {
		if (AndroidAppUtil.isBlank(csv)) {
			return null;
		}
		Set<String> values = new HashSet<String>();
		for (String value : csv.split(",")) {
			if (!AndroidAppUtil.isBlank(value)) {
				values.add(value.trim());
			}
		}
		return values.isEmpty() ? null : values;
	}
}
