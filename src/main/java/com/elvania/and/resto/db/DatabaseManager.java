package com.elvania.and.resto.db;

import android.content.Context;

/**
 * Holds the app's one database helper; the first call opens the database.
 */
public class DatabaseManager {

	private static RestaurantAppDataBase instance;

	public static synchronized RestaurantAppDataBase getInstance(Context context) {
		if (instance == null || RestaurantAppDataBase.getDatabase() == null || !RestaurantAppDataBase.getDatabase().isOpen()) {
			instance = new RestaurantAppDataBase(context.getApplicationContext());
		}
		return instance;
	}
}
