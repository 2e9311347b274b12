package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.DelAddressData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Owns the DELIVERY_ADDRESS table: the person's own addresses and the restaurants' corporate
 * addresses (corporateAddress "Y").
 */
public class DeliveryAddressDBHandler extends CommonDBHandler<DelAddressData> {

	public DeliveryAddressDBHandler(Context context) {
		super(context, "DELIVERY_ADDRESS", DelAddressData.class, "appAddressId", true);
	}

	/**
	 * The address with the server id delAddressId, or null.
	 */
	public DelAddressData getAddressData(int delAddressId) {
		return getFirst("delAddressId = ?", new String[] { String.valueOf(delAddressId) });
	}

	/**
	 * The person's own addresses for the restaurant.
	 */
	public ArrayList<DelAddressData> getPersonAddressList(int restoId, int personId) {
		return getList("restaurantId = ? AND personId = ? AND IFNULL(corporateAddress, '') <> 'Y'",
				new String[] { String.valueOf(restoId), String.valueOf(personId) }, keyColumn);
	}

	/**
	 * The restaurant's corporate addresses by title, or only the one with delAddressId when > 0.
	 */
	public ArrayList<DelAddressData> getCorporateAddressList(int restoId, int delAddressId) {
		if (delAddressId > 0) {
			return getList("restaurantId = ? AND corporateAddress = 'Y' AND delAddressId = ?",
					new String[] { String.valueOf(restoId), String.valueOf(delAddressId) }, "title");
		}
		return getList("restaurantId = ? AND corporateAddress = 'Y'", new String[] { String.valueOf(restoId) }, "title");
	}

	/**
	 * Stores the address over its local row (same appAddressId, else same server id) or as a new
	 * row; appAddressId is written back.
	 */
	public void save(DelAddressData vo) {
		if (vo.getAppAddressId() <= 0 && vo.getDelAddressId() > 0) {
			DelAddressData old = getAddressData(vo.getDelAddressId());
			if (old != null) {
				vo.setAppAddressId(old.getAppAddressId());
			}
		}
		insert(vo);
	}

	/**
	 * Makes the restaurant's corporate addresses the given ones, keeping local ids of those already
	 * stored.
	 */
	public void replaceCorporateRows(int restoId, List<DelAddressData> list) {
		HashSet<Integer> ids = new HashSet<Integer>();
		for (DelAddressData vo : list) {
			save(vo);
			ids.add(vo.getDelAddressId());
		}
		for (DelAddressData old : getCorporateAddressList(restoId, 0)) {
			if (!ids.contains(old.getDelAddressId())) {
				delete(keyColumn + " = ?", new String[] { String.valueOf(old.getAppAddressId()) });
			}
		}
	}
}
