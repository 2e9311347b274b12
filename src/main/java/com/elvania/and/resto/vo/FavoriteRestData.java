/*
 * Links one person id to one restaurant id; both are plain ints that default to 0, and nothing
 * checks that either was set.
 */
package com.elvania.and.resto.vo;

public class FavoriteRestData {

	private int restaurantId;
	private int personId;

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}
}
