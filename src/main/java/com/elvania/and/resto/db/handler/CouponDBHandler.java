package com.elvania.and.resto.db.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.resto.vo.CouponData;

import java.util.List;

/**
 * Owns the COUPON table.
 */
public class CouponDBHandler extends CommonDBHandler<CouponData> {

	public CouponDBHandler(Context context) {
		super(context, "COUPON", CouponData.class, "couponId", false);
	}

	/**
	 * Replaces the coupons of one restaurant, and those usable at any restaurant, with a fresh list.
	 */
	public void replaceRestaurantCoupons(int restoId, List<CouponData> list) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			db.delete(tableName, "restoId = ? OR masterCouponLinkId > 0", new String[] { String.valueOf(restoId) });
			for (CouponData coupon : list) {
				db.insertWithOnConflict(tableName, null, toContentValues(coupon), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
