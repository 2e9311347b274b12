/*
 * Robolectric tests that launch the app through SplashActivity and check the restaurant selection
 * screen against the test server's data: the list and its tabs, filters, location lookup, map
 * pins, the account drawer and the forced upgrade. setUp restarts the server and resets the app,
 * so each test starts from a first launch, and tests change server rows through data before
 * launching. Location lookups are answered by the static ShadowFixedGeocoder list, which
 * geocodes() fills. launch() keeps the selection screen's controller in ctl for the lifecycle
 * helpers, and idle()/later() run the paused main looper, since no posted work runs until one of
 * them is called.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.*;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.and.resto.vo.RestoDrawerItem;
import com.elvania.resto.server.ServerData;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.*;

/**
 * Launch and restaurant selection jobs J01-J11, from SplashActivity through the master app's
 * restaurant selection. The device's geocoder answers with the address a test gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchJobsTest.ShadowFixedGeocoder.class)
public class LaunchJobsTest {

	/**
	 * Restaurant names as getBusinessTag returns them for the server's three deployments; list and
	 * order assertions compare against these.
	 */
	static final String BELLA = "Bella Napoli", SPICE = "Spice Route", VICTOR = "Victor's Kafe";
	Context context;
	ServerData data;
	/**
	 * Set by launch() to the most recently opened selection screen; leaveAndReturn() and the
	 * destroy test drive its lifecycle.
	 */
	ActivityController<RestaurantSelectionActivity> ctl;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		// Tests edit rows of this server data before launching, so the app downloads the changed
		// values.
		data = RestoTestSupport.server.getData();
		// found is static and outlives a test, so without clearing it one test's address would
		// answer another test's lookups.
		ShadowFixedGeocoder.found.clear();
	}

	@Test
	public void j01_noOrderOpensRestaurantSelectionWithFiltersClearedAndFolders() throws Exception {
		// An order-type filter "T" and a cuisine filter "Indian" are saved before launch; the
		// assertion below expects the launch to have cleared them.
		new AppService(context).saveFilters(set("T"), set("Indian"));
		RestaurantSelectionActivity rsa = launch();
		assertTrue(rsa.getIntent().getBooleanExtra("fromLaunch", false));
		assertNull(new AppService(context).getCuisionFilter());
		// With no location set, the expected order is Bella, Spice, Victor; once a location is
		// set, later tests expect a different order.
		assertEquals(Arrays.asList(BELLA, SPICE, VICTOR), names(rsa));
		assertTrue(new File(AndroidAppUtil.getClientFilePath(context, ".nomedia")).exists());
		assertTrue(new File(AndroidAppUtil.getServerFolderPath(context)).isDirectory());
	}

	@Test
	public void j01_orderInProgressOpensMenuHome() throws Exception {
		// A selected restaurant plus a saved in-progress order id (5) makes the splash screen open
		// the menu instead of the selection screen.
		RestoTestSupport.chooseRestaurant(1);
		AppState state = RestoAppCache.getAppState(context);
		state.setCurrentAppOrderIdInProgess(5);
		RestoAppCache.saveAppState(context, state);
		assertNext(Robolectric.buildActivity(SplashActivity.class).setup().get(), MenuListActivity.class);
	}

	@Test
	public void j01_notificationLaunchesOpenTheirScreens() throws Exception {
		new RestaurantDeploymentService(context).getRestaurantDeploymentList_sync(null, 0);
		// Each case is {notification id, coupon-link flag, expected screen}; 1007 opens
		// NewNotificationActivity unless the coupon flag is set, in which case it opens the menu.
		Object[][] cases = { { 1001, false, MyOrdersActivity.class }, { 1002, false, OrderCommentActivity.class },
				{ 1003, false, MenuListActivity.class }, { 1005, false, MenuListActivity.class }, { 1006, false, FeedbackActivity.class },
				{ 1007, false, NewNotificationActivity.class }, { 1007, true, MenuListActivity.class }, { 1004, false, MenuListActivity.class } };
		for (Object[] c : cases) {
			Activity splash = notification(2, (Integer) c[0], (Boolean) c[1]);
			Intent next = assertNext(splash, (Class<?>) c[2]);
			// For menu launches isFromNotification must be true only for 1003 or a coupon link:
			// 1005 gives false, while 1007 with the flag gives true.
			if (c[2] == MenuListActivity.class) {
				assertEquals((Integer) c[0] == 1003 || (Boolean) c[1], next.getBooleanExtra("isFromNotification", false));
			}
			// Checked for every case: only 1005 carries the Facebook-like coupon flag.
			assertEquals((Integer) c[0] == 1005, next.getBooleanExtra("isFBLikeCouponNotification", false));
			assertTrue(splash.isFinishing());
		}
		// All restaurant 2 launches leave it selected with facility id 12.
		assertEquals(2, RestoAppCache.getAppState(context).getSelectedRestoId());
		assertEquals(12, RestoAppCache.getAppConfig(context).getFaciltyId());

		// A launch for restaurant 9 gets the network toast and no next screen, yet the splash
		// still finishes.
		Activity splash = notification(9, 1001, false);
		assertEquals(context.getString(R.string.msgCheckNetworkConnection), ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void j02_directoryFirstDownloadLaterChangesAndOpenStatusOnReturn() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		assertTrue(screen(rsa).contains("Greenwich Village"));

		// The area of deployment 2 and a newer lastModified for restaurant 2 both change on the
		// server before the second launch, which must show SoHo.
		data.first("deployment", "deploymentId", "2").put("area", "SoHo");
		data.first("restaurantchange", "restaurantId", "2").put("lastModified", "1800000000000");
		rsa = launch();
		assertTrue(screen(rsa).contains("SoHo"));
		assertEquals("Opens at 05:00 PM", text(row(rsa, SPICE), R.id.txtViewRestOpenStatus));

		// This time the change is picked up only by pausing and resuming the same screen, with no
		// new launch.
		data.first("deployment", "deploymentId", "3").put("restOpenStatus", "O");
		leaveAndReturn();
		assertEquals("Open now", text(row(rsa, SPICE), R.id.txtViewRestOpenStatus));
	}

	@Test
	public void j03_browseTabs() throws Exception {
		// With a Wall St location set, the list is expected as Victor, Bella, Spice, and Victor's
		// distance text must match "0.<digits> mi", for example "0.42 mi".
		new AppService(context).changeFilterLocationInfo("Wall St", 40.7060, -74.0090, "10005");
		RestaurantSelectionActivity rsa = launch();
		assertEquals(Arrays.asList(VICTOR, BELLA, SPICE), names(rsa));
		View victor = row(rsa, VICTOR);
		assertTrue(text(victor, R.id.txtViewDistance).matches("0\\.\\d+ mi"));
		assertEquals("American,Breakfast", text(victor, R.id.txtViewCuisions));
		assertEquals("Dine In | Carry Out | Delivery", text(victor, R.id.txtViewOrderTypes));
		assertEquals("Open now", text(victor, R.id.txtViewRestOpenStatus));

		// As a guest, Favourite shows the login prompt and Visited is empty, since nothing has
		// been picked yet.
		tab(rsa, "Favourite");
		assertTrue(screen(rsa).contains(context.getString(R.string.msgLogin4FavouriteRestaurant)));
		tab(rsa, "Visited");
		assertEquals(0, names(rsa).size());
		tab(rsa, "Map");
		// The Map tab hides the search box but keeps the same list order, with one visible pin per
		// restaurant.
		assertEquals(View.GONE, rsa.findViewById(R.id.editTextSearch).getVisibility());
		assertEquals(Arrays.asList(VICTOR, BELLA, SPICE), names(rsa));
		assertEquals(3, pins(rsa).size());
		// Leaving the map leaves nothing running behind it.
		tab(rsa, "Nearby");
		// After three seconds back on Nearby, Duration.ZERO as the next scheduled time means the
		// main looper has nothing queued.
		later(3000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void j04_gpsFixAtLaunchSetsTheLocation() throws Exception {
		grantLocation();
		geocodes("88 Bleecker St, New York, NY 10012", 40.7290, -73.9990);
		RestaurantSelectionActivity rsa = launch();
		// With permission granted, the launch shows a progress dialog while waiting for a fix;
		// simulateLocation then delivers one, and idle() runs its callbacks.
		assertTrue(dialogText().contains("Getting nearby location"));
		locationManager().simulateLocation(location(40.7290, -73.9990));
		idle();
		// A GPS fix reports the geocoded address in the toast, stores the latitude and marks the
		// location as GPS-set; Bella then comes first.
		assertEquals("Location set successfully 88 Bleecker St, New York, NY 10012", ShadowToast.getTextOfLatestToast());
		assertEquals(40.7290, RestoAppCache.getAppState(context).getFilterLat(), 1e-6);
		assertTrue(RestoAppCache.getAppState(context).getGpsLocationSet());
		assertEquals(BELLA, names(rsa).get(0));
	}

	@Test
	public void j04_noFixWithin10SecondsAsksForAManualLocation() throws Exception {
		grantLocation();
		launch();
		// 11000 ms passes the 10-second wait with no fix delivered, so the manual-location toast
		// appears and no location filter is saved.
		later(11000);
		assertEquals("We could not locate your location.Please set your location manually.", ShadowToast.getTextOfLatestToast());
		assertFalse(new AppService(context).isLocationFilterSet());
	}

	@Test
	public void j04_manualAddressAndCurrentLocationThroughLocationDialog() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		View dialog = openLocationDialog(rsa);
		// Setting a location with both fields empty is refused with a toast.
		click(dialog, R.id.btnSetLocation);
		assertEquals(context.getString(R.string.msgEnterAddressOrZip), ShadowToast.getTextOfLatestToast());
		// found is still empty here because setUp cleared it, so the address lookup finds nothing.
		type(dialog, R.id.editTxtAddress, "Nowhere Lane");
		click(dialog, R.id.btnSetLocation);
		assertEquals("Location couldn't locate.Please try again.", ShadowToast.getTextOfLatestToast());

		geocodes("250 W 44th St, New York, NY 10036", 40.7590, -73.9870);
		type(dialog, R.id.editTxtAddress, "250 W 44th St");
		type(dialog, R.id.editTxtZipCode, "10036");
		click(dialog, R.id.btnSetLocation);
		// The manual-entry toast, unlike the GPS one, ends without the address, and the GPS flag
		// stays false.
		assertEquals("Location set successfully.", ShadowToast.getTextOfLatestToast());
		AppState state = RestoAppCache.getAppState(context);
		assertEquals("250 W 44th St", state.getFilterAddress());
		assertFalse(state.getGpsLocationSet());
		assertEquals(SPICE, names(rsa).get(0));
		// A successful set closes the dialog, so a new one must be opened for the next part.
		assertNull(rsa.getSupportFragmentManager().findFragmentByTag("LocationDialog"));

		// "Use my current location" fills in the device's address; Set Location then saves it.
		grantLocation();
		// The current-location button reads the GPS last known location and reverse-geocodes it
		// into the address field; only Set Location saves it, as GPS-set.
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.7128, -74.0050));
		geocodes("1 Water St, New York, NY 10004", 40.7128, -74.0050);
		dialog = openLocationDialog(rsa);
		click(dialog, R.id.btnCurrentLocation);
		assertEquals("1 Water St, New York, NY 10004", text(dialog, R.id.editTxtAddress));
		click(dialog, R.id.btnSetLocation);
		assertTrue(RestoAppCache.getAppState(context).getGpsLocationSet());
		assertEquals(VICTOR, names(rsa).get(0));
	}

	@Test
	public void j05_textFilterStaysAppliedWhenTheListReloads() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		EditText search = (EditText) rsa.findViewById(R.id.editTextSearch);
		// Matching ignores case and covers more than names: "PIZZA" keeps Bella, and "carry out"
		// matches all three through their order types.
		search.setText("PIZZA");
		assertEquals(Arrays.asList(BELLA), names(rsa));
		search.setText("carry out");
		assertEquals(3, names(rsa).size());
		search.setText("sushi");
		assertEquals(0, names(rsa).size());

		// "midtown" keeps only Spice; the text and the filter must both survive pause and resume.
		search.setText("midtown");
		leaveAndReturn();
		assertEquals("midtown", search.getText().toString());
		assertEquals(Arrays.asList(SPICE), names(rsa));
		// Switching tabs clears the search box.
		tab(rsa, "Visited");
		assertEquals("", search.getText().toString());
	}

	@Test
	public void j05_searchScreenPicksARestaurant() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		assertTrue(toolbarItem(rsa, R.id.action_search_rest).isVisible());
		shadowOf(rsa).clickMenuItem(R.id.action_search_rest);
		// The toolbar search starts SearchRestaurantActivity for a result; that same intent builds
		// the search screen and later carries the result back.
		Intent searchIntent = shadowOf(rsa).getNextStartedActivityForResult().intent;
		SearchRestaurantActivity sra = Robolectric.buildActivity(SearchRestaurantActivity.class, searchIntent).setup().get();
		idle();
		SearchView searchView = (SearchView) toolbarItem(sra, R.id.action_search).getActionView();
		// A search answered after the box was emptied stays hidden.
		searchView.setQuery("route", false);
		searchView.setQuery("", false);
		idle();
		assertNotEquals(View.VISIBLE, sra.findViewById(R.id.listViewRestoList).getVisibility());
		searchView.setQuery("sushi", true);
		idle();
		assertEquals(context.getString(R.string.msgNoResultFound), text(sra.getWindow().getDecorView(), R.id.txtItemNA));
		searchView.setQuery("route", true);
		idle();
		ListView results = (ListView) sra.findViewById(R.id.listViewRestoList);
		assertEquals(1, results.getAdapter().getCount());
		// Picking the single "route" result ends the search screen with RESULT_OK; handing that
		// result to the selection screen opens Spice's menu.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertTrue(sra.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sra).getResultCode());

		shadowOf(rsa).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(sra).getResultIntent());
		idle();
		assertNext(rsa, MenuListActivity.class);
		assertEquals(SPICE, RestoAppCache.getAppState(context).getSelectedRestoName());
	}

	@Test
	public void j05_filterDrawerAppliesAndClears() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		assertTrue(toolbarItem(rsa, R.id.action_filter).isVisible());
		View drawer = openFilterDrawer(rsa);
		LinearLayout cuisines = (LinearLayout) drawer.findViewById(R.id.layoutCuisions);
		// All five cuisines are listed; typing "an" keeps American, Indian and Italian, because
		// Breakfast and Pizza do not contain "an".
		assertCuisineRows(cuisines, "American", "Breakfast", "Indian", "Italian", "Pizza");
		type(drawer, R.id.editTextSearchCusine, "an");
		assertCuisineRows(cuisines, "American", "Indian", "Italian");

		clickText(cuisines, "Indian");
		clickText(cuisines, "Italian");
		// Delivery is ticked and Indian and Italian are selected; after Apply, 600 ms of clock
		// time passes before the saved filters are checked.
		drawer.findViewById(R.id.chkFilterDelivery).performClick();
		clickText(drawer, context.getString(R.string.lblApplyFilter));
		later(600);
		AppService appService = new AppService(context);
		// Delivery is saved as order type "H", and the cuisines as a set, so their order does not
		// matter.
		assertEquals(set("H"), appService.getOrderTypeFilter());
		assertEquals(set("Indian", "Italian"), appService.getCuisionFilter());
		assertEquals(Arrays.asList(SPICE), names(rsa));

		drawer = openFilterDrawer(rsa);
		// Reopening the drawer shows the saved filter; Clear then resets both filters to null,
		// unticks Delivery and restores all three rows.
		assertTrue(((CheckBox) drawer.findViewById(R.id.chkFilterDelivery)).isChecked());
		clickText(drawer, context.getString(R.string.lblClearFilter));
		later(600);
		assertNull(appService.getOrderTypeFilter());
		assertNull(appService.getCuisionFilter());
		assertFalse(((CheckBox) drawer.findViewById(R.id.chkFilterDelivery)).isChecked());
		assertEquals(3, names(rsa).size());
	}

	@Test
	public void j05_allCuisinesAlsoDropsSelectionsHiddenByTheCuisineSearch() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		View drawer = openFilterDrawer(rsa);
		// Pizza is ticked and then hidden by the "an" search; All Cuisines must still drop it, or
		// the list would not show all three.
		clickText((View) drawer.findViewById(R.id.layoutCuisions), "Pizza");
		type(drawer, R.id.editTextSearchCusine, "an");
		click(drawer, R.id.radioBtnAllCuisions);
		clickText(drawer, context.getString(R.string.lblApplyFilter));
		later(600);
		assertEquals(3, names(rsa).size());
	}

	@Test
	public void j06_pickRestaurantDownloadsItAndOpensItsMenu() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		// Picking Bella downloads restaurant 2 (facility 12), opens its menu and adds it to the
		// Visited tab.
		pick(rsa, BELLA);
		assertNext(rsa, MenuListActivity.class);
		assertEquals(2, RestoAppCache.getAppState(context).getSelectedRestoId());
		assertEquals(12, RestoAppCache.getAppConfig(context).getFaciltyId());
		tab(rsa, "Visited");
		assertEquals(Arrays.asList(BELLA), names(rsa));

		// Removing restaurant 3 from the server makes picking Spice fail with a toast and start no
		// screen.
		data.table("restaurant").remove(data.first("restaurant", "restoId", "3"));
		tab(rsa, "Nearby");
		pick(rsa, SPICE);
		assertEquals("The restaurant could not be found.", ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(rsa));
	}

	@Test
	public void j07_showOnMapThenPinPopupSelects() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		// The row's map icon opens the popup for that restaurant.
		row(rsa, SPICE).findViewById(R.id.imgShowOnMap).performClick();
		idle();
		assertEquals(View.VISIBLE, rsa.findViewById(R.id.layout_popup).getVisibility());
		assertEquals(SPICE, text(rsa.getWindow().getDecorView(), R.id.textViewRestoTitle));

		for (Marker pin : pins(rsa)) {
			// Bella's pin is found by its exact latitude 40.7306; tapping it switches the popup to
			// Bella, and btnMaker selects restaurant 2.
			if (pin.getPosition().latitude == 40.7306) {
				tapPin(rsa, pin);
			}
		}
		assertEquals(BELLA, text(rsa.getWindow().getDecorView(), R.id.textViewRestoTitle));
		click(rsa.getWindow().getDecorView(), R.id.btnMaker);
		assertNext(rsa, MenuListActivity.class);
		assertEquals(2, RestoAppCache.getAppState(context).getSelectedRestoId());
	}

	@Test
	@Config(qualifiers = "w400dp-h1200dp")
	public void j07_nearbyPinsClusterAndATapOnTheClusterZoomsIn() throws Exception {
		// Three more restaurants next to Spice Route.
		for (String[] m : new String[][] { { "4", "40.7600", "-73.9830" }, { "5", "40.7620", "-73.9800" }, { "6", "40.7560", "-73.9880" } }) {
			// The copy of deployment 3 gets new ids and nearby coordinates for each extra row;
			// copying leaves the original row's map untouched.
			Map<String, String> row = new LinkedHashMap<String, String>(data.first("deployment", "deploymentId", "3"));
			row.put("deploymentId", m[0]);
			row.put("restaurantId", m[0]);
			row.put("lat", m[1]);
			row.put("lng", m[2]);
			data.insert("deployment", row);
		}
		// Times Sq is the centre of the map for this test.
		new AppService(context).changeFilterLocationInfo("Times Sq", 40.7580, -73.9855, "10036");
		RestaurantSelectionActivity rsa = launch();
		tab(rsa, "Map");
		List<Marker> pins = pins(rsa);
		// Six restaurants show as four pins because the three close ones share one: 6 - 3 + 1 = 4.
		assertEquals(4, pins.size());
		// The pin of the three close restaurants zooms in when tapped.
		float zoom = map(rsa).getCameraPosition().zoom;
		// Pins are tapped in order until the zoom changes, so the loop stops at the first tap that
		// zooms; afterwards all six pins are visible.
		for (int i = 0; i < pins.size() && map(rsa).getCameraPosition().zoom == zoom; i++) {
			tapPin(rsa, pins.get(i));
		}
		assertTrue(map(rsa).getCameraPosition().zoom > zoom);
		assertEquals(6, pins(rsa).size());
	}

	@Test
	public void j08_markAndUnmarkFavourite() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		// As a guest, ticking the box shows a toast and the box stays unticked.
		CheckBox box = (CheckBox) row(rsa, BELLA).findViewById(R.id.checkBoxMarFavRest);
		box.performClick();
		assertEquals("Login to Mark Favorite", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());

		// After login, the screen is launched again so that it starts with the logged-in state.
		RestoTestSupport.login();
		rsa = launch();
		click(row(rsa, BELLA), R.id.checkBoxMarFavRest);
		assertEquals("Added as favorite successfully.", ShadowToast.getTextOfLatestToast());
		tab(rsa, "Favourite");
		assertEquals(Arrays.asList(BELLA), names(rsa));
		// Unmarking the only favourite empties the Favourite tab and shows the no-favourites
		// message.
		click(row(rsa, BELLA), R.id.checkBoxMarFavRest);
		assertEquals(0, names(rsa).size());
		assertTrue(screen(rsa).contains(context.getString(R.string.msgNoFavouriteRestaurant)));
	}

	@Test
	public void j09_openingHoursAndCall() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		// Tapping the open status opens the hours screen for restaurant 1 (Victor); that intent
		// then builds the hours screen, whose list must not be empty.
		row(rsa, VICTOR).findViewById(R.id.txtViewRestOpenStatus).performClick();
		Intent hours = assertNext(rsa, RestaurantHoursActivity.class);
		assertEquals(1, hours.getIntExtra("restaurantId", 0));
		Activity hoursScreen = Robolectric.buildActivity(RestaurantHoursActivity.class, hours).setup().get();
		idle();
		assertTrue(((ListView) hoursScreen.findViewById(R.id.listViewHours)).getAdapter().getCount() > 0);

		// The call icon opens the dialler with the restaurant's number, without placing a call.
		row(rsa, VICTOR).findViewById(R.id.imageViewCall).performClick();
		Intent dial = nextScreen(rsa);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2125550101", dial.getDataString());
	}

	@Test
	public void j10_accountDrawerAsGuest() throws Exception {
		RestaurantSelectionActivity rsa = launch();
		String share = context.getString(R.string.msgShareFB);
		// A guest drawer has seven items in this order; the five in cases open a screen directly.
		assertEquals(Arrays.asList("Register", "Buy Voucher", "Gift Card", "Coupons", "Loyalty Points", share, "Login"), drawerTexts(rsa));
		Object[][] cases = { { "Register", RegisterUserActivity.class }, { "Buy Voucher", VoucherActivity.class },
				{ "Gift Card", GiftCardActivity.class }, { "Coupons", MasterAppCouponsActivity.class }, { "Login", MasterAppUserLoginActivity.class } };
		for (Object[] c : cases) {
			drawerItem(rsa, (String) c[0]);
			Intent next = assertNext(rsa, (Class<?>) c[1]);
			// Every screen except Coupons is expected to receive isFromRestaurantSelection=true.
			assertEquals(c[1] != MasterAppCouponsActivity.class, next.getBooleanExtra("isFromRestaurantSelection", false));
		}
		// Loyalty Points asks a guest to log in first; the dialog's Login button opens the login
		// screen.
		drawerItem(rsa, "Loyalty Points");
		assertTrue(dialogText().contains(context.getString(R.string.msgLoginUser)));
		answer("Login");
		assertNext(rsa, MasterAppUserLoginActivity.class);

		drawerItem(rsa, share);
		// The share dialog shows a Facebook button, and Cancel dismisses it.
		Dialog shareDialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, shareDialog.findViewById(R.id.btnShareFacebookButton).getVisibility());
		shareDialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(shareDialog.isShowing());
	}

	@Test
	public void j10_accountDrawerLoggedInAndLogout() throws Exception {
		RestoTestSupport.login();
		RestaurantSelectionActivity rsa = launch();
		// When logged in, Register and Login are replaced by Store Credit and Logout, and Loyalty
		// Points becomes My Loyalty Points.
		assertEquals(Arrays.asList("Buy Voucher", "Gift Card", "Coupons", "My Loyalty Points", "Store Credit",
				context.getString(R.string.msgShareFB), "Logout"), drawerTexts(rsa));
		drawerItem(rsa, "My Loyalty Points");
		assertNext(rsa, MasterAppLoyaltyPointActivity.class);
		drawerItem(rsa, "Store Credit");
		assertNext(rsa, MasterAppCreditsActivity.class);

		// "No" to logout, then "ok" on the map's no-service message: still logged in.
		drawerItem(rsa, "Logout");
		answer("No");
		// London coordinates lie far from the New York restaurants, so the Map tab shows the
		// no-service dialog.
		new AppService(context).changeFilterLocationInfo("London", 51.5074, -0.1278, null);
		tab(rsa, "Map");
		assertTrue(dialogText().contains("We do not provide service in this area."));
		answer("ok");
		assertTrue(AndroidAppUtil.isUserLoggedIn(context));
		assertNull(nextScreen(rsa));

		drawerItem(rsa, "Logout");
		// Yes logs out and reopens the selection screen.
		answer("Yes");
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));
		assertNext(rsa, RestaurantSelectionActivity.class);
	}

	@Test
	public void j11_forcedUpgradeOpensTheMarketAndCloses() throws Exception {
		// The server asks restaurant 1 for a forced upgrade; choosing restaurant 1 makes the
		// launch read it.
		data.first("appstate", "restaurantId", "1").put("forceUpgradeVersion", "2");
		RestoTestSupport.chooseRestaurant(1);
		RestaurantSelectionActivity rsa = launch();
		assertTrue(dialogText().contains(context.getString(R.string.msgForceUpgrade)));
		// Upgrade opens the store page for the app package and finishes the screen.
		answer(context.getString(R.string.lblUpgrade));
		Intent market = nextScreen(rsa);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elvania.restaurant.victorskafe", market.getDataString());
		assertTrue(rsa.isFinishing());
	}

	@Test
	public void locationServicesOffStillShowsTheRestaurantTabs() throws Exception {
		// With location services off, a dialog asks whether to enable them; No keeps the list and
		// tabs usable.
		locationManager().setLocationEnabled(false);
		RestaurantSelectionActivity rsa = launch();
		assertTrue(dialogText().contains("Location services are not enabled."));
		answer("No");
		assertEquals(3, names(rsa).size());
		assertTrue(screen(rsa).contains("Map"));
		// The first back press only shows the close warning.
		rsa.onBackPressed();
		assertEquals("Press again to close iMenu4u", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationTurnedOnInSettingsIsLookedUpOnReturn() throws Exception {
		grantLocation();
		locationManager().setLocationEnabled(false);
		RestaurantSelectionActivity rsa = launch();
		// Yes opens the location settings for a result; while they are open, no lookup runs, so no
		// toast follows the 11-second wait.
		answer("Yes");
		Intent settings = shadowOf(rsa).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		later(11000);
		assertNull(ShadowToast.getTextOfLatestToast());

		locationManager().setLocationEnabled(true);
		geocodes("88 Bleecker St, New York, NY 10012", 40.7290, -73.9990);
		// Returning from settings gives RESULT_CANCELED with no data; the lookup then restarts,
		// and a fix sets the location.
		shadowOf(rsa).receiveResult(settings, Activity.RESULT_CANCELED, null);
		idle();
		locationManager().simulateLocation(location(40.7290, -73.9990));
		idle();
		assertEquals("Location set successfully 88 Bleecker St, New York, NY 10012", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileWaitingForAFixStopsTheLookup() throws Exception {
		grantLocation();
		launch();
		// The latest dialog is the progress dialog shown while waiting for a fix.
		Dialog progress = ShadowDialog.getLatestDialog();
		// After the screen is destroyed, the dialog is gone, and a later fix or timeout changes
		// nothing.
		ctl.pause().stop().destroy();
		assertFalse(progress.isShowing());
		locationManager().simulateLocation(location(40.7290, -73.9990));
		later(11000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(RestoAppCache.getAppState(context).getGpsLocationSet());
	}

	@Test
	public void failedFirstDirectoryDownloadIsShown() throws Exception {
		// The server address points to port 1 on the local host, where the directory download is
		// expected to fail, leaving an empty list and the error toast.
		System.setProperty("resto.server", "http://127.0.0.1:1");
		RestaurantSelectionActivity rsa = launch();
		assertEquals(0, names(rsa).size());
		assertEquals("Error while connecting with server.Try again!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coarseLocationAloneIsEnough() throws Exception {
		// No location permission is granted here, so the launch requests it; answerPermissions
		// grants coarse only, and the lookup still starts without a toast.
		RestaurantSelectionActivity rsa = launch();
		answerPermissions(rsa);
		assertTrue(dialogText().contains("Getting nearby location"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Coarse is revoked again so that the Map tab requests it; after the coarse-only answer,
		// the map's private myLocationEnabled field is read and must be true.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		tab(rsa, "Map");
		answerPermissions(rsa);
		assertTrue((Boolean) field(map(rsa), "myLocationEnabled"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** The user allows approximate location only. */
	private static void answerPermissions(Activity activity) {
		// Skips other intents started for a result until the permission request; it assumes one is
		// queued, since a null intent would throw.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
			request = shadowOf(activity).getNextStartedActivityForResult().intent;
		}
		// The shadow's grant is made before the result is delivered, so permission checks run
		// during the result see coarse as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Results pair with the requested names by index: the first is denied and the second
		// granted, so a fine-then-coarse request grants only coarse.
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_GRANTED });
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
		idle();
	}

	/** Stands in for the device's geocoder: every lookup finds what the test gave it. */
	@Implements(Geocoder.class)
	public static class ShadowFixedGeocoder {
		/**
		 * Shared by every lookup and reset by setUp and geocodes(); each lookup returns a fresh
		 * copy, so callers cannot change it.
		 */
		static final List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Coordinates and max are ignored; with nothing added, the result is an empty list.
			return new ArrayList<Address>(found);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return new ArrayList<Address>(found);
		}
	}

	/**
	 * Replaces any earlier answer, so every lookup now finds exactly this one address.
	 */
	private static void geocodes(String line, double lat, double lng) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLatitude(lat);
		address.setLongitude(lng);
		ShadowFixedGeocoder.found.clear();
		ShadowFixedGeocoder.found.add(address);
	}

	private static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix is stamped with the current time rather than left at zero.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private org.robolectric.shadows.ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private Activity notification(int restaurantId, int notificationId, boolean couponLink) {
		Intent intent = new Intent(context, SplashActivity.class).putExtra("restaurantId", restaurantId).putExtra("launch4Notification", true)
				.putExtra("notificationId", notificationId).putExtra("isCouponLink", couponLink);
		// setup() runs the splash screen to resumed; idle() then runs the work it posted.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		idle();
		return splash;
	}

	/**
	 * The splash screen must start the selection screen; that intent, carrying fromLaunch, builds
	 * the controller kept in ctl.
	 */
	private RestaurantSelectionActivity launch() {
		Intent intent = assertNext(Robolectric.buildActivity(SplashActivity.class).setup().get(), RestaurantSelectionActivity.class);
		ctl = Robolectric.buildActivity(RestaurantSelectionActivity.class, intent).setup();
		idle();
		return ctl.get();
	}

	/**
	 * Goes through onRestart rather than creating a new screen, so state held by the screen
	 * survives.
	 */
	private void leaveAndReturn() {
		ctl.pause().stop();
		ctl.restart().start().resume();
		idle();
	}

	/**
	 * Skips permission requests started as activities; returns null when no other screen was
	 * started.
	 */
	private static Intent nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Idles first so that posted navigation has happened; the class name is the failure message
	 * when nothing started.
	 */
	private static Intent assertNext(Activity activity, Class<?> screen) {
		idle();
		Intent next = nextScreen(activity);
		assertNotNull(screen.getName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the paused looper's clock and runs tasks that come due, such as a 10-second timeout
	 * within 11000 ms.
	 */
	private static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	/**
	 * Idles first so that pending list updates apply; a list without an adapter counts as empty.
	 */
	private static List<String> names(Activity activity) {
		idle();
		ListView list = (ListView) activity.findViewById(R.id.listViewRestoList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((RestaurantDeploymentData) list.getAdapter().getItem(i)).getBusinessTag());
		}
		return names;
	}

	private static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.listViewRestoList);
		// ListView lays out only visible rows, so scrolling to the row's index is needed before
		// searching the children; an absent name gives index -1, and the method then throws.
		list.setSelection(names(activity).indexOf(name));
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.txtViewRestoName))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void pick(Activity activity, String name) {
		View row = row(activity, name);
		ListView list = (ListView) activity.findViewById(R.id.listViewRestoList);
		// After scrolling, a child's index differs from its adapter position, so the position is
		// taken from the view.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	private static void tab(Activity activity, String label) {
		clickText(activity.findViewById(R.id.bottom_navigation), label);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
		idle();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * Looks up the item in the toolbar's inflated menu.
	 */
	private static android.view.MenuItem toolbarItem(Activity activity, int id) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/**
	 * The fragment in the container is the current bottom tab.
	 */
	private static Fragment tabFragment(RestaurantSelectionActivity rsa) {
		return rsa.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static GoogleMap map(RestaurantSelectionActivity rsa) throws Exception {
		return (GoogleMap) field(tabFragment(rsa), "googleMap");
	}

	/**
	 * Reads the map object's private markers list; markers hidden by clustering are left out,
	 * which is how four pins become six after zooming.
	 */
	private static List<Marker> pins(RestaurantSelectionActivity rsa) throws Exception {
		List<Marker> visible = new ArrayList<Marker>();
		for (Marker marker : (List<Marker>) field(map(rsa), "markers")) {
			if (marker.isVisible()) {
				visible.add(marker);
			}
		}
		return visible;
	}

	/** The map stand-in draws nothing to tap: the tap goes to the map's marker-click listener. */
	private static void tapPin(RestaurantSelectionActivity rsa, Marker pin) throws Exception {
		((GoogleMap.OnMarkerClickListener) field(map(rsa), "markerClickListener")).onMarkerClick(pin);
		idle();
	}

	private static Object field(Object obj, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, and throws
		// NoSuchFieldException if the name is absent.
		java.lang.reflect.Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	private static View openLocationDialog(RestaurantSelectionActivity rsa) {
		shadowOf(rsa).clickMenuItem(R.id.action_setlocation);
		idle();
		// Returns the dialog fragment's content view, which holds the address, zip and button
		// fields.
		return ((DialogFragment) rsa.getSupportFragmentManager().findFragmentByTag("LocationDialog")).getView();
	}

	private static View openFilterDrawer(RestaurantSelectionActivity rsa) {
		shadowOf(rsa).clickMenuItem(R.id.action_filter);
		// Nothing is drawn here, so the drawer's slide does not advance: it is finished at once.
		((DrawerLayout) rsa.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
		idle();
		return rsa.findViewById(R.id.right_drawer);
	}

	/** These cuisine boxes, with one divider between each two and none after the last. */
	private static void assertCuisineRows(LinearLayout layout, String... cuisines) {
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			assertEquals("child " + i, i % 2 == 0, layout.getChildAt(i) instanceof CheckBox);
			if (i % 2 == 0) {
				shown.add(((CheckBox) layout.getChildAt(i)).getText().toString());
			}
		}
		assertEquals(cuisines.length * 2 - 1, layout.getChildCount());
		assertEquals(set(cuisines), shown);
	}

	private static List<String> drawerTexts(Activity activity) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		List<String> texts = new ArrayList<String>();
		// Reads item texts from the adapter, so items that are not laid out are counted too.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			texts.add(((RestoDrawerItem) drawer.getAdapter().getItem(i)).getText());
		}
		return texts;
	}

	private static void drawerItem(RestaurantSelectionActivity rsa, String text) {
		// The home button opens the drawer; the child at the item's index is clicked, which
		// assumes every item is laid out.
		shadowOf(rsa).clickMenuItem(android.R.id.home);
		idle();
		ListView drawer = (ListView) rsa.findViewById(R.id.left_drawer);
		int pos = drawerTexts(rsa).indexOf(text);
		drawer.performItemClick(drawer.getChildAt(pos), pos, pos);
		idle();
	}

	private static String screen(Activity activity) {
		return RestoTestSupport.screenText(activity);
	}

	/**
	 * Text of every TextView in the latest dialog, buttons included, one per line.
	 */
	private static String dialogText() {
		return collect(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static String collect(View view) {
		// Depth-first, parents before children; each TextView contributes its text and a newline.
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += collect(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static void answer(String button) {
		// Clicks the latest dialog's button whose text equals the label exactly.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
	}

	private static void clickText(View root, String text) {
		View found = find(root, text);
		assertNotNull(text, found);
		// Climbs from a matched label to the nearest clickable ancestor, for example the row
		// holding a tab's title, stopping at the root.
		while (!found.isClickable() && !found.hasOnClickListeners() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		found.performClick();
		idle();
	}

	private static View find(View view, String text) {
		// Returns the first TextView in depth-first order whose text matches exactly, or null when
		// none does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
