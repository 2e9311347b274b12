/*
 * Value holder for one banner entry tied to a restaurant: a heading, a description, a creation
 * time, and read-status and notification-type text. It has getters and a few setters and no logic.
 */
package com.elvania.and.resto.vo;

public class BannerData {

	private int bannerId;
	private int restaurantId;
	private String bannerHeading;
	private String bannerDesc;
	/**
	 * Kept as a long rather than a Date, unlike the calendar classes; a fresh instance holds 0.
	 */
	private long createdTime;
	private String readStatus;
	private String notificationType;

	public int getBannerId() {
		return bannerId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getBannerHeading() {
		return bannerHeading;
	}

	public String getBannerDesc() {
		return bannerDesc;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getNotificationType() {
		return notificationType;
	}
}
