package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.CouponData;

/**
 * Owns the COUPON table.
 */
public class CouponDBHandler extends CommonDBHandler<CouponData> {

	public CouponDBHandler(Context context) {
		super(context, "COUPON", CouponData.class, "couponId", false);
	}
}
