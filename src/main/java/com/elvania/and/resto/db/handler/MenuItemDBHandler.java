package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.MenuItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the MENU_ITEM table.
 */
public class MenuItemDBHandler extends CommonDBHandler<MenuItemData> {

	public MenuItemDBHandler(Context context) {
		super(context, "MENU_ITEM", MenuItemData.class, "menuId", false);
	}

	/**
	 * The restaurant's items that are not closing deals, by category type of their category, in
	 * display order.
	 */
	public ArrayList<MenuItemData> getMenuItemList(int restoId, String categoryType) {
		return getList("restaurantId = ? AND IFNULL(closingDeal, '') <> 'Y' AND categoryId IN "
				+ "(SELECT categoryId FROM MENU_CATEGORY WHERE categoryType = ?)",
				new String[] { String.valueOf(restoId), categoryType }, "displayOrder, shortDesc");
	}

	/**
	 * The restaurant's closing-deal items.
	 */
	public ArrayList<MenuItemData> getClosingDealList(int restoId) {
		return getList("restaurantId = ? AND closingDeal = 'Y'", new String[] { String.valueOf(restoId) }, "displayOrder, shortDesc");
	}

	/**
	 * Replaces the restaurant's items, or only those of one category when categoryId > 0.
	 */
	public void replaceRows(int restoId, int categoryId, List<MenuItemData> list) {
		if (categoryId > 0) {
			delete("restaurantId = ? AND categoryId = ?", new String[] { String.valueOf(restoId), String.valueOf(categoryId) });
		} else {
			delete("restaurantId = ?", new String[] { String.valueOf(restoId) });
		}
		for (MenuItemData vo : list) {
			insert(vo);
		}
	}
}
