/*
 * One calendar entry of a restaurant: a type, a delivery option, a day of the week or a calDate, a
 * start/end window, first and last order times, a preparation time and a description. It is plain
 * fields and accessors, with no checks or logic.
 */
package com.elvania.and.resto.vo;

import java.util.Date;

public class CalenderData {

	private int calenderId;
	private int restaurantId;
	private String calenderType;
	private String deliveryOption;
	private int dayOfWeek;
	private Date calDate;
	/**
	 * All five Date fields are mutable objects that the accessors hand out and keep by reference,
	 * so changing a returned Date changes this entry.
	 */
	private Date startTime;
	private Date endTime;
	private Date firstOrderTime;
	private Date orderEndTime;
	/**
	 * A plain int with no unit fixed in this class; a fresh instance holds 0.
	 */
	private int preparationTime;
	private String description;

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getCalenderType() {
		return calenderType;
	}

	public String getDeliveryOption() {
		return deliveryOption;
	}

	public void setDeliveryOption(String deliveryOption) {
		this.deliveryOption = deliveryOption;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Date getCalDate() {
		return calDate;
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

	public Date getFirstOrderTime() {
		return firstOrderTime;
	}

	public void setFirstOrderTime(Date firstOrderTime) {
		this.firstOrderTime = firstOrderTime;
	}

	public Date getOrderEndTime() {
		return orderEndTime;
	}

	public void setOrderEndTime(Date orderEndTime) {
		this.orderEndTime = orderEndTime;
	}

	public int getPreparationTime() {
		return preparationTime;
	}

	public String getDescription() {
		return description;
	}
}
