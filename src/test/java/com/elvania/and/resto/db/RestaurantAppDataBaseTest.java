/*
 * Robolectric tests checking that the app's SQLite helper leaves a usable schema in three cases: a
 * fresh install, a database created earlier by another helper with every table in an old
 * one-column layout plus a row, and one where only APP_STATE exists. Each case ends in
 * assertUsable, which checks that every name in TABLES is in sqlite_master and that an order and a
 * restaurant can be written and read back.
 */
package com.elvania.and.resto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RestaurantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RestaurantAppDataBaseTest {

	private static final String[] TABLES = { "APP_STATE", "APP_LIFE_CYCLE", "APP_CONFIG", "RESTAURANT", "MENU_CATEGORY",
			"MENU_ITEM", "PERSON", "ORDER_DATA", "ORDER_DETAIL", "COUPON", "ORDER_COMMENT", "MENU_ITEM_OPTION",
			"ORDER_DETAIL_OPTION", "CALENDER", "DELIVERY_ADDRESS", "CAL_CAT_ASSOCIATION", "DEL_ADDRESS_CONFIG",
			"APP_CONFIG_MAP", "FEEDBACK", "BANNER", "REST_DEPLOYMENT", "FAVORITE_REST", "GEO_FENCE" };

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// appDatabase is static, so without clearing it its value would carry over from an earlier
		// test into this one.
		RestaurantAppDataBase.appDatabase = null;
	}

	private Set<String> tables() {
		Set<String> names = new HashSet<String>();
		Cursor c = RestaurantAppDataBase.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	private void assertUsable() {
		for (String table : TABLES) {
			// The table name is the failure message, so a failing run names the table that is
			// missing.
			assertTrue(table, tables().contains(table));
		}
		OrderData order = new OrderData();
		order.setRestaurantId(1);
		new OrderDBHandler(context).insert(order);
		// A positive id shows the insert wrote a row and put the generated key back on the object.
		assertTrue(order.getAppOrderId() > 0);
		RestaurantData rest = new RestaurantData();
		rest.setRestoId(3);
		rest.setDeliveryCharges(5);
		new RestaurantDBHandler(context).insert(rest);
		// Reading restaurant 3 back with its charge of 5 shows the RESTAURANT columns match what
		// the handler writes.
		assertEquals(5f, new RestaurantDBHandler(context).getByKey(3).getDeliveryCharges(), 0);
	}

	@Test
	public void freshInstallCreatesEveryTable() {
		new RestaurantAppDataBase(context);
		assertUsable();
	}

	@Test
	public void upgradeFromAnOlderVersionRecreatesTheTables() {
		// Uses the same file name as the app's database, so RestaurantAppDataBase later opens this
		// file; onUpgrade stays empty because this helper is only ever opened at its own version.
		SQLiteOpenHelper old = new SQLiteOpenHelper(context, "restodbvictor", null, 135) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : TABLES) {
					db.execSQL("CREATE TABLE " + table + " (oldColumn TEXT)");
				}
				db.execSQL("INSERT INTO ORDER_DATA VALUES ('stale')");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		old.getWritableDatabase();
		old.close();
		new RestaurantAppDataBase(context);
		// The stale row put into ORDER_DATA is gone, so the old tables were replaced rather than
		// kept.
		assertEquals(0, new OrderDBHandler(context).getAll().size());
		assertUsable();
	}

	@Test
	public void upgradeFromAVersionWithoutTheLifeCycleTableCreatesIt() {
		SQLiteOpenHelper old = new SQLiteOpenHelper(context, "restodbvictor", null, 135) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only APP_STATE exists here, so every other table, the life-cycle one included,
				// has to be created when the app's helper opens the file.
				db.execSQL("CREATE TABLE APP_STATE (oldColumn TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		old.getWritableDatabase();
		old.close();
		new RestaurantAppDataBase(context);
		assertUsable();
	}
}
