/*
 * Owns the app's SQLite database file and hands out per-table handler objects. The constructor
 * opens the database for writing at once, so SQLiteOpenHelper runs onCreate for a new file or
 * onUpgrade when DATABASE_VERSION is higher than the stored version, before the constructor
 * returns. onCreate and onUpgrade call each handler in turn with the same database and versions,
 * and each handler manages its own tables. The opened database is kept in a static field for
 * getDatabase, and each getter builds a new handler from the stored context.
 */
package com.elvania.and.resto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.db.handler.AppConfigDBHandler;
import com.elvania.and.resto.db.handler.AppConfigMapDBHandler;
import com.elvania.and.resto.db.handler.AppLifeCycleDBHandler;
import com.elvania.and.resto.db.handler.AppStateDBHandler;
import com.elvania.and.resto.db.handler.BannerDBHandler;
import com.elvania.and.resto.db.handler.CalCatAssociationDBHandler;
import com.elvania.and.resto.db.handler.CalenderDBHandler;
import com.elvania.and.resto.db.handler.CouponDBHandler;
import com.elvania.and.resto.db.handler.DelAddressConfigDBHandler;
import com.elvania.and.resto.db.handler.DeliveryAddressDBHandler;
import com.elvania.and.resto.db.handler.FavoriteRestDBHandler;
import com.elvania.and.resto.db.handler.FeedbackDBHandler;
import com.elvania.and.resto.db.handler.GeoFenceDBHandler;
import com.elvania.and.resto.db.handler.MenuCategoryDBHandler;
import com.elvania.and.resto.db.handler.MenuItemDBHandler;
import com.elvania.and.resto.db.handler.MenuItemOptionDBHandler;
import com.elvania.and.resto.db.handler.OrderCommentDBHandler;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailOptionDBHandler;
import com.elvania.and.resto.db.handler.PersonDBHandler;
import com.elvania.and.resto.db.handler.RestDeploymentDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;

public class RestaurantAppDataBase extends SQLiteOpenHelper implements AndroidAppConstants  {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A higher value makes it
	 * call onUpgrade with the stored and new numbers, for example 135 and 136. A lower value goes
	 * to onDowngrade, which by default throws.
	 */
	private final static int DATABASE_VERSION = 136; 
	/**
	 * The database file name; a different name opens a separate, empty database.
	 */
	private static final String DATABASE_NAME = "restodbvictor";

	/**
	 * Static and set in every constructor call, so it holds the database from the most recent
	 * construction and is shared by all callers of getDatabase.
	 */
	static SQLiteDatabase appDatabase = null;
	/**
	 * The context passed to every handler created here, in onCreate, onUpgrade and the getters.
	 */
	private Context context;
	
	public RestaurantAppDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Opening for writing here makes any create or upgrade run inside the constructor, so the
		// first construction after a version change can take as long as all handler upgrades
		// together.
		appDatabase = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each handler creates its own tables. A table added later needs a matching call in
		// onUpgrade too.
		try {
			// Runs only when the file has no stored version. SQLiteOpenHelper records
			// DATABASE_VERSION only after this method returns normally.
			new AppStateDBHandler(context).onCreate(db);
			new AppLifeCycleDBHandler(context).onCreate(db);
			new AppConfigDBHandler(context).onCreate(db);
			new RestaurantDBHandler(context).onCreate(db);
			new MenuCategoryDBHandler(context).onCreate(db);
			new MenuItemDBHandler(context).onCreate(db);
			new PersonDBHandler(context).onCreate(db);
			new OrderDBHandler(context).onCreate(db);
			new OrderDetailDBHandler(context).onCreate(db);
			new CouponDBHandler(context).onCreate(db);
			new OrderCommentDBHandler(context).onCreate(db);
			new MenuItemOptionDBHandler(context).onCreate(db);
			new OrderDetailOptionDBHandler(context).onCreate(db);
			new CalenderDBHandler(context).onCreate(db);
			new DeliveryAddressDBHandler(context).onCreate(db);
			new CalCatAssociationDBHandler(context).onCreate(db);
			new DelAddressConfigDBHandler(context).onCreate(db);
			new AppConfigMapDBHandler(context).onCreate(db);
			new FeedbackDBHandler(context).onCreate(db);
			new BannerDBHandler(context).onCreate(db);
			new RestDeploymentDBHandler(context).onCreate(db);
			new FavoriteRestDBHandler(context).onCreate(db);
			new GeoFenceDBHandler(context).onCreate(db);
		} catch (Exception e) {
			// Rethrown so SQLiteOpenHelper rolls back and does not record the version.
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		try {
			// Each handler receives both version numbers and decides which of its own changes
			// apply, so a new schema change goes into the handler that owns the table.
			new AppStateDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new AppLifeCycleDBHandler(context).onCreate(db);
			new AppConfigDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new MenuCategoryDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new MenuItemDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new PersonDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new OrderDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new OrderDetailDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new CouponDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new OrderCommentDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new MenuItemOptionDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new OrderDetailOptionDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new CalenderDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new DeliveryAddressDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new RestaurantDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new CalCatAssociationDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new DelAddressConfigDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new AppConfigMapDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new FeedbackDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new BannerDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new RestDeploymentDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new FavoriteRestDBHandler(context).onUpgrade(db, oldVersion, newVersion);
			new GeoFenceDBHandler(context).onUpgrade(db, oldVersion, newVersion);
		} catch (Exception e) {
			// Rethrown so SQLiteOpenHelper rolls back and does not record the version.
			throw e;
		}
	}

