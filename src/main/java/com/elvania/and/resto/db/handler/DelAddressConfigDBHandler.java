/*
 * Holds each restaurant's delivery-area rows. getConfigList returns one restaurant's rows ordered
 * by distanceFrom and then zipCode.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.DelAddressConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the DEL_ADDRESS_CONFIG table.
 */
public class DelAddressConfigDBHandler extends CommonDBHandler<DelAddressConfigData> {

	public DelAddressConfigDBHandler(Context context) {
		super(context, "DEL_ADDRESS_CONFIG", DelAddressConfigData.class, "configId", false);
	}

	public ArrayList<DelAddressConfigData> getConfigList(int restoId) {
		return getList("restaurantId = ?", new String[] { String.valueOf(restoId) }, "distanceFrom, zipCode");
	}

	public void replaceRestaurantRows(int restoId, List<DelAddressConfigData> list) {
		// The delete and each following insert run outside a transaction, so each one commits on
		// its own; an insert replaces any row with the same configId.
		delete("restaurantId = ?", new String[] { String.valueOf(restoId) });
		for (DelAddressConfigData vo : list) {
			insert(vo);
		}
	}
}
