/*
 * Describes one restaurant deployment as a directory entry: its deployment, restaurant, facility
 * and organization ids, the server URL it runs on, address, phone, position, distance, open status
 * and next opening, cuisines, offered order types, and visit and change times. It has getters and
 * setters only. Fields without setters, such as deploymentId or lastVisited, are set by reflection
 * or keep their defaults.
 */
package com.elvania.and.resto.vo;

public class RestaurantDeploymentData {

	private int deploymentId;
	private int restaurantId;
	private int facilityId;
	/**
	 * Spelled as it stands; a RowVO column must use the same spelling or this field stays 0.
	 */
	private int orgnizationId;
	private String restaurantName;
	/**
	 * Plain text here; the class neither checks nor normalizes the URL.
	 */
	private String serverUrl;
	private String businessTag;
	private String area;
	private String city;
	private String state;
	private String zipcode;
	private String phoneNo;
	private double lat;
	private double lng;
	/**
	 * A double with a setter, so a value can be stored after the object is built; no unit is fixed
	 * here.
	 */
	private double distance2Restaurant;
	private String restOpenStatus;
	private String nextOpenTime;
	private String cuisines;
	/**
	 * Order-type flags kept as raw text with getters only, so their values come from reflection or
	 * stay null.
	 */
	private String dinIn;
	private String carryOut;
	private String delivery;
	/**
	 * Both times are longs; RowVO parses blank text as 0.
	 */
	private long lastVisited;
	private long lastModified;

	public int getDeploymentId() {
		return deploymentId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(int facilityId) {
		this.facilityId = facilityId;
	}

	public int getOrgnizationId() {
		return orgnizationId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getBusinessTag() {
		return businessTag;
	}

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getDistance2Restaurant() {
		return distance2Restaurant;
	}

	public void setDistance2Restaurant(double distance2Restaurant) {
		this.distance2Restaurant = distance2Restaurant;
	}

	public String getRestOpenStatus() {
		return restOpenStatus;
	}

	public void setRestOpenStatus(String restOpenStatus) {
		this.restOpenStatus = restOpenStatus;
	}

	public String getNextOpenTime() {
		return nextOpenTime;
	}

	public void setNextOpenTime(String nextOpenTime) {
		this.nextOpenTime = nextOpenTime;
	}

	public String getCuisines() {
		return cuisines;
	}

	public String getDinIn() {
		return dinIn;
	}

	public String getCarryOut() {
		return carryOut;
	}

	public String getDelivery() {
		return delivery;
	}

	public long getLastVisited() {
		return lastVisited;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
