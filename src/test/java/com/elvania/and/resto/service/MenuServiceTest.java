/*
 * Robolectric tests that run the menu, calendar, category-window and delivery-address services
 * against the test server that RestoTestSupport starts. Each test begins in setUp, which starts
 * the server, resets the app and selects restaurant 1 with option "H" in the cached AppState.
 * Later steps switch restaurant through select, which writes the new choice back to the cache so
 * that the services read it. download replays the sync calls in one fixed order. The other helpers
 * build exact dates, local order rows and unsaved address objects, which are passed to the
 * services, and the results are checked against the server's fixture data.
 */
package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.CalenderData;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.and.resto.vo.MenuItemOptionData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.RestaurantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {

	/**
	 * The Robolectric application context. Every service and DB handler in these tests is built
	 * from it, so setUp must assign it before any helper runs.
	 */
	Context context;

	@Before
	public void setUp() throws Exception {
		// The server is started and the app reset before the first select, so every test starts
		// from restaurant 1 with option "H" on fresh cached state.
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		select(1, "H");
	}

	/**
	 * Reads the cached AppState, changes the selected restaurant and delivery option, and saves
	 * the state back. Later cache reads by the services then see the new selection. It must run
	 * before download or a sync for a different restaurant.
	 */
	private void select(int restoId, String deliveryOption) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedRestoId(restoId);
		state.setSelectedDeliveryOption(deliveryOption);
		RestoAppCache.saveAppState(context, state);
	}

	/** SplashActivity's download of the selected restaurant's data. */
	private void download() throws Exception {
		// Categories, items and options are synced first. The calendar call takes the restaurant
		// id from the cached state, so it follows whatever select last saved.
		new MenuCategoryService(context).getMenuCategoryList_sync();
		new MenuItemService(context).getMenuItemList_sync(0);
		new MenuItemOptionService(context).getMenuItemOptionList_sync(0);
		new CalenderService(context).getCalenderList_sync(RestoAppCache.getAppState(context).getSelectedRestoId(), "", false);
		new CalCatAssociationService(context).getCatCalAssociationList_sync();
		new DelAddressConfigService(context).getDelAddrConfigList_sync();
		new BannerService(context).getBannerList_Sync();
		new DelAddressService(context).getCorporateDelAddList_Sync();
	}

	/**
	 * Builds an exact local time. clear() zeroes the seconds and milliseconds, so two calls with
	 * the same arguments give equal Dates. The month is zero-based, as in the Calendar constants.
	 */
	private Date at(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal.getTime();
	}

	/**
	 * Keeps today's date and the current seconds and milliseconds, and changes only the hour and
	 * minute. That is precise enough for the time-window checks, which work in minutes.
	 */
	private Date today(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTime();
	}

	/**
	 * Packs a time as hour * 100 + minute, so 22:30 becomes 2230 and assertions can compare
	 * against plain HHMM numbers.
	 */
	private int hourMinute(Date time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
	}

	/**
	 * Writes a detail row of quantity 1 for the given app order id straight into the local table,
	 * without going through an order service, and returns the detail.
	 */
	private OrderDetailData addItem(int appOrderId, int menuId, String name) {
		OrderDetailData detail = new OrderDetailData();
		detail.setOrderId(appOrderId);
		detail.setMenuId(menuId);
		detail.setItemName(name);
		detail.setMenuQuantity(1);
		new OrderDetailDBHandler(context).insert(detail);
		return detail;
	}

	/**
	 * Inserts an "H" order with the given total for the selected restaurant and records its app
	 * order id as the one in progress. The address checks below compare delivery minimums and
	 * maximums against this total.
	 */
	private void startOrder(float totalAmount) {
		OrderData order = new OrderData();
		order.setRestaurantId(RestoAppCache.getAppState(context).getSelectedRestoId());
		order.setDeliveryType("H");
		order.setTotalAmount(totalAmount);
		new OrderDBHandler(context).insert(order);
		AppState state = RestoAppCache.getAppState(context);
		state.setCurrentAppOrderIdInProgess(order.getAppOrderId());
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * Builds an unsaved address for the current login person and the selected restaurant. A
	 * latitude and longitude of 0 are used below for addresses that have no coordinates.
	 */
	private DelAddressData address(String line1, String zip, double lat, double lng) {
		DelAddressData address = new DelAddressData();
		address.setAddressLine1(line1);
		address.setAddressCity("New York");
		address.setAddressState("NY");
		address.setAddressPin(zip);
		address.setPhone1("2125550111");
		address.setTitle("HOME");
		address.setStatus("E");
		address.setOneTimeUse("N");
		address.setPersonId(RestoAppCache.getAppConfig(context).getCurrentLoginPersonId());
		address.setRestaurantId(RestoAppCache.getAppState(context).getSelectedRestoId());
		address.setLat(lat);
		address.setLng(lng);
		return address;
	}

	@Test
	public void downloadFillsTheLocalTables() throws Exception {
		download();

		// Normal ("N") and catering ("C") categories are listed separately. The ids are checked in
		// order before the size.
		ArrayList<MenuCategoryData> normal = new MenuCategoryService(context).getMenuCategoryList_app("N");
		assertEquals(Arrays.asList(101, 102, 103), Arrays.asList(normal.get(0).getCategoryId(), normal.get(1).getCategoryId(), normal.get(2).getCategoryId()));
		assertEquals(3, normal.size());
		ArrayList<MenuCategoryData> catering = new MenuCategoryService(context).getMenuCategoryList_app("C");
		assertEquals(1, catering.size());
		assertEquals("Party Trays", catering.get(0).getShortDesc());

		MenuItemService menuItemService = new MenuItemService(context);
		// The closing deal is not among the breakfast items.
		assertEquals(3, menuItemService.getMenuItemListMap_app("N").get(101).size());
		// Item 1023 keeps its 90-minute preparation time. The calendar test uses it again.
		assertEquals(90, menuItemService.getMenuItemData_app(1023, null).getPreparationTimeInMin());
		// Closing deals come back as coupon data whose coupon id is the deal item's id, 1025.
		ArrayList<CouponData> deals = menuItemService.getCouponListClosingDeals();
		assertEquals(1, deals.size());
		assertTrue(deals.get(0).isDealMenu());
		assertEquals(1025, deals.get(0).getCouponId());
		assertEquals(1, deals.get(0).getRestoId());
		assertEquals("Closing deal: four muffins for $5.00", deals.get(0).getDealDescription());

		ArrayList<MenuItemOptionData> options = new MenuItemOptionService(context).getMenuItemOptionList_app(1021);
		assertEquals(2, options.size());
		assertEquals("Y", options.get(0).getSingleSelect());
		assertEquals("Bacon", options.get(1).getOption2());
		assertEquals(1.5f, options.get(1).getOptionPrice2(), 0.001);

		// Corporate addresses get local app ids greater than 0. The person's own address list for
		// restaurant 1 stays empty.
		ArrayList<DelAddressData> corporate = new DelAddressService(context).getCorporateDelAddressList(1, 0);
		assertEquals(3, corporate.size());
		assertEquals("Acme Corp", corporate.get(0).getAddressType());
		assertEquals("LOCATIONS", corporate.get(2).getAddressType());
		assertTrue(corporate.get(0).getAppAddressId() > 0);
		assertTrue(new DelAddressService(context).getDelAddressList_app(1).isEmpty());

		// Unread for a guest: two banners; one is read, one is someone's order status, one is scheduled later.
		assertEquals(2, new BannerService(context).getNewNotifCount(1, System.currentTimeMillis()));

		// Another restaurant's download leaves restaurant 1's rows alone.
		select(2, "T");
		// After restaurant 2's download, its own counts are 2 categories and 1 unread banner,
		// while restaurant 1 still has 3 corporate addresses and 2 unread banners.
		download();
		assertEquals(2, new MenuCategoryService(context).getMenuCategoryList_app("N").size());
		assertEquals(3, new DelAddressService(context).getCorporateDelAddressList(1, 0).size());
		assertEquals(1, new BannerService(context).getNewNotifCount(2, System.currentTimeMillis()));
		assertEquals(2, new BannerService(context).getNewNotifCount(1, System.currentTimeMillis()));
	}

	@Test
	public void calendarGivesHolidaysClosedDaysAndPeriodsByOption() throws Exception {
		// Menu items are synced first, so the preparation-time check at the end can find item
		// 1023's 90 minutes.
		new MenuItemService(context).getMenuItemList_sync(0);
		CalenderService calenderService = new CalenderService(context);
		calenderService.getCalenderList_sync(1, "", false);

		assertEquals("Closed for Christmas Day.", calenderService.isHolidayOrClosedDay(at(2099, Calendar.DECEMBER, 25, 12, 0)));
		assertNull(calenderService.isHolidayOrClosedDay(at(2099, Calendar.DECEMBER, 24, 12, 0)));
		// On an ordinary day option "H" has one period, 07:00 to 23:00. The first order is 30
		// minutes after opening (0730) and the last order 30 minutes before closing (2230), which
		// matches the preparation time of 30.
		ArrayList<CalenderData> periods = calenderService.getRestaurenStartAndEndTime(at(2099, Calendar.DECEMBER, 24, 0, 0), "H");
		assertEquals(1, periods.size());
		assertEquals(700, hourMinute(periods.get(0).getStartTime()));
		assertEquals(2300, hourMinute(periods.get(0).getEndTime()));
		assertEquals(730, hourMinute(periods.get(0).getFirstOrderTime()));
		assertEquals(2230, hourMinute(periods.get(0).getOrderEndTime()));
		assertEquals(30, periods.get(0).getPreparationTime());

		// Restaurant 2: lunch and dinner, closed on Mondays.
		select(2, "T");
		calenderService.getCalenderList_sync(2, "", false);
		// Steps forward one day at a time from a fixed start date until it reaches a Monday. This
		// takes at most six steps.
		Calendar monday = Calendar.getInstance();
		monday.setTime(at(2099, Calendar.JUNE, 1, 12, 0));
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			monday.add(Calendar.DATE, 1);
		}
		assertEquals("Closed on Mondays.", calenderService.isHolidayOrClosedDay(monday.getTime()));
		// The next day is a Tuesday, which is not closed.
		monday.add(Calendar.DATE, 1);
		assertNull(calenderService.isHolidayOrClosedDay(monday.getTime()));
		// The two periods come back in start order: lunch at 1100, then dinner at 1700.
		periods = calenderService.getRestaurenStartAndEndTime(monday.getTime(), "T");
		assertEquals(2, periods.size());
		assertEquals(1100, hourMinute(periods.get(0).getStartTime()));
		assertEquals(1700, hourMinute(periods.get(1).getStartTime()));

		// Restaurant 3 has no dine-in periods: closed for that option, one empty period.
		select(3, "D");
		calenderService.getCalenderList_sync(3, "", false);
		assertEquals("The restaurant is closed on this day.", calenderService.isHolidayOrClosedDay(monday.getTime()));
		periods = calenderService.getRestaurenStartAndEndTime(monday.getTime(), "D");
		assertEquals(1, periods.size());
		// When no period exists for the option, one period is still returned, with its start equal
		// to its end.
		assertEquals(periods.get(0).getStartTime(), periods.get(0).getEndTime());

		// Preparation time: the brisket takes 90 minutes.
		select(1, "H");
		// The order is used only for its app order id, 7. The two items are inserted locally under
		// that id.
		OrderData order = new OrderData();
		order.setAppOrderId(7);
		addItem(7, 1023, "Slow-Roasted Brisket");
		addItem(7, 1021, "Classic Burger");
		long now = System.currentTimeMillis();
		// The first time is 30 minutes from now, too soon for the 90-minute brisket, so only the
		// brisket is named. When the third argument is cut to 60 minutes, no time fits, and the
		// message points to a later date. At 120 minutes both items fit and the result is empty.
		String msg = calenderService.validateOrderTime4PrepTime(now + 30 * 60000L, order, now + 10 * 3600000L);
		assertTrue(msg, msg.contains("Slow-Roasted Brisket") && !msg.contains("Classic Burger"));
		assertTrue(msg, calenderService.validateOrderTime4PrepTime(now + 30 * 60000L, order, now + 60 * 60000L).contains("later date"));
		assertEquals("", calenderService.validateOrderTime4PrepTime(now + 120 * 60000L, order, now + 10 * 3600000L));
	}

	@Test
	public void categoriesAreServedOnlyInTheirTimeWindows() throws Exception {
		CalCatAssociationService service = new CalCatAssociationService(context);
		service.getCatCalAssociationList_sync();

		// Category 101 has a window, so it gets an "Available" label. Category 103 has none, so
		// its label is empty and it passes even at 02:00.
		assertEquals("Available 07:00 AM - 11:00 AM", service.getMenuAvailableTime(101));
		assertEquals("", service.getMenuAvailableTime(103));

		// "V" means the time is inside the window and "I" that it is outside. Category 102 is
		// accepted for "T" but returns the text "Dine In" for "H".
		assertEquals("V", service.validateCategory4CalCatAssociation(today(8, 0), 101, "H"));
		assertEquals("I", service.validateCategory4CalCatAssociation(today(12, 0), 101, "H"));
		assertEquals("V", service.validateCategory4CalCatAssociation(today(12, 0), 102, "T"));
		assertEquals("Dine In", service.validateCategory4CalCatAssociation(today(12, 0), 102, "H"));
		assertEquals("V", service.validateCategory4CalCatAssociation(today(2, 0), 103, "H"));

		// The order is keyed by category id. At noon only the pancake line in category 101 is
		// reported. At 08:00 nothing fails and the result is empty.
		HashMap<Integer, ArrayList<OrderDetailData>> order = new HashMap<Integer, ArrayList<OrderDetailData>>();
		OrderDetailData pancakes = new OrderDetailData();
		pancakes.setItemName("Pancake Stack");
		OrderDetailData burger = new OrderDetailData();
		burger.setItemName("Classic Burger");
		order.put(101, new ArrayList<OrderDetailData>(Arrays.asList(pancakes)));
		order.put(103, new ArrayList<OrderDetailData>(Arrays.asList(burger)));
		String msg = service.validateOrder4CalCatAssociation(today(12, 0), order, "H");
		assertTrue(msg, msg.contains("Pancake Stack") && !msg.contains("Classic Burger"));
		assertEquals("", service.validateOrder4CalCatAssociation(today(8, 0), order, "H"));
	}

	@Test
	public void addressesAreCheckedByDistanceAndByZipCode() throws Exception {
		RestaurantDBHandler restaurants = new RestaurantDBHandler(context);
		// Restaurant coordinates are copied from the server table into the local DB so that the
		// distance to each address can be computed.
		for (Map<String, String> row : RestoTestSupport.server.getData().table("restaurant")) {
			RestaurantData restaurant = new RestaurantData();
			restaurant.setRestoId(Integer.parseInt(row.get("restoId")));
			restaurant.setLat(Double.parseDouble(row.get("lat")));
			restaurant.setLng(Double.parseDouble(row.get("lng")));
			restaurants.insert(restaurant);
		}
		new DelAddressConfigService(context).getDelAddrConfigList_sync();
		DelAddressService service = new DelAddressService(context);

		// Restaurant 1 charges by distance: 0-1 mi $2 (min $10), 3-5 mi $6.50 (min $30, max $150).
		startOrder(25);
		// This address is under 1 mile away, so the charge is $2. The total of 25 meets that
		// band's $10 minimum, and the result is empty.
		DelAddressData near = address("1 Liberty Plaza", "10006", 40.7094, -74.0110);
		assertEquals("", service.validateDelAddress(near, true));
		assertEquals(2.0f, near.getDelCharges(), 0.001);
		assertTrue(near.getDistanceToRestaurant() > 0 && near.getDistanceToRestaurant() < 1);

		// This address falls in the 3-5 mile band: the charge is $6.50, but 25 is below the band's
		// $30 minimum.
		DelAddressData brooklyn = address("100 Atlantic Ave", "11201", 40.6782, -73.9442);
		String msg = service.validateDelAddress(brooklyn, true);
		assertTrue(msg, msg.contains("Minimum"));
		assertEquals(6.5f, brooklyn.getDelCharges(), 0.001);

		// This address lies beyond every band. It is refused, but not for a minimum or maximum.
		DelAddressData bronx = address("1 E Fordham Rd", "10468", 40.8618, -73.8900);
		msg = service.validateDelAddress(bronx, true);
		assertFalse(msg.isEmpty() || msg.contains("Minimum") || msg.contains("Maximum"));

		// With coordinates of 0,0 under distance pricing, the address is also refused.
		DelAddressData unknown = address("Nowhere Lane", "10004", 0, 0);
		assertFalse(service.validateDelAddress(unknown, true).isEmpty());

		// A total of 250 exceeds the $150 maximum. With the second argument false the same address
		// passes, so that flag is what turns on the amount limits.
		startOrder(250);
		assertTrue(service.validateDelAddress(near, true).contains("Maximum"));
		assertEquals("", service.validateDelAddress(near, false));

		// Restaurant 3 charges by zip code; the geocoder finds nothing here, the zip decides.
		select(3, "H");
		new DelAddressConfigService(context).getDelAddrConfigList_sync();
		startOrder(40);
		DelAddressData midtown = address("300 W 57th St", "10019", 0, 0);
		assertEquals("", service.validateDelAddress(midtown, true));
		assertEquals(4.0f, midtown.getDelCharges(), 0.001);
		assertEquals("We do not deliver to zip code 11201.", service.validateDelAddress(address("100 Atlantic Ave", "11201", 0, 0), true));

		// A refused address is reported to the server.
		service.reportInvalidAddress_sync(bronx, "Too far");
		assertEquals("Too far", RestoTestSupport.server.getData().table("invalidaddress").get(0).get("errorMsg"));
	}

	@Test
	public void creatingAnAddressWritesBackTheServerIdAndCharge() throws Exception {
		AppConfig config = RestoAppCache.getAppConfig(context);
		// A negative login person id makes the server store the address with personId "0".
		config.setCurrentLoginPersonId(-11);
		RestoAppCache.saveAppConfig(context, config);
		DelAddressService service = new DelAddressService(context);

		DelAddressData guestAddress = address("1 Liberty Plaza", "10006", 40.7094, -74.0110);
		// On success the method returns true and writes the server id and the distance charge back
		// into the passed object.
		assertTrue(service.createDelieryAddress_sync(guestAddress));
		assertTrue(guestAddress.getDelAddressId() > 0);
		assertEquals(2.0f, guestAddress.getDelCharges(), 0.001);
		assertEquals("0", RestoTestSupport.server.getData().first("deladdress", "delAddressId", guestAddress.getDelAddressId()).get("personId"));
		DelAddressData stored = service.getAddressData(guestAddress.getDelAddressId());
		assertNotNull(stored);
		assertEquals("1 Liberty Plaza", stored.getAddressLine1());
		assertEquals(1, service.getDelAddressList_app(1).size());

		// Logged in: the address is the person's; saving it again updates it in place.
		config.setUserLoginId("jane@example.com");
		config.setUserLoginPassword("secret12");
		config.setCurrentLoginPersonId(1);
		RestoAppCache.saveAppConfig(context, config);
		DelAddressData janeAddress = address("100 Atlantic Ave", "11201", 40.6782, -73.9442);
		assertTrue(service.createDelieryAddress_sync(janeAddress));
		assertEquals(6.5f, janeAddress.getDelCharges(), 0.001);
		Map<String, String> row = RestoTestSupport.server.getData().first("deladdress", "delAddressId", janeAddress.getDelAddressId());
		assertEquals("1", row.get("personId"));

		// The same object is saved again with its id already set. The id is kept, and the server
		// row read earlier now shows the new line, so the existing row was updated instead of a
		// new one being added.
		janeAddress.setAddressLine1("110 Atlantic Ave");
		int id = janeAddress.getDelAddressId();
		assertTrue(service.createDelieryAddress_sync(janeAddress));
		assertEquals(id, janeAddress.getDelAddressId());
		assertEquals("110 Atlantic Ave", row.get("addressLine1"));
		assertEquals("110 Atlantic Ave", service.getAddressData(id).getAddressLine1());
		assertEquals(1, service.getDelAddressList_app(1).size());
	}
}
