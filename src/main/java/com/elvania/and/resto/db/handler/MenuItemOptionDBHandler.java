package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.MenuItemOptionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the MENU_ITEM_OPTION table.
 */
public class MenuItemOptionDBHandler extends CommonDBHandler<MenuItemOptionData> {

	public MenuItemOptionDBHandler(Context context) {
		super(context, "MENU_ITEM_OPTION", MenuItemOptionData.class, "menuOptionId", false);
	}

	public ArrayList<MenuItemOptionData> getOptionList(int menuId) {
		return getList("menuId = ?", new String[] { String.valueOf(menuId) }, keyColumn);
	}

	/**
	 * Replaces the options of one item (menuId > 0), or else those of the restaurant's items along
	 * with options whose item is gone.
	 */
	public void replaceRows(int restoId, int menuId, List<MenuItemOptionData> list) {
		if (menuId > 0) {
			delete("menuId = ?", new String[] { String.valueOf(menuId) });
		} else {
			delete("menuId IN (SELECT menuId FROM MENU_ITEM WHERE restaurantId = ?) OR menuId NOT IN (SELECT menuId FROM MENU_ITEM)",
					new String[] { String.valueOf(restoId) });
		}
		for (MenuItemOptionData vo : list) {
			insert(vo);
		}
	}
}
