/*
 * One key/value setting of a restaurant. The settings sync turns each row of the "configMap"
 * response into one of these through toVOList, then passes the whole list to
 * AppConfigMapDBHandler.replaceRestaurantConfig for that restaurant.
 */
package com.elvania.and.resto.vo;

public class AppConfigMapData {

	private int configMapId;
	private int organizationId;
	private int facilityId;
	private int restaurantId;
	private String configKey;
	private String configValue;

	public int getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}

	public int getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(int facilityId) {
		this.facilityId = facilityId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getConfigValue() {
		return configValue;
	}
}
