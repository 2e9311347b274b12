/*
 * Maps one value-object class to one SQLite table by reflection: onCreate makes a column for each
 * field from RowVO.getFields, toContentValues turns an object into a row, and getList turns rows
 * back into objects through RowVO. Every read and write gets the shared database through
 * getDatabase, which asks DatabaseManager to open it when RestaurantAppDataBase has none or a
 * closed one. insert and replaceAll use conflict-replace, so a row whose key already exists
 * overwrites the stored one. Subclasses add filtered queries and scoped replacements on top of
 * these methods.
 */
package com.elvania.and.resto.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.db.DatabaseManager;
import com.elvania.and.resto.db.RestaurantAppDataBase;
import com.elvania.and.resto.vo.RowVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A handler owns one table whose columns are the fields of its value object. onCreate creates the
 * table and onUpgrade drops and recreates it. The key column, when given, is the row's local id:
 * an autoincremented integer when autoKey is set.
 */
public abstract class CommonDBHandler<T> implements AndroidAppConstants {

	protected Context context;
	protected String tableName;
	protected Class<T> voClass;
	protected String keyColumn;
	protected boolean autoKey;

	public CommonDBHandler(Context context, String tableName, Class<T> voClass, String keyColumn, boolean autoKey) {
		this.context = context;
		this.tableName = tableName;
		this.voClass = voClass;
		this.keyColumn = keyColumn;
		this.autoKey = autoKey;
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		boolean first = true;
		for (Field field : RowVO.getFields(voClass)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(field.getName()).append(" ").append(columnType(field.getType()));
			// Only the field named by keyColumn becomes the primary key, so a handler built with a
			// null keyColumn gets a table with no primary key.
			if (field.getName().equals(keyColumn)) {
				sql.append(autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row of the table is lost, whatever the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	/**
	 * Anything that is not float, double or String maps to INTEGER, including int, long, boolean
	 * and Date; toContentValues stores a Date as its epoch milliseconds.
	 */
	private static String columnType(Class<?> type) {
		if (type == float.class || type == double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	protected SQLiteDatabase getDatabase() {
		SQLiteDatabase db = RestaurantAppDataBase.getDatabase();
		if (db == null || !db.isOpen()) {
			DatabaseManager.getInstance(context);
			db = RestaurantAppDataBase.getDatabase();
		}
		return db;
	}

	protected ContentValues toContentValues(T vo) {
		ContentValues values = new ContentValues();
		for (Field field : RowVO.getFields(voClass)) {
			// An autoincremented key of 0 or less is left out, so SQLite picks the next id; for
			// example, appOrderId 0 inserts a new row as id 7, and insert writes 7 back.
			if (autoKey && field.getName().equals(keyColumn) && keyValue(vo) <= 0) {
				continue;
			}
			try {
				Object value = field.get(vo);
				if (value instanceof Date) {
					values.put(field.getName(), ((Date) value).getTime());
				} else if (value != null) {
					// Non-date values are put as text, and SQLite's column affinity turns numeric
					// text into INTEGER or REAL.
					values.put(field.getName(), String.valueOf(value));
				} else {
					values.putNull(field.getName());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	private long keyValue(T vo) {
		// The key text is parsed as a double and then cut to a long, so "12" and "12.0" both give
		// 12; with no key column the result is 0.
		return keyColumn == null ? 0 : (long) Double.parseDouble(RowVO.getFieldValue(vo, keyField()));
	}

	private Field keyField() {
		for (Field field : RowVO.getFields(voClass)) {
			if (field.getName().equals(keyColumn)) {
				return field;
			}
		}
		throw new IllegalStateException(tableName + " has no column " + keyColumn);
	}

	/**
	 * Inserts vo, or replaces the row with the same key. An autoincremented key is written back
	 * into vo.
	 */
	public long insert(T vo) {
		long id = getDatabase().insertWithOnConflict(tableName, null, toContentValues(vo), SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 on failure, and the id is then not written back.
		if (autoKey && id > 0) {
			RowVO.setFieldValue(vo, keyField(), String.valueOf(id));
		}
		return id;
	}

	public int update(T vo) {
		return getDatabase().update(tableName, toContentValues(vo), keyColumn + " = ?",
				new String[] { RowVO.getFieldValue(vo, keyField()) });
	}

	public ArrayList<T> getList(String where, String[] args, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase().query(tableName, null, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				RowVO row = new RowVO();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as text, and RowVO.toVO then builds the typed value
					// object.
					row.addColVal(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row.toVO(voClass));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public ArrayList<T> getAll() {
		// When keyColumn is null the order is null too, so the rows come in whatever order SQLite
		// returns them.
		return getList(null, null, keyColumn);
	}

	/**
	 * The first matching row, or null.
	 */
	public T getFirst(String where, String[] args) {
		// All matching rows are loaded, and only the first one by key is kept.
		ArrayList<T> list = getList(where, args, keyColumn);
		return list.isEmpty() ? null : list.get(0);
	}

	public T getByKey(int key) {
		return getFirst(keyColumn + " = ?", new String[] { String.valueOf(key) });
	}

	public int delete(String where, String[] args) {
		return getDatabase().delete(tableName, where, args);
	}

	/**
	 * Replaces the whole table with the given rows, as a sync from the server does.
	 */
	public void replaceAll(List<T> list) {
		SQLiteDatabase db = getDatabase();
		// The delete and the inserts commit together. If an insert throws, endTransaction runs
		// without setTransactionSuccessful, so the old rows stay. Unlike insert, autoincremented
		// ids are not written back here.
		db.beginTransaction();
		try {
			db.delete(tableName, null, null);
			for (T vo : list) {
				db.insertWithOnConflict(tableName, null, toContentValues(vo), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
