package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the APP_LIFE_CYCLE table: when the app was first installed and last opened.
 */
public class AppLifeCycleDBHandler {

	protected Context context;

	public AppLifeCycleDBHandler(Context context) {
		this.context = context;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS APP_LIFE_CYCLE (installTime INTEGER, lastOpenTime INTEGER)");
	}
}
