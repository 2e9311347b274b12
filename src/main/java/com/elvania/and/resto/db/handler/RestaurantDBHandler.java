package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.RestaurantData;

/**
 * Owns the RESTAURANT table.
 */
public class RestaurantDBHandler extends CommonDBHandler<RestaurantData> {

	public RestaurantDBHandler(Context context) {
		super(context, "RESTAURANT", RestaurantData.class, "restoId", false);
	}

	/**
	 * Forgets when each restaurant was last fetched, so the next changes-sync fetches them all.
	 */
	public void resetLastModified() {
		getDatabase().execSQL("UPDATE " + tableName + " SET lastModified = 0");
	}
}
