package com.elvania.and.resto.vo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a server reply or of a local table: column name to text value. Column names are the
 * field names of the value objects, so a row fills a VO field by field.
 */
public class RowVO {

	private Map<String, String> cols = new LinkedHashMap<String, String>();

	public void addColVal(String name, String value) {
		cols.put(name, value == null ? "" : value);
	}

	/**
	 * The column's value, or "" when the row has no such column.
	 */
	public String getColVal(String name) {
		String value = cols.get(name);
		return value == null ? "" : value;
	}

	public boolean hasCol(String name) {
		return cols.containsKey(name);
	}

	public Map<String, String> getCols() {
		return cols;
	}

	/**
	 * Sets each field of vo whose name is a column of this row.
	 */
	public <T> T fill(T vo) {
		for (Field field : getFields(vo.getClass())) {
			if (cols.containsKey(field.getName())) {
				setFieldValue(vo, field, cols.get(field.getName()));
			}
		}
		return vo;
	}

	public <T> T toVO(Class<T> cls) {
		try {
			return fill(cls.newInstance());
		} catch (Exception e) {
			throw new IllegalArgumentException(cls.getName(), e);
		}
	}

	/**
	 * A row holding every field of vo.
	 */
	public static RowVO fromVO(Object vo) {
		RowVO row = new RowVO();
		for (Field field : getFields(vo.getClass())) {
			row.addColVal(field.getName(), getFieldValue(vo, field));
		}
		return row;
	}

	/**
	 * The instance fields of a value object, in declaration order.
	 */
	public static ArrayList<Field> getFields(Class<?> cls) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || field.isSynthetic()) {
				continue;
			}
			Class<?> type = field.getType();
			if (type.isPrimitive() || type == String.class || type == Date.class) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Dates travel as milliseconds; numbers and booleans as their text.
	 */
	public static String getFieldValue(Object vo, Field field) {
		try {
			Object value = field.get(vo);
			if (value == null) {
				return "";
			}
			if (value instanceof Date) {
				return String.valueOf(((Date) value).getTime());
			}
			return String.valueOf(value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setFieldValue(Object vo, Field field, String value) {
		Class<?> type = field.getType();
		String text = value == null ? "" : value.trim();
		try {
			if (type == String.class) {
				field.set(vo, value);
			} else if (type == int.class) {
				field.setInt(vo, (int) toDouble(text));
			} else if (type == long.class) {
				field.setLong(vo, toLong(text));
			} else if (type == float.class) {
				field.setFloat(vo, (float) toDouble(text));
			} else if (type == double.class) {
				field.setDouble(vo, toDouble(text));
			} else if (type == boolean.class) {
				field.setBoolean(vo, "true".equalsIgnoreCase(text) || "Y".equals(text) || "1".equals(text));
			} else if (type == Date.class) {
				field.set(vo, new Date(toLong(text)));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double toDouble(String text) {
		try {
			return text.length() == 0 ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long toLong(String text) {
		try {
			return text.length() == 0 ? 0 : Long.parseLong(text);
		} catch (NumberFormatException e) {
			return (long) toDouble(text);
		}
	}
}
