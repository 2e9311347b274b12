package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.OrderDetailOptionData;

import java.util.ArrayList;

/**
 * Owns the ORDER_DETAIL_OPTION table.
 */
public class OrderDetailOptionDBHandler extends CommonDBHandler<OrderDetailOptionData> {

	public OrderDetailOptionDBHandler(Context context) {
		super(context, "ORDER_DETAIL_OPTION", OrderDetailOptionData.class, "appOrderDetailOptionId", true);
	}

	/**
	 * The options chosen for one order item, in the order they were added.
	 */
	public ArrayList<OrderDetailOptionData> getOptionList(int appOrderDetailId) {
		return getList("appOrderDetailId = ?", new String[] { String.valueOf(appOrderDetailId) }, keyColumn);
	}

	public int deleteOptions(int appOrderDetailId) {
		return delete("appOrderDetailId = ?", new String[] { String.valueOf(appOrderDetailId) });
	}
}
