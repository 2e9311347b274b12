package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.CalenderData;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the CALENDER table.
 */
public class CalenderDBHandler extends CommonDBHandler<CalenderData> {

	public CalenderDBHandler(Context context) {
		super(context, "CALENDER", CalenderData.class, "calenderId", false);
	}

	/**
	 * The restaurant's entries of one type ("W" weekly period, "H" holiday, "C" closed day).
	 */
	public ArrayList<CalenderData> getCalenderList(int restoId, String calenderType) {
		return getList("restaurantId = ? AND calenderType = ?", new String[] { String.valueOf(restoId), calenderType }, "startTime");
	}

	/**
	 * Replaces the restaurant's entries, or only those of one type when calenderType is not blank.
	 */
	public void replaceRows(int restoId, String calenderType, List<CalenderData> list) {
		String type = calenderType == null ? "" : calenderType;
		delete("restaurantId = ? AND (? = '' OR calenderType = ?)", new String[] { String.valueOf(restoId), type, type });
		for (CalenderData vo : list) {
			insert(vo);
		}
	}
}