	/**
	 * Returns null until a RestaurantAppDataBase has been constructed in this process.
	 */
	public static SQLiteDatabase getDatabase() {
		return appDatabase;
	}
	
	/**
	 * Like every getter below, it returns a new handler on each call; nothing is cached, and all
	 * handlers share the context given to the constructor.
	 */
	public AppLifeCycleDBHandler getAppLifeCycleDBHandler() {
		return new AppLifeCycleDBHandler(context);
	}

	public RestaurantDBHandler getRestaurantDBHandler() {
		return new RestaurantDBHandler(context);
	}
	
	public AppConfigDBHandler getAppConfigDBHandler() {
		return new AppConfigDBHandler(context);
	}

	public AppStateDBHandler getAppStateDBHandler() {
		return new AppStateDBHandler(context);
	}
	
	public MenuCategoryDBHandler getMenuCategoryDBHandler() {
		return new MenuCategoryDBHandler(context);
	}
	
	public MenuItemDBHandler getMenuItemDBHandler() {
		return new MenuItemDBHandler(context);
	}
	
	public PersonDBHandler getPersonDBHandler() {
		return new PersonDBHandler(context);
	}
	
	public OrderDetailDBHandler getOrderDetailDBHandler() {
		return new OrderDetailDBHandler(context);
	}
	
	public OrderDBHandler getOrderDBHandler() {
		return new OrderDBHandler(context);
	}
	
	public CouponDBHandler getCouponDBHandler() {
		return new CouponDBHandler(context);
	}
	
	public CalenderDBHandler getCalenderDBHandler() {
		return new CalenderDBHandler(context);
	}
	
	public OrderCommentDBHandler getOrderCommentDBHandler() {
		return new OrderCommentDBHandler(context);
	}
	
	public MenuItemOptionDBHandler getMenuItemOptionDBHandler(){
		return new MenuItemOptionDBHandler(context);
	}
	
	public OrderDetailOptionDBHandler getOrderDetailOptionDBHandler(){
		return new OrderDetailOptionDBHandler(context);
	}
	
	public DeliveryAddressDBHandler getDeliveryAddressDBHandler(){
		return new DeliveryAddressDBHandler(context);
	}
	
	public CalCatAssociationDBHandler getCalCatAssociationDBHandler(){
		return new CalCatAssociationDBHandler(context);
	}
	
	public DelAddressConfigDBHandler getDelAddressConfigDBHandler(){
		return new DelAddressConfigDBHandler(context);
	}
	
	public AppConfigMapDBHandler getAppConfigMapDBHandler(){
		return new AppConfigMapDBHandler(context);
	}
	
	public FeedbackDBHandler getFeedbackDBHandler(){
		return new FeedbackDBHandler(context);
	}
	
	public BannerDBHandler getBannerDBHandler(){
		return new BannerDBHandler(context);
	}
	
	public RestDeploymentDBHandler getRestDeploymentDBHandler(){
		return new RestDeploymentDBHandler(context);
	}
	
	public FavoriteRestDBHandler getFavoriteRestDBHandler(){
		return new FavoriteRestDBHandler(context);
	}
	
	public GeoFenceDBHandler getGeoFenceDBHandler(){
		return new GeoFenceDBHandler(context);
	}
}
