package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.BannerDBHandler;
import com.elvania.and.resto.vo.BannerData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Banners and notifications of a restaurant (notificationType NB banner, NC coupon, NO order
 * status, NSP scheduled coupon).
 */
public class BannerService extends CommonService {

	public BannerService(Context context) {
		super(context);
	}

	/**
	 * Downloads the selected restaurant's banners and notifications (order-status ones only for
	 * the logged-in person) and replaces the stored ones; rows read here stay read.
	 */
	public ArrayList<BannerData> getBannerList_Sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "bannerList");
		ArrayList<BannerData> list = response.getTable().toVOList(BannerData.class);
		new BannerDBHandler(context).replaceRestaurantRows(restoId, list);
		return list;
	}

	/**
	 * How many of the restaurant's notifications created up to nowMs are unread.
	 */
	public int getNewNotifCount(int restoId, long nowMs) {
		return new BannerDBHandler(context).getUnreadCount(restoId, nowMs);
	}
}
