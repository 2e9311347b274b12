package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.OrderData;

import java.util.ArrayList;

/**
 * Owns the ORDER_DATA table.
 */
public class OrderDBHandler extends CommonDBHandler<OrderData> {

	public OrderDBHandler(Context context) {
		super(context, "ORDER_DATA", OrderData.class, "appOrderId", true);
	}

	/**
	 * The local copy of a placed order by its server id, or null.
	 */
	public OrderData getOrderByOrderId(int orderId) {
		return getFirst("orderId = ?", new String[] { String.valueOf(orderId) });
	}

	/**
	 * Placed orders (with a server id), newest first; only favourites when asked.
	 */
	public ArrayList<OrderData> getPlacedOrderList(boolean favouritesOnly) {
		String where = "orderId > 0";
		if (favouritesOnly) {
			where += " AND favouriteOrder = ?";
			return getList(where, new String[] { "Y" }, "orderDate DESC");
		}
		return getList(where, null, "orderDate DESC");
	}
}
