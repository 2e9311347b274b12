package com.elvania.and.resto.vo;

public class DelAddressConfigData {

	private int configId;
	private int restaurantId;
	private String chargeType;
	private String zipCode;
	private float distanceFrom;
	private float distanceTo;
	private float delCharges;
	private float minimumAmount;
	private float maximumAmount;

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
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

	public void setDistanceFrom(float distanceFrom) {
		this.distanceFrom = distanceFrom;
	}

	public float getDistanceTo() {
		return distanceTo;
	}

	public void setDistanceTo(float distanceTo) {
		this.distanceTo = distanceTo;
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

	public void setMinimumAmount(float minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public float getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(float maximumAmount) {
		this.maximumAmount = maximumAmount;
	}
}
