/*
 * Mutable record of one delivery address for a person and a restaurant, holding the postal lines,
 * phones, instructions, coordinates, distance to the restaurant and a delivery charge. Every field
 * except locationInstruction has a setter, but addressLine2, addressLine3, phone2, oneTimeUse and
 * corporateAddress have no getter, so values set there can only be read by code outside this
 * class. oneTimeUse, status and corporateAddress are held as Strings, so any test of them compares
 * text, not a boolean.
 */
package com.elvania.and.resto.vo;

public class DelAddressData {

	/**
	 * delAddressId and appAddressId are two independent int ids with their own setters; each
	 * defaults to 0 until set, and setting one does not touch the other.
	 */
	private int delAddressId;
	private int appAddressId;
	private int personId;
	private int restaurantId;
	private String addressType;
	private String title;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressCity;
	private String addressState;
	private String addressPin;
	private String phone1;
	private String phone2;
	private String instructions;
	private String oneTimeUse;
	private String status;
	/**
	 * distanceToRestaurant and the coordinates are doubles while delCharges is a float, so storing
	 * a double-valued charge needs an explicit cast and may lose digits.
	 */
	private double distanceToRestaurant;
	private float delCharges;
	/**
	 * locationInstruction has a getter but no setter, so an instance built with the default
	 * constructor and filled only through setters returns null from getLocationInstruction.
	 */
	private String locationInstruction;
	/**
	 * lat and lng default to 0.0, which is also a valid coordinate, so these getters alone cannot
	 * tell an unset position from one set to 0.0.
	 */
	private double lat;
	private double lng;
	private String corporateAddress;

	public int getDelAddressId() {
		return delAddressId;
	}

	public void setDelAddressId(int delAddressId) {
		this.delAddressId = delAddressId;
	}

	public int getAppAddressId() {
		return appAddressId;
	}

	public void setAppAddressId(int appAddressId) {
		this.appAddressId = appAddressId;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getAddressState() {
		return addressState;
	}

	public void setAddressState(String addressState) {
		this.addressState = addressState;
	}

	public String getAddressPin() {
		return addressPin;
	}

	public void setAddressPin(String addressPin) {
		this.addressPin = addressPin;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setOneTimeUse(String oneTimeUse) {
		this.oneTimeUse = oneTimeUse;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getDistanceToRestaurant() {
		return distanceToRestaurant;
	}

	/**
	 * The distance is stored as given; this class neither computes it from lat and lng nor checks
	 * that it is non-negative.
	 */
	public void setDistanceToRestaurant(double distanceToRestaurant) {
		this.distanceToRestaurant = distanceToRestaurant;
	}

	public float getDelCharges() {
		return delCharges;
	}

	public void setDelCharges(float delCharges) {
		this.delCharges = delCharges;
	}

	public String getLocationInstruction() {
		return locationInstruction;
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

	public void setCorporateAddress(String corporateAddress) {
		this.corporateAddress = corporateAddress;
	}
}
