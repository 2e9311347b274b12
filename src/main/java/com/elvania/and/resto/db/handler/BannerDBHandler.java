package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.DatabaseUtils;

import com.elvania.and.resto.vo.BannerData;

import java.util.List;

/**
 * Owns the BANNER table: banners and notifications of each restaurant.
 */
public class BannerDBHandler extends CommonDBHandler<BannerData> {

	public BannerDBHandler(Context context) {
		super(context, "BANNER", BannerData.class, "bannerId", false);
	}

	/**
	 * Unread rows of the restaurant created up to nowMs.
	 */
	public int getUnreadCount(int restoId, long nowMs) {
		return (int) DatabaseUtils.queryNumEntries(getDatabase(), tableName,
				"restaurantId = ? AND createdTime <= ? AND IFNULL(readStatus, '') <> 'Y'",
				new String[] { String.valueOf(restoId), String.valueOf(nowMs) });
	}

	/**
	 * Replaces the restaurant's rows; a row already read here stays read.
	 */
	public void replaceRestaurantRows(int restoId, List<BannerData> list) {
		for (BannerData vo : list) {
			BannerData old = getByKey(vo.getBannerId());
			if (old != null && "Y".equals(old.getReadStatus())) {
				vo.setReadStatus("Y");
			}
		}
		delete("restaurantId = ?", new String[] { String.valueOf(restoId) });
		for (BannerData vo : list) {
			insert(vo);
		}
	}
}
