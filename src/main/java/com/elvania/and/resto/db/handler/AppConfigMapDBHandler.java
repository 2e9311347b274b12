package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.resto.vo.AppConfigMapData;

import java.util.List;

/**
 * Owns the APP_CONFIG_MAP table.
 */
public class AppConfigMapDBHandler extends CommonDBHandler<AppConfigMapData> {

	public AppConfigMapDBHandler(Context context) {
		super(context, "APP_CONFIG_MAP", AppConfigMapData.class, "configMapId", false);
	}

	/**
	 * The value of a key for the organization and facility, and for the restaurant when restoId is
	 * positive; null when none is stored.
	 */
	public String getConfigValue(int organizationId, int facilityId, int restoId, String key) {
		String where = "configKey = ? AND organizationId = ? AND facilityId = ?";
		String[] args = new String[] { key, String.valueOf(organizationId), String.valueOf(facilityId) };
		if (restoId > 0) {
			where += " AND restaurantId = ?";
			args = new String[] { key, String.valueOf(organizationId), String.valueOf(facilityId), String.valueOf(restoId) };
		}
		AppConfigMapData data = getFirst(where, args);
		return data == null ? null : data.getConfigValue();
	}

	/**
	 * Replaces the stored rows of one restaurant with the given ones.
	 */
	public void replaceRestaurantConfig(int restaurantId, List<AppConfigMapData> list) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			delete("restaurantId = ?", new String[] { String.valueOf(restaurantId) });
			for (AppConfigMapData data : list) {
				insert(data);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
