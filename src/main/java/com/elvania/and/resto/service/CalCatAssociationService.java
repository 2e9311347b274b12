package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.CalCatAssociationDBHandler;
import com.elvania.and.resto.vo.CalCatAssociationData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.ResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * When menu categories are served: a category with association rows is served only within one
 * of their time windows (dayOfWeek 0 every day, else 1 Sunday to 7 Saturday; deliveryType D/T/H
 * or blank for all). A category without rows is always served.
 */
public class CalCatAssociationService extends CommonService {

	public CalCatAssociationService(Context context) {
		super(context);
	}

	/**
	 * Downloads the selected restaurant's category time windows and replaces the stored ones.
	 */
	public ArrayList<CalCatAssociationData> getCatCalAssociationList_sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "calCatList");
		ArrayList<CalCatAssociationData> list = response.getTable().toVOList(CalCatAssociationData.class);
		new CalCatAssociationDBHandler(context).replaceRestaurantRows(restoId, list);
		return list;
	}

	/**
	 * E.g. "Available 07:00 AM - 11:00 AM"; blank for a category served at all times.
	 */
	public String getMenuAvailableTime(int catId) {
		SimpleDateFormat format = DateUtil.getDateFormatter(context, "hh:mm a");
		LinkedHashSet<String> windows = new LinkedHashSet<String>();
		for (CalCatAssociationData association : new CalCatAssociationDBHandler(context).getAssociationList(catId)) {
			windows.add(format.format(association.getStartTime()) + " - " + format.format(association.getEndTime()));
		}
		if (windows.isEmpty()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (String window : windows) {
			text.append(text.length() > 0 ? ", " : "").append(window);
		}
		return "Available " + text;
	}

	/**
	 * "" when every item of the order (category id -> its items) is served at the time for the
	 * delivery type, or when no time is chosen yet; otherwise a message naming the items that are
	 * not.
	 */
	public String validateOrder4CalCatAssociation(Date date, HashMap<Integer, ArrayList<OrderDetailData>> orderDetailMap, String delType) {
		if (date == null || date.getTime() <= 0 || orderDetailMap == null) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		for (Map.Entry<Integer, ArrayList<OrderDetailData>> entry : orderDetailMap.entrySet()) {
			if (CATCALASSOCIATION_Valid.equals(validateCategory4CalCatAssociation(date, entry.getKey(), delType))) {
				continue;
			}
			for (OrderDetailData detail : entry.getValue()) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(detail.getItemName());
			}
		}
		return names.length() == 0 ? "" : "These items are not served at the selected time: " + names + ".";
	}

	/**
	 * "V" when the category is served at the time for the delivery type, "I" when not at that
	 * time, or the name of the delivery type it is served for at that time (e.g. "Carry Out").
	 */
	public String validateCategory4CalCatAssociation(Date date, int catId, String delType) {
		if (date == null || date.getTime() <= 0) {
			return CATCALASSOCIATION_Valid;
		}
		ArrayList<CalCatAssociationData> list = new CalCatAssociationDBHandler(context).getAssociationList(catId);
		if (list.isEmpty()) {
			return CATCALASSOCIATION_Valid;
		}
		Calendar cal = DateUtil.getCalanderObject(context, date);
		int minute = minuteOfDay(cal.getTime());
		String otherType = null;
		for (CalCatAssociationData association : list) {
			int start = minuteOfDay(association.getStartTime());
			int end = minuteOfDay(association.getEndTime());
			boolean day = association.getDayOfWeek() == 0 || association.getDayOfWeek() == cal.get(Calendar.DAY_OF_WEEK);
			boolean time = start < end ? (minute >= start && minute < end) : (minute >= start || minute < end);
			if (!day || !time) {
				continue;
			}
			if (AndroidAppUtil.isBlank(association.getDeliveryType()) || AndroidAppUtil.isBlank(delType)
					|| association.getDeliveryType().equalsIgnoreCase(delType)) {
				return CATCALASSOCIATION_Valid;
			}
			if (otherType == null) {
				otherType = association.getDeliveryType();
			}
		}
		if (otherType == null) {
			return CATCALASSOCIATION_InvalidTime;
		}
		return "D".equalsIgnoreCase(otherType) ? "Dine In" : "T".equalsIgnoreCase(otherType) ? "Carry Out" : "Delivery";
	}

	private int minuteOfDay(Date time) {
		Calendar cal = DateUtil.getCalanderObject(context, time);
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}
}
