/*
 * Stores CAL_CAT_ASSOCIATION rows through CommonDBHandler: the rows of one category are read by
 * categoryId, and a restaurant's rows are replaced wholesale.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.CalCatAssociationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the CAL_CAT_ASSOCIATION table.
 */
public class CalCatAssociationDBHandler extends CommonDBHandler<CalCatAssociationData> {

	public CalCatAssociationDBHandler(Context context) {
		super(context, "CAL_CAT_ASSOCIATION", CalCatAssociationData.class, "associationId", false);
	}

	/**
	 * The time windows of one category; none means the category is always served.
	 */
	public ArrayList<CalCatAssociationData> getAssociationList(int categoryId) {
		// An empty list means the category has no windows, which the class treats as always
		// served.
		return getList("categoryId = ?", new String[] { String.valueOf(categoryId) }, "startTime");
	}

	public void replaceRestaurantRows(int restoId, List<CalCatAssociationData> list) {
		// The delete runs before the inserts, so restaurant rows missing from the list disappear;
		// an empty list just clears the restaurant.
		delete("restaurantId = ?", new String[] { String.valueOf(restoId) });
		for (CalCatAssociationData vo : list) {
			insert(vo);
		}
	}
}
