/*
 * Ties a category to a restaurant for one day of the week, one delivery type and a start/end time
 * window. It is plain fields with getters and setters, and no value is checked.
 */
package com.elvania.and.resto.vo;

import java.util.Date;

public class CalCatAssociationData {

	private int associationId;
	private int restaurantId;
	private int categoryId;
	private String deliveryType;
	/**
	 * A bare int with no range check, so whatever day numbering the producer uses passes through
	 * unchanged.
	 */
	private int dayOfWeek;
	/**
	 * The getters return and the setters keep these mutable Date objects by reference, so changing
	 * a returned Date changes this object.
	 */
	private Date startTime;
	private Date endTime;

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
