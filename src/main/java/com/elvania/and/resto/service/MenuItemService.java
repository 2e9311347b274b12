package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.MenuItemDBHandler;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Menu items of the selected restaurant, and its closing deals.
 */
public class MenuItemService extends CommonService {

	public MenuItemService(Context context) {
		super(context);
	}

	/**
	 * Downloads the selected restaurant's items (categoryId 0) or those of one category and
	 * replaces the stored ones.
	 */
	public ArrayList<MenuItemData> getMenuItemList_sync(int categoryId) throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		postData.put("categoryId", String.valueOf(categoryId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "itemList");
		ArrayList<MenuItemData> list = response.getTable().toVOList(MenuItemData.class);
		new MenuItemDBHandler(context).replaceRows(restoId, categoryId, list);
		return list;
	}

	/**
	 * The stored item, or null. With closingDeal given, only an item with that closing-deal flag.
	 */
	public MenuItemData getMenuItemData_app(int menuId, String closingDeal) {
		MenuItemData item = new MenuItemDBHandler(context).getByKey(menuId);
		if (item != null && closingDeal != null && !closingDeal.equals(item.getClosingDeal())) {
			return null;
		}
		return item;
	}

	/**
	 * The selected restaurant's items (closing deals left out) of the categories of one type, "N"
	 * or "C", by category id, for the menu list.
	 */
	public HashMap<Integer, ArrayList<MenuItemData>> getMenuItemListMap_app(String categoryType) {
		HashMap<Integer, ArrayList<MenuItemData>> map = new HashMap<Integer, ArrayList<MenuItemData>>();
		String type = AndroidAppUtil.isBlank(categoryType) ? "N" : categoryType;
		for (MenuItemData item : new MenuItemDBHandler(context).getMenuItemList(RestoAppCache.getAppState(context).getSelectedRestoId(), type)) {
			ArrayList<MenuItemData> list = map.get(item.getCategoryId());
			if (list == null) {
				list = new ArrayList<MenuItemData>();
				map.put(item.getCategoryId(), list);
			}
			list.add(item);
		}
		return map;
	}

	/**
	 * The selected restaurant's closing-deal items as offers: isDealMenu() true, the coupon id and
	 * menuId are the item's menu id, the deal text is the item's deal description (or its name and
	 * price).
	 */
	public ArrayList<CouponData> getCouponListClosingDeals() {
		AppState appState = RestoAppCache.getAppState(context);
		ArrayList<CouponData> list = new ArrayList<CouponData>();
		for (MenuItemData item : new MenuItemDBHandler(context).getClosingDealList(appState.getSelectedRestoId())) {
			CouponData coupon = new CouponData();
			coupon.setCouponId(item.getMenuId());
			coupon.setMenuId(item.getMenuId());
			coupon.setRestoId(item.getRestaurantId());
			coupon.setRestaurantName(appState.getSelectedRestoName());
			coupon.setDealMenu(true);
			coupon.setCouponDesc(item.getShortDesc());
			coupon.setDealDescription(AppUtil.isBlank(item.getDealDescription())
					? item.getShortDesc() + " for " + AppUtil.formatWithCurrency(item.getPrice1(), appState.getCurrency())
					: item.getDealDescription());
			list.add(coupon);
		}
		return list;
	}
}
