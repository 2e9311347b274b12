package com.elvania.and.resto.db.handler;

import android.content.ContentValues;
import android.content.Context;

import com.elvania.and.resto.vo.RestaurantDeploymentData;

/**
 * Owns the REST_DEPLOYMENT table.
 */
public class RestDeploymentDBHandler extends CommonDBHandler<RestaurantDeploymentData> {

	public RestDeploymentDBHandler(Context context) {
		super(context, "REST_DEPLOYMENT", RestaurantDeploymentData.class, "deploymentId", false);
	}

	/**
	 * The deployment of a restaurant, or null.
	 */
	public RestaurantDeploymentData getByRestaurantId(int restaurantId) {
		return getFirst("restaurantId = ?", new String[] { String.valueOf(restaurantId) });
	}

	public void updateLastVisited(int deploymentId, long lastVisited) {
		ContentValues values = new ContentValues();
		values.put("lastVisited", lastVisited);
		getDatabase().update(tableName, values, "deploymentId = ?", new String[] { String.valueOf(deploymentId) });
	}

	public void resetLastVisited() {
		getDatabase().execSQL("UPDATE " + tableName + " SET lastVisited = 0");
	}

	/**
	 * Forgets when each deployment was last fetched, so the next changes-sync fetches them all.
	 */
	public void resetLastModified() {
		getDatabase().execSQL("UPDATE " + tableName + " SET lastModified = 0");
	}
}
