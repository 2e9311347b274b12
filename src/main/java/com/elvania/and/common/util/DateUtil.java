/*
 * Each call builds a new object, so callers own what they get and nothing is shared between calls.
 */
package com.elvania.and.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;

/**
 * Dates for the app; all in the device's default time zone.
 */
public class DateUtil {

	public static Date getCurrentTime(Context context) {
		return new Date();
	}

	public static Calendar getCalanderObject(Context context, Date date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// A null date leaves the Calendar at the current time.
		if (date != null) {
			cal.setTime(date);
		}
		return cal;
	}

	public static SimpleDateFormat getDateFormatter(Context context, String pattern) {
		// Locale.US keeps month and day names in English whatever the device language.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getDefault());
		return format;
	}
}
