package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.OrderDetailData;

import java.util.ArrayList;

/**
 * Owns the ORDER_DETAIL table.
 */
public class OrderDetailDBHandler extends CommonDBHandler<OrderDetailData> {

	public OrderDetailDBHandler(Context context) {
		super(context, "ORDER_DETAIL", OrderDetailData.class, "appOrderDetailId", true);
	}

	/**
	 * The items of an order in progress (orderId holds the app order id), optionally only those of
	 * one menu (menuId > 0) and only those with the given closed-deal flag (non-null).
	 */
	public ArrayList<OrderDetailData> getOrderDetailList(int appOrderId, int menuId, String closedDealMenu) {
		String where = "orderId = ?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(appOrderId));
		if (menuId > 0) {
			where += " AND menuId = ?";
			args.add(String.valueOf(menuId));
		}
		if (closedDealMenu != null) {
			where += " AND closedDealMenu = ?";
			args.add(closedDealMenu);
		}
		return getList(where, args.toArray(new String[args.size()]), keyColumn);
	}

	public int deleteOrderItems(int appOrderId) {
		return delete("orderId = ?", new String[] { String.valueOf(appOrderId) });
	}
}
