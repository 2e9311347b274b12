package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.db.handler.OrderDetailOptionDBHandler;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The options chosen for the items of an order.
 */
public class OrderDetailOptionService extends CommonService {

	public OrderDetailOptionService(Context context) {
		super(context);
	}

	/**
	 * "desc~price" for an item's options: their names (with each priced option's price) joined by
	 * ", ", and the options' price times the quantity; "" when the item has no options.
	 */
	public String getOrderDetailOptionDescString(int appOrderDetailId, String currency, float quantity) {
		ArrayList<OrderDetailOptionData> options = new OrderDetailOptionDBHandler(context).getOptionList(appOrderDetailId);
		if (options.isEmpty()) {
			return "";
		}
		StringBuilder desc = new StringBuilder();
		float price = 0;
		for (OrderDetailOptionData option : options) {
			if (desc.length() > 0) {
				desc.append(", ");
			}
			desc.append(option.getMenuOption());
			if (option.getPrice() > 0) {
				desc.append(" (+").append(AppUtil.formatWithCurrency(option.getPrice(), currency)).append(")");
			}
			price += option.getPrice();
		}
		return desc + "~" + AppUtil.formatNumber(price * quantity);
	}

	/**
	 * An item's options by menuOptionId, as the option list takes them to show an item for editing.
	 */
	public HashMap<Integer, ArrayList<OrderDetailOptionData>> getOrderDetailOptionMap(int appOrderDetailId) {
		HashMap<Integer, ArrayList<OrderDetailOptionData>> map = new HashMap<Integer, ArrayList<OrderDetailOptionData>>();
		for (OrderDetailOptionData option : new OrderDetailOptionDBHandler(context).getOptionList(appOrderDetailId)) {
			ArrayList<OrderDetailOptionData> list = map.get(option.getMenuOptionId());
			if (list == null) {
				list = new ArrayList<OrderDetailOptionData>();
				map.put(option.getMenuOptionId(), list);
			}
			list.add(option);
		}
		return map;
	}

	/**
	 * Replaces an item's options with the given ones (null = none).
	 */
	public void saveOrderDetailOptions(int appOrderDetailId, HashMap<Integer, ArrayList<OrderDetailOptionData>> options) {
		OrderDetailOptionDBHandler handler = new OrderDetailOptionDBHandler(context);
		handler.deleteOptions(appOrderDetailId);
		if (options == null) {
			return;
		}
		for (ArrayList<OrderDetailOptionData> list : options.values()) {
			for (OrderDetailOptionData option : list) {
				OrderDetailOptionData copy = new OrderDetailOptionData();
				copy.setAppOrderDetailId(appOrderDetailId);
				copy.setMenuOptionId(option.getMenuOptionId());
				copy.setMenuOption(option.getMenuOption());
				copy.setPrice(option.getPrice());
				handler.insert(copy);
			}
		}
	}
}
