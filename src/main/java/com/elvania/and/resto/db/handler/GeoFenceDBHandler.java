package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the GEO_FENCE table: an area around a restaurant, by centre and radius in metres.
 */
public class GeoFenceDBHandler {

	protected Context context;

	public GeoFenceDBHandler(Context context) {
		this.context = context;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS GEO_FENCE (geoFenceId INTEGER PRIMARY KEY, restaurantId INTEGER, lat REAL, lng REAL, radius REAL)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS GEO_FENCE");
		onCreate(db);
	}
}
