package com.elvania.common.util;

import java.nio.charset.Charset;
import java.util.Locale;

import android.util.Base64;

/**
 * Plain string and number helpers used across the app.
 */
public class AppUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Encodes a login field for the server: Base64 (no line wrap) of its UTF-8 bytes, which the
	 * server decodes. null gives "".
	 */
	public static String encrypt(String value) {
		if (value == null) {
			return "";
		}
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * Blank, or the text "null" (any case), which the server sends for missing values.
	 */
	public static boolean isBlankCheckNullStr(String value) {
		return isBlank(value) || "null".equalsIgnoreCase(value.trim());
	}

	/**
	 * Two decimals, e.g. 12.5 gives "12.50".
	 */
	public static String formatNumber(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Whole quantities without decimals ("2"), others with at most two ("1.5").
	 */
	public static String formatQuantity(float quantity) {
		if (quantity == (long) quantity) {
			return String.valueOf((long) quantity);
		}
		String formatted = formatNumber(quantity);
		while (formatted.endsWith("0")) {
			formatted = formatted.substring(0, formatted.length() - 1);
		}
		if (formatted.endsWith(".")) {
			formatted = formatted.substring(0, formatted.length() - 1);
		}
		return formatted;
	}

	public static String formatWithCurrency(float value, String currency) {
		return (currency == null ? "" : currency) + formatNumber(value);
	}

	public static int parseInt(String value) {
		if (isBlank(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float parseFloat(String value) {
		if (isBlank(value)) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public static double parseDouble(String value) {
		if (isBlank(value)) {
			return 0d;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	/**
	 * The value at index, or "" when the array is null or too short.
	 */
	public static String getValAtIndex(String[] values, int index) {
		if (values == null || index < 0 || index >= values.length || values[index] == null) {
			return "";
		}
		return values[index];
	}

	public static int getIntValAtIndex(String[] values, int index) {
		return parseInt(getValAtIndex(values, index));
	}

	public static float getFloatValAtIndex(String[] values, int index) {
		return parseFloat(getValAtIndex(values, index));
	}

	/**
	 * The code a customer shares with friends: "R" + restaurant id + "P" + person id, both in
	 * base 36, upper case (e.g. restaurant 12, person 1000 gives "RCPRS").
	 */
	public static String getReferralCode(int restoId, int personId) {
		return ("R" + Integer.toString(restoId, 36) + "P" + Integer.toString(personId, 36)).toUpperCase(Locale.US);
	}
}
