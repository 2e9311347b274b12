package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.MenuCategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the MENU_CATEGORY table.
 */
public class MenuCategoryDBHandler extends CommonDBHandler<MenuCategoryData> {

	public MenuCategoryDBHandler(Context context) {
		super(context, "MENU_CATEGORY", MenuCategoryData.class, "categoryId", false);
	}

	/**
	 * The restaurant's categories of one type ("N" normal, "C" catering) in display order.
	 */
	public ArrayList<MenuCategoryData> getCategoryList(int restoId, String categoryType) {
		return getList("restaurantId = ? AND categoryType = ?", new String[] { String.valueOf(restoId), categoryType },
				"displayOrder, shortDesc");
	}

	/**
	 * Replaces the restaurant's categories with the given ones.
	 */
	public void replaceRestaurantRows(int restoId, List<MenuCategoryData> list) {
		delete("restaurantId = ?", new String[] { String.valueOf(restoId) });
		for (MenuCategoryData vo : list) {
			insert(vo);
		}
	}
}
