package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.MenuCategoryDBHandler;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Menu categories of the selected restaurant.
 */
public class MenuCategoryService extends CommonService {

	public MenuCategoryService(Context context) {
		super(context);
	}

	/**
	 * Downloads the selected restaurant's categories and replaces the stored ones.
	 */
	public ArrayList<MenuCategoryData> getMenuCategoryList_sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "categoryList");
		ArrayList<MenuCategoryData> list = response.getTable().toVOList(MenuCategoryData.class);
		new MenuCategoryDBHandler(context).replaceRestaurantRows(restoId, list);
		return list;
	}

	/**
	 * The selected restaurant's stored categories of a type, "N" normal (also for blank) or "C"
	 * catering, in display order.
	 */
	public ArrayList<MenuCategoryData> getMenuCategoryList_app(String categoryType) {
		String type = AndroidAppUtil.isBlank(categoryType) ? "N" : categoryType;
		return new MenuCategoryDBHandler(context).getCategoryList(RestoAppCache.getAppState(context).getSelectedRestoId(), type);
	}
}
