/*
 * Robolectric tests for the restaurant, deployment, app and favourite services. They cover the
 * splash download of one restaurant with its settings and config map, change detection against the
 * server's restaurantchange rows, open and closed status, local directory search and sorting, and
 * favourites per person. Each test starts from a fresh server and app. Fixture rows are edited
 * through server() between service calls so that the next sync sees a change. In these tests the
 * change checks return true after they fetch something, and a repeat call right after returns
 * false.
 */
package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.resto.server.ServerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestaurantServiceTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the live fixture data. Edits to the maps it returns are what the server serves on
	 * later calls.
	 */
	private ServerData server() {
		return RestoTestSupport.server.getData();
	}

	/**
	 * Collects deployment ids in list order, so that sort results can be compared as plain lists.
	 */
	private static List<Integer> ids(ArrayList<RestaurantDeploymentData> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RestaurantDeploymentData data : list) {
			ids.add(data.getDeploymentId());
		}
		return ids;
	}

	@Test
	public void splashDownloadFillsRestaurantSettingsAndConfig() throws Exception {
		// Sets app config ids 2 and 11 first. The config map lookups below use the same 2 and 11
		// with restaurant 1.
		new AppService(context).changeAppConfig(2, 11, "www.restaurant.example");
		RestaurantService service = new RestaurantService(context);
		ArrayList<RestaurantData> list = service.getRestaurantList_appSync();

		// The one restaurant downloaded becomes the selected one, and AppState takes the default
		// tip, time slot interval and card fee from the server.
		assertEquals(1, list.size());
		RestaurantData stored = service.getRestaurantData(1);
		assertEquals("2125550101", stored.getPhoneNo());
		assertEquals(8.875f, stored.getTax(), 0.001f);
		AppState state = RestoAppCache.getAppState(context);
		assertEquals(1, state.getSelectedRestoId());
		assertEquals("15%", state.getDefaultTip());
		assertEquals(15, state.getTimeSloatInterval());
		assertEquals("3%", state.getCardConvFees());
		assertEquals("Dine In", new AppConfigMapService(context).getRawValue4AppConfig(2, 11, 1, "APP_DINE_IN_BUTTON_LABEL"));
		// An unknown key gives an empty string, not null.
		assertEquals("", new AppConfigMapService(context).getRawValue4AppConfig(2, 11, 1, "NO_SUCH_KEY"));
		assertTrue(FeatureUtil.isGiftCardFeatureEnabled(context));
		assertFalse(new AppService(context).forceUpgrade());

		// nothing changed yet; then the server changes restaurant 1 and its settings
		assertFalse(service.updateLastestRestaurantChanges());
		server().first("restaurant", "restoId", "1").put("tax", "5");
		server().first("appstate", "restaurantId", "1").put("forceUpgradeVersion", "9");
		server().first("restaurantchange", "restaurantId", "1").put("lastModified", "1767225600000");
		assertTrue(service.updateLastestRestaurantChanges());
		assertEquals(5f, service.getRestaurantData(1).getTax(), 0.001f);
		assertTrue(new AppService(context).forceUpgrade());
		assertFalse(service.updateLastestRestaurantChanges());

		// after a failed sync the markers are cleared and everything is fetched again
		new SyncService(context).resetAllChangeFlag();
		// Clearing the change flags makes the next check fetch again and return true, even with no
		// server edit.
		assertTrue(service.updateLastestRestaurantChanges());

		// a notification launch switches to another restaurant
		new AppService(context).changeAppConfig(2, 12, "www.restaurant.example");
		// Switching to config id 12 and syncing restaurant 2 selects it, with a 30-minute slot
		// interval and the gift card feature off.
		service.getRestaurantList_sync(2);
		assertEquals(2, RestoAppCache.getAppState(context).getSelectedRestoId());
		assertEquals(30, RestoAppCache.getAppState(context).getTimeSloatInterval());
		assertFalse(FeatureUtil.isGiftCardFeatureEnabled(context));
	}

	@Test
	public void directorySyncChangesAndOpenStatusFillTheDeploymentTable() throws Exception {
		RestaurantDeploymentService service = new RestaurantDeploymentService(context);
		// Reports false until the first directory sync has filled the table with its 3
		// deployments.
		assertFalse(service.isMasterAppRestAvailable());
		assertEquals(3, service.getRestaurantDeploymentList_sync(null, 0).size());
		assertTrue(service.isMasterAppRestAvailable());
		RestaurantDeploymentData spice = service.getRestaurantDeploymentData(3);
		assertEquals("Spice Route", spice.getBusinessTag());
		// Restaurant 3 is stored with open status "N" and a text for its next opening time, while
		// restaurant 1 is "Y".
		assertEquals("N", spice.getRestOpenStatus());
		assertEquals("Opens at 05:00 PM", spice.getNextOpenTime());
		assertEquals("Y", service.getRestaurantDeployment(1).getRestOpenStatus());
		assertEquals("Bella Napoli", service.getRestaurantNameMap().get(2));

		assertFalse(service.updateLastestRestChanges4MasterApp());
		server().first("deployment", "deploymentId", "2").put("area", "West Village");
		server().first("restaurantchange", "restaurantId", "2").put("lastModified", "1767225600000");
		assertTrue(service.updateLastestRestChanges4MasterApp());
		assertEquals("West Village", service.getRestaurantDeployment(2).getArea());
		assertFalse(service.updateLastestRestChanges4MasterApp());

		// Returns false while nothing changed. After the server sets "O" for restaurant 3, it
		// returns true, and the local row becomes "Y" with "Open now".
		assertFalse(service.getRestaurantOpenCloseStatus());
		server().first("deployment", "deploymentId", "3").put("restOpenStatus", "O");
		assertTrue(service.getRestaurantOpenCloseStatus());
		assertEquals("Y", service.getRestaurantDeployment(3).getRestOpenStatus());
		assertEquals("Open now", service.getRestaurantDeployment(3).getNextOpenTime());
		assertFalse(service.getRestaurantOpenCloseStatus());

		// The ad hoc payment settings are copied from the server into the cached AppConfig.
		assertTrue(service.syncAdhocPaymentConfig());
		assertEquals("STRIPE", RestoAppCache.getAppConfig(context).getAdhocPaymentProcessor());
		assertEquals("pk_test_master", RestoAppCache.getAppConfig(context).getAdhocPaymentPublishableKey());
	}

	@Test
	public void localSearchFiltersAndSorts() throws Exception {
		RestaurantDeploymentService service = new RestaurantDeploymentService(context);
		service.getRestaurantDeploymentList_sync(null, 0);
		AppService appService = new AppService(context);
		// The filter location set here is the point from which the "SD" sort measures distance: 3,
		// 2, 1, with the last more than 5000 away.
		appService.changeFilterLocationInfo("Times Square", 40.7580, -73.9855, "10036");

		ArrayList<RestaurantDeploymentData> byDistance = service.getRestaurantDeploymentList_app(0, null, null, null, "SD");
		assertEquals(Arrays.asList(3, 2, 1), ids(byDistance));
		assertTrue(byDistance.get(2).getDistance2Restaurant() > 5000);
		assertEquals(Arrays.asList(2, 3, 1), ids(service.getRestaurantDeploymentList_app(0, null, null, null, "AL")));

		// The text "ITAL" matches only restaurant 2, and the zip "10004" only restaurant 1. The
		// cuisine and order-type sets each narrow the list, and "SD" keeps it sorted by distance.
		assertEquals(Arrays.asList(2), ids(service.getRestaurantDeploymentList_app(0, "ITAL", null, null, null)));
		assertEquals(Arrays.asList(1), ids(service.getRestaurantDeploymentList_app(0, "10004", null, null, null)));
		assertEquals(Arrays.asList(2), ids(service.getRestaurantDeploymentList_app(0, null, new HashSet<String>(Arrays.asList("pizza")), null, null)));
		assertEquals(Arrays.asList(3, 1), ids(service.getRestaurantDeploymentList_app(0, null, null, new HashSet<String>(Arrays.asList("H")), "SD")));
		assertEquals(Arrays.asList(2, 1), ids(service.getRestaurantDeploymentList_app(0, null, null, new HashSet<String>(Arrays.asList("D")), "SD")));

		// With the open-only flag on, closed restaurant 3 is dropped. The flag is turned off again
		// so it does not affect the sorts below.
		appService.setRestOpenCloseStatus(true);
		assertEquals(Arrays.asList(2, 1), ids(service.getRestaurantDeploymentList_app(0, null, null, null, "SD")));
		appService.setRestOpenCloseStatus(false);

		// Visit times 1000 and 2000 make "LV" list restaurant 1, then 2, then restaurant 3, which
		// was never visited.
		service.updateLastVisitedRestInfo(2, 1000L, 1);
		service.updateLastVisitedRestInfo(1, 2000L, 1);
		assertEquals(Arrays.asList(1, 2, 3), ids(service.getRestaurantDeploymentList_app(0, null, null, null, "LV")));

		// The configured cuisine filters come back in alphabetical order. Saving null for both
		// sets clears the order-type filter and the applied flag.
		assertEquals(Arrays.asList("American", "Breakfast", "Indian", "Italian", "Pizza"), appService.getConfiguredCuisionFilters());
		appService.saveFilters(new HashSet<String>(Arrays.asList("T")), new HashSet<String>(Arrays.asList("Indian")));
		assertTrue(appService.isFilterApplied());
		assertEquals(new HashSet<String>(Arrays.asList("Indian")), appService.getCuisionFilter());
		appService.saveFilters(null, null);
		assertNull(appService.getOrderTypeFilter());
		assertFalse(appService.isFilterApplied());
	}

	@Test
	public void favouritesAreKeptOncePerPerson() {
		AppService appService = new AppService(context);
		RestaurentFavouriteService service = new RestaurentFavouriteService(context);
		appService.changeCurrentLoginPersonId(1);
		// Marking the same restaurant twice leaves one entry. Favourites are per login person, so
		// person 5 sees none.
		service.markFavoriteRest(3);
		service.markFavoriteRest(3);
		assertEquals(new HashSet<Integer>(Arrays.asList(3)), service.getFavoriteRestaurantListMap());

		appService.changeCurrentLoginPersonId(5);
		assertTrue(service.getFavoriteRestaurantListMap().isEmpty());
	}
}
