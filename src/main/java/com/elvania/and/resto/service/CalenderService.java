package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.and.ui.RestaurantHoursActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.CalenderDBHandler;
import com.elvania.and.resto.db.handler.MenuItemDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.vo.CalenderData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The restaurant's calendar: weekly opening periods per delivery option (calenderType "W",
 * dayOfWeek 1 Sunday to 7 Saturday or 0 every day, deliveryOption D/T/H or blank for all),
 * holidays by date ("H", calDate) and weekly closed days ("C"). Period times count only by their
 * hour and minute.
 */
public class CalenderService extends CommonService {

	private static final String MSG_Closed = "The restaurant is closed on this day.";

	public CalenderService(Context context) {
		super(context);
	}

	/**
	 * Downloads the restaurant's calendar (only one type when calenderType is not blank) and,
	 * unless fetchOnly, replaces the stored one.
	 */
	public ArrayList<CalenderData> getCalenderList_sync(int restoId, String calenderType, boolean fetchOnly) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		postData.put("calenderType", calenderType == null ? "" : calenderType);
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "calendarList");
		ArrayList<CalenderData> list = response.getTable().toVOList(CalenderData.class);
		if (!fetchOnly) {
			new CalenderDBHandler(context).replaceRows(restoId, calenderType, list);
		}
		return list;
	}

	/**
	 * Another restaurant's calendar (its deployment's facility and organization), fetched without
	 * storing it: the selected restaurant's stored calendar stays.
	 */
	public ArrayList<CalenderData> getCalenderList4Restaurant_sync(int restoId, int facilityId, int orgId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		postData.put("facilityId", String.valueOf(facilityId));
		postData.put("organizationId", String.valueOf(orgId));
		postData.put("calenderType", "");
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "calendarList");
		return response.getTable().toVOList(CalenderData.class);
	}

	/**
	 * Opens the opening hours: of the selected restaurant (restId 0) from the stored calendar, or,
	 * with fromRestSelection, of a directory restaurant fetched from the server. tag is its name.
	 */
	public void navigateToRestaurantHrsActivity(int restId, int facId, int orgId, boolean fromRestSelection, String tag) {
		Intent intent = new Intent(context, RestaurantHoursActivity.class);
		intent.putExtra("restaurantId", restId);
		intent.putExtra("facilityId", facId);
		intent.putExtra("organizationId", orgId);
		intent.putExtra("fromRestSelection", fromRestSelection);
		intent.putExtra("tag", tag);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * null when the selected restaurant is open on the date for the selected delivery option;
	 * otherwise why it is not (holiday, closed day, no opening period).
	 */
	public String isHolidayOrClosedDay(Date date) {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Calendar cal = DateUtil.getCalanderObject(context, date == null ? DateUtil.getCurrentTime(context) : date);
		String closed = getClosedMessage(restoId, cal);
		if (closed != null) {
			return closed;
		}
		if (getPeriods(restoId, cal, RestoAppCache.getAppState(context).getSelectedDeliveryOption()).isEmpty()) {
			return MSG_Closed;
		}
		return null;
	}

	/**
	 * The opening periods of the date for the delivery option, by start time. A day without any
	 * gives one period from midnight to midnight, which yields no time slot from now on.
	 */
	public ArrayList<CalenderData> getRestaurenStartAndEndTime(Date date, String delOpt) {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Calendar cal = DateUtil.getCalanderObject(context, date == null ? DateUtil.getCurrentTime(context) : date);
		ArrayList<CalenderData> periods = getClosedMessage(restoId, cal) == null ? getPeriods(restoId, cal, delOpt) : new ArrayList<CalenderData>();
		if (periods.isEmpty()) {
			Calendar midnight = DateUtil.getCalanderObject(context, cal.getTime());
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			CalenderData none = new CalenderData();
			none.setRestaurantId(restoId);
			none.setDeliveryOption(delOpt);
			none.setStartTime(midnight.getTime());
			none.setEndTime(midnight.getTime());
			none.setFirstOrderTime(new Date(0));
			none.setOrderEndTime(new Date(0));
			periods.add(none);
		}
		return periods;
	}

	/**
	 * Blank when every item of the order can be prepared by the selected time. Otherwise names
	 * the items whose preparation time (days and minutes from now) ends after it, with the
	 * earliest time that fits, or a later date when that is after the day's last slot.
	 */
	public String validateOrderTime4PrepTime(long selectedMs, OrderData orderData, long lastSlotMs) {
		if (orderData == null) {
			return "";
		}
		long now = DateUtil.getCurrentTime(context).getTime();
		long readyMs = 0;
		StringBuilder names = new StringBuilder();
		MenuItemDBHandler itemHandler = new MenuItemDBHandler(context);
		for (OrderDetailData detail : new OrderDetailDBHandler(context).getOrderDetailList(orderData.getAppOrderId(), 0, null)) {
			MenuItemData item = itemHandler.getByKey(detail.getMenuId());
			if (item == null) {
				continue;
			}
			long prepMs = (item.getPreparationTimeInDay() * 24L * 60 + item.getPreparationTimeInMin()) * 60000L;
			if (prepMs > 0 && now + prepMs > selectedMs) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(item.getShortDesc()).append(" (")
						.append(AndroidAppUtil.getMenuPreparationTimeString(item.getPreparationTimeInDay(), item.getPreparationTimeInMin())).append(")");
				readyMs = Math.max(readyMs, now + prepMs);
			}
		}
		if (names.length() == 0) {
			return "";
		}
		String msg = "Not enough preparation time for " + names + ". ";
		if (readyMs > lastSlotMs) {
			return msg + "Please select a later date.";
		}
		return msg + "Please select a time after " + DateUtil.getDateFormatter(context, "hh:mm a").format(new Date(readyMs)) + ".";
	}

	private String getClosedMessage(int restoId, Calendar cal) {
		CalenderDBHandler handler = new CalenderDBHandler(context);
		for (CalenderData holiday : handler.getCalenderList(restoId, "H")) {
			Calendar day = DateUtil.getCalanderObject(context, holiday.getCalDate());
			if (day.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
				return AndroidAppUtil.isBlank(holiday.getDescription()) ? MSG_Closed : holiday.getDescription();
			}
		}
		for (CalenderData closedDay : handler.getCalenderList(restoId, "C")) {
			if (closedDay.getDayOfWeek() == 0 || closedDay.getDayOfWeek() == cal.get(Calendar.DAY_OF_WEEK)) {
				return AndroidAppUtil.isBlank(closedDay.getDescription()) ? MSG_Closed : closedDay.getDescription();
			}
		}
		return null;
	}

	private ArrayList<CalenderData> getPeriods(int restoId, Calendar cal, String delOpt) {
		ArrayList<CalenderData> periods = new ArrayList<CalenderData>();
		for (CalenderData period : new CalenderDBHandler(context).getCalenderList(restoId, "W")) {
			boolean day = period.getDayOfWeek() == 0 || period.getDayOfWeek() == cal.get(Calendar.DAY_OF_WEEK);
			boolean option = AndroidAppUtil.isBlank(delOpt) || AndroidAppUtil.isBlank(period.getDeliveryOption())
					|| delOpt.equalsIgnoreCase(period.getDeliveryOption());
			if (day && option) {
				periods.add(period);
			}
		}
		return periods;
	}
}
