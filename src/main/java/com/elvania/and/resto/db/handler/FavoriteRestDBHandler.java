/*
 * Stores which restaurants each person marked as favourite, one row per person and restaurant.
 * getFavoriteRestIds collects the restaurant ids into a set, so repeated rows give one id, and
 * deleteFavorite removes every row for the pair.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.FavoriteRestData;

import java.util.HashSet;
import java.util.Set;

/**
 * Owns the FAVORITE_REST table.
 */
public class FavoriteRestDBHandler extends CommonDBHandler<FavoriteRestData> {

	public FavoriteRestDBHandler(Context context) {
		// No key column means the table has no primary key, so insert never meets a conflict and
		// adds a row every time it is called.
		super(context, "FAVORITE_REST", FavoriteRestData.class, null, false);
	}

	/**
	 * The restaurant ids the person marked as favourite.
	 */
	public Set<Integer> getFavoriteRestIds(int personId) {
		Set<Integer> ids = new HashSet<Integer>();
		for (FavoriteRestData data : getList("personId = ?", new String[] { String.valueOf(personId) }, null)) {
			ids.add(data.getRestaurantId());
		}
		return ids;
	}

	public void deleteFavorite(int restaurantId, int personId) {
		delete("restaurantId = ? AND personId = ?", new String[] { String.valueOf(restaurantId), String.valueOf(personId) });
	}
}
