package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.MenuItemOptionDBHandler;
import com.elvania.and.resto.vo.MenuItemOptionData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Option groups of menu items (e.g. cooking, extra toppings).
 */
public class MenuItemOptionService extends CommonService {

	public MenuItemOptionService(Context context) {
		super(context);
	}

	/**
	 * Downloads the options of the selected restaurant's items (menuId 0) or of one item and
	 * replaces the stored ones.
	 */
	public ArrayList<MenuItemOptionData> getMenuItemOptionList_sync(int menuId) throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		postData.put("menuId", String.valueOf(menuId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "optionList");
		ArrayList<MenuItemOptionData> list = response.getTable().toVOList(MenuItemOptionData.class);
		new MenuItemOptionDBHandler(context).replaceRows(restoId, menuId, list);
		return list;
	}

	/**
	 * The stored option groups of an item, for choosing options when adding it to the order.
	 */
	public ArrayList<MenuItemOptionData> getMenuItemOptionList_app(int menuId) {
		return new MenuItemOptionDBHandler(context).getOptionList(menuId);
	}
}
