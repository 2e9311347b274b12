/*
 * Values for one restaurant's delivery-charge setting: a charge type, a zip code, a distance
 * range, a charge and a minimum and maximum amount. Only restaurantId, zipCode and delCharges have
 * setters, so an instance filled through this class alone reports 0 or null for the rest.
 */
package com.elvania.and.resto.vo;

public class DelAddressConfigData {

	private int configId;
	private int restaurantId;
	private String chargeType;
	private String zipCode;
	/**
	 * distanceFrom and distanceTo are read as separate floats; nothing here checks that one is
	 * below the other.
	 */
	private float distanceFrom;
	private float distanceTo;
	private float delCharges;
	private float minimumAmount;
	private float maximumAmount;

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getChargeType() {
		return chargeType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public float getDistanceFrom() {
		return distanceFrom;
	}

	public float getDistanceTo() {
		return distanceTo;
	}

	public float getDelCharges() {
		return delCharges;
	}

	public void setDelCharges(float delCharges) {
		this.delCharges = delCharges;
	}

	public float getMinimumAmount() {
		return minimumAmount;
	}

	public float getMaximumAmount() {
		return maximumAmount;
	}
}
