/*
 * Drives MenuListActivity and ReviewOrderActivity under Robolectric through user scenarios. Each
 * test checks both the shown views and the order data read back through the services. A test
 * builds the menu with openMenu and acts through click, tab and openItem. It then calls idle so
 * queued main-looper work runs before its assertions. The helpers find views by their visible text
 * where an id is not enough, walking only visible views. menuController keeps the last menu built
 * so a test can replay its lifecycle, and appOrderId reads the order in progress from the app
 * cache.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.MenuListFragment;
import com.elvania.and.resto.and.ui.NewMoreFragment;
import com.elvania.and.resto.and.ui.OfferFragment;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.elvania.and.resto.and.ui.ReviewOrderActivity;
import com.elvania.and.resto.and.ui.UserProfileFragment;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.MenuItemDBHandler;
import com.elvania.and.resto.service.BannerService;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailOptionService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.restaurant.victorskafe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Jobs J12-J16: the menu home (bar, badges), the menu, the item dialog and the cart, leaving with an
 * order in progress, and the notification prompts. A tall screen keeps every list row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MenuJobsTest {

	/**
	 * Application context, shared by every service each test creates to seed or check data.
	 */
	Context context;
	/**
	 * Reassigned by each openMenu call, so it always refers to the latest menu built;
	 * menuHomeBarAndBadges pauses and resumes it.
	 */
	ActivityController<MenuListActivity> menuController;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts from restaurant 1;
		// offersBadgeWithoutClosingDeals and notificationPrompts switch to restaurant 2
		// themselves.
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		RestoTestSupport.chooseRestaurant(1);
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void menuHomeBarAndBadges() throws Exception {
		MenuListActivity menu = openMenu(new Intent());
		// The expected offers badge is the coupon count plus the closing-deal count, both read
		// from the services; the next assertion requires fixtures with at least two offers and one
		// unread notification so the badges hold real counts.
		int offers = new CouponService(context).getCouponList_sync(null, "N", "Y").size() + new MenuItemService(context).getCouponListClosingDeals().size();
		int unread = new BannerService(context).getNewNotifCount(1, System.currentTimeMillis());
		assertTrue(offers > 1 && unread > 0);
		// With no order yet the bar has four tabs: menu at 0, profile at 1, offers at 2 and more
		// at 3. Badges are read by these positions.
		assertEquals(4, bar(menu).getItemsCount());
		assertEquals(String.valueOf(offers), badge(menu, 2));
		assertEquals(String.valueOf(unread), badge(menu, 3));

		tab(menu, 1);
		assertTrue(fragment(menu) instanceof UserProfileFragment);
		assertEquals("My Profile", title(menu));
		Fragment profile = fragment(menu);
		// Tapping the current tab again must keep the same fragment instance, not build a new one.
		tab(menu, 1);
		assertSame(profile, fragment(menu));
		tab(menu, 2);
		assertTrue(fragment(menu) instanceof OfferFragment);
		// Visiting the offers tab clears its badge to an empty string.
		assertEquals("", badge(menu, 2));
		tab(menu, 3);
		assertTrue(fragment(menu) instanceof NewMoreFragment);
		assertEquals("More Options", title(menu));
		// Back from a tab other than the menu returns to the menu tab instead of leaving.
		menu.onBackPressed();
		idle();
		assertTrue(fragment(menu) instanceof MenuListFragment);
		assertEquals("Victor's Kafe", title(menu));

		// The first item added brings the cart tab with its count; the unread count moves on.
		addItem(menu, "Pancake Stack");
		// The cart tab is inserted at position 3, so the more tab and its unread badge shift to 4.
		// The cart badge counts the items added: one here, two after the next add.
		assertEquals(5, bar(menu).getItemsCount());
		assertEquals("1", badge(menu, 3));
		assertEquals(String.valueOf(unread), badge(menu, 4));
		addItem(menu, "Grilled Cheese");
		assertEquals("2", badge(menu, 3));
		// The cart tab starts ReviewOrderActivity with the order id in progress instead of
		// swapping a fragment.
		tab(menu, 3);
		Intent cart = shadowOf(menu).getNextStartedActivity();
		assertEquals(ReviewOrderActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals(appOrderId(), cart.getIntExtra("appOrderId", 0));
		tab(menu, 4);
		assertTrue(fragment(menu) instanceof NewMoreFragment);

		// From the more tab to the cart, where the order is emptied: back on the menu tab.
		tab(menu, 3);
		assertEquals(ReviewOrderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Deletes each detail through the service, outside the UI, so the menu only sees the empty
		// order on its next resume.
		for (OrderDetailData item : new OrderDetailService(context).getOrderDetailList(appOrderId())) {
			new OrderDetailService(context).deleteOrderDetailData(item.getAppOrderDetailId(), appOrderId(), true);
		}
		// Two resumes show that the reset holds: each one leaves four tabs with the menu tab
		// selected.
		for (int i = 0; i < 2; i++) {
			menuController.pause().resume();
			idle();
			assertEquals(4, bar(menu).getItemsCount());
			assertEquals(0, bar(menu).getCurrentItem());
			assertTrue(fragment(menu) instanceof MenuListFragment);
			assertEquals("Victor's Kafe", title(menu));
		}
		// getNextStartedActivity consumes the intents it returns, and both earlier ones were
		// taken, so null means the resumes started nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void offersBadgeWithoutClosingDeals() throws Exception {
		// Restaurant 2 has coupons but no closing deals, so its badge equals the coupon count
		// alone.
		RestoTestSupport.chooseRestaurant(2);
		int offers = new CouponService(context).getCouponList_sync(null, "N", "Y").size();
		assertTrue(offers > 0 && new MenuItemService(context).getCouponListClosingDeals().isEmpty());
		assertEquals(String.valueOf(offers), badge(openMenu(new Intent()), 2));
	}

	@Test
	public void browseMenuByCategory() throws Exception {
		MenuListActivity menu = openMenu(new Intent());
		String screen = RestoTestSupport.screenText(menu);
		// Multi-line entries check that those texts follow one another in that order, not just
		// that each is present.
		for (String seen : new String[] { "Breakfast\nServed from 7 to 11 every morning.\nAvailable 07:00 AM - 11:00 AM\n",
				"Pancake Stack\nThree buttermilk pancakes with maple syrup.\n$7.50\n", "Soup of the Day\nAsk for today's soup.\nCup: $4.50  Bowl: $6.75",
				"Slow-Roasted Brisket", "Preparation time: 90 min", "Burgers & Sandwiches\nMade to order.\n" }) {
			assertTrue(seen, screen.contains(seen));
		}
		// Closing-deal items and catering items must stay out of the default menu.
		assertFalse("closing deals and catering stay off the menu", screen.contains("Muffin Box") || screen.contains("Party Trays"));
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expListViewMenu);
		// Child 0 is the first group header, so child 1 is the first item row.
		ImageView pancakes = (ImageView) list.getChildAt(1).findViewById(R.id.imageViewItem);
		assertEquals(View.VISIBLE, pancakes.getVisibility());
		// The image loader fetches pancakes.png from the server on its own threads.
		for (int i = 0; i < 200 && !(pancakes.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(24, ((BitmapDrawable) pancakes.getDrawable()).getBitmap().getWidth());

		// Catering categories of a restaurant that offers both.
		click(menu.findViewById(R.id.radioBtnCateringMenu));
		screen = RestoTestSupport.screenText(menu);
		assertTrue(screen.contains("Party Trays\nCatering for groups of ten or more.\n") && screen.contains("Sandwich Platter"));
		assertFalse(screen.contains("Pancake Stack"));
	}

	@Test
	public void categoryWithoutItemsKeepsDividers() throws Exception {
		// Lunch Specials emptied: the divider still shows under the burgers' first item, not last.
		new MenuItemDBHandler(context).replaceRows(1, 102, new ArrayList<MenuItemData>());
		ExpandableListView list = (ExpandableListView) openMenu(new Intent()).findViewById(R.id.expListViewMenu);
		// Collects each item's name followed by "-" when its divider view is visible and "." when
		// not. Rows without a short-description view, such as headers, are skipped. The last item
		// of each category ends in ".", for example Bacon & Egg Sandwich.
		String dividers = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shortDesc = (TextView) list.getChildAt(i).findViewById(R.id.txtViewShortDesc);
			if (shortDesc != null) {
				dividers += shortDesc.getText() + (list.getChildAt(i).findViewById(R.id.shadowView).getVisibility() == View.VISIBLE ? "-" : ".");
			}
		}
		assertEquals("Pancake Stack-Veggie Omelette-Bacon & Egg Sandwich.Classic Burger-Grilled Cheese-Slow-Roasted Brisket-Office Lunch Box.", dividers);
	}

	@Test
	@Config(qualifiers = "w400dp-h640dp")
	public void categoriesPopupJumpsToCategory() throws Exception {
		MenuListActivity menu = openMenu(new Intent());
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expListViewMenu);
		assertFalse(RestoTestSupport.screenText(menu).contains("Slow-Roasted Brisket"));
		click(menu.findViewById(R.id.btnCategories));
		ListView categories = (ListView) menu.findViewById(R.id.listViewCategory);
		// Row 0 is All Menus, so category rows are shifted by one: row 3 is group 2.
		assertEquals("All Menus", ((TextView) categories.getChildAt(0).findViewById(R.id.txtViewShortDesc)).getText().toString());
		categories.performItemClick(categories.getChildAt(3), 3, 0);
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.layoutCategoryPopup).getVisibility());
		// The jump scrolls the list until group 2's header is the first visible row.
		assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), list.getFirstVisiblePosition());
		assertTrue(RestoTestSupport.screenText(menu).contains("Slow-Roasted Brisket"));
		// Back closes the popup first.
		click(menu.findViewById(R.id.btnCategories));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutCategoryPopup).getVisibility());
		// Back with the popup open closes only the popup; the activity does not finish.
		menu.onBackPressed();
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.layoutCategoryPopup).getVisibility());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void addEditAndRemoveItems() throws Exception {
		MenuListActivity menu = openMenu(new Intent());
		View dialog = openItem(menu, "Classic Burger");
		// Defaults: Medium is preselected and Cheese is unchecked.
		assertTrue(checkBox(dialog, "Medium").isChecked());
		assertFalse(checkBox(dialog, "Cheese").isChecked());
		// A single-select group keeps its one choice: tapping it again changes nothing.
		click(checkBox(dialog, "Medium"));
		assertTrue(checkBox(dialog, "Medium").isChecked());
		click(checkBox(dialog, "Well Done"));
		assertFalse(checkBox(dialog, "Medium").isChecked());
		click(checkBox(dialog, "Cheese"));
		click(checkBox(dialog, "Bacon"));
		// Minus at quantity 1 leaves 1, so the quantity never drops below one; plus then makes it
		// 2.
		click(dialog.findViewById(R.id.btnQtyMinus));
		assertEquals("1", text(dialog, R.id.txtViewQty));
		click(dialog.findViewById(R.id.btnQtyPlus));
		// Worked total: the $11.50 base shown in the cart, plus Cheese $1.00 and Bacon $1.50,
		// gives $14.00; times 2 gives $28.00. Well Done adds nothing.
		assertEquals("Total: $28.00", text(dialog, R.id.txtViewItemTotal));
		((EditText) dialog.findViewById(R.id.editTxtOrderNotes)).setText("No pickles");
		click(dialog.findViewById(R.id.btnAddToOrder));
		assertEquals("Classic Burger was added to your order.", ShadowToast.getTextOfLatestToast());

		dialog = openItem(menu, "Soup of the Day");
		// find matches by prefix, so the option is found by the start of its label.
		click(find(dialog, "Bowl $6.75"));
		assertEquals("Total: $6.75", text(dialog, R.id.txtViewItemTotal));
		click(dialog.findViewById(R.id.btnAddToOrder));

		// Details are read back in the order they were added: the burger first, then the soup.
		ArrayList<OrderDetailData> items = new OrderDetailService(context).getOrderDetailList(appOrderId());
		assertEquals(2, items.size());
		assertEquals(2f, items.get(0).getMenuQuantity(), 0);
		assertEquals("No pickles", items.get(0).getOrderNotes());
		// Only the charged options carry their price in the description; the last two arguments
		// are a currency symbol and the number 2, passed as given.
		assertEquals("Well Done, Cheese (+$1.00), Bacon (+$1.50)~5.00", new OrderDetailOptionService(context).getOrderDetailOptionDescString(items.get(0).getAppOrderDetailId(), "$", 2));
		assertEquals("Bowl", items.get(1).getPriceLabel());
		assertEquals(6.75f, items.get(1).getPrice(), 0.001);

		// The cart: edit the burger (one, no bacon), remove the soup, then the last item.
		tab(menu, 3);
		// The menu only records the started intent, so the test builds a real ReviewOrderActivity
		// from it.
		ReviewOrderActivity cart = Robolectric.buildActivity(ReviewOrderActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		idle();
		String screen = RestoTestSupport.screenText(cart);
		// The burger row shows quantity and unit price in the heading, the options and note below
		// them, and the $28.00 line total.
		assertTrue(screen, screen.contains("2 X Classic Burger - $11.50\n") && screen.contains("Well Done, Cheese (+$1.00), Bacon (+$1.50)\nComment:- No pickles\n$28.00\n"));
		assertTrue(screen, screen.contains("1 X Soup of the Day - $6.75 (Bowl)\n"));
		// Edit reopens the item dialog with the stored choices already checked.
		click(row(cart, 0).findViewById(R.id.txtViewEditItem));
		dialog = latestDialog();
		assertTrue(checkBox(dialog, "Well Done").isChecked() && checkBox(dialog, "Bacon").isChecked());
		click(checkBox(dialog, "Bacon"));
		click(dialog.findViewById(R.id.btnQtyMinus));
		// Worked total: $11.50 plus Cheese $1.00 at quantity 1 is $12.50 once Bacon is cleared.
		assertEquals("Total: $12.50", text(dialog, R.id.txtViewItemTotal));
		click(find(dialog, "Update"));
		screen = RestoTestSupport.screenText(cart);
		assertTrue(screen, screen.contains("1 X Classic Burger - $11.50\n") && screen.contains("Well Done, Cheese (+$1.00)\nComment:- No pickles\n$12.50\n"));

		// Removing a row while others remain asks through an AlertDialog; its positive button
		// deletes the detail.
		click(row(cart, 1).findViewById(R.id.txtViewRemoveItem));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, new OrderDetailService(context).getOrderDetailList(appOrderId()).size());
		assertFalse(RestoTestSupport.screenText(cart).contains("Soup of the Day"));

		// Removing the last remaining row shows a different prompt, and No must keep the item.
		click(row(cart, 0).findViewById(R.id.txtViewRemoveItem));
		click(find(latestDialog(), "No"));
		assertEquals(1, new OrderDetailService(context).getOrderDetailList(appOrderId()).size());
		click(row(cart, 0).findViewById(R.id.txtViewRemoveItem));
		assertTrue(textOf(latestDialog()).contains("This is the only item of your order."));
		click(find(latestDialog(), "Yes"));
		// Removing the only item also ends the order: no order is in progress and the empty-cart
		// layout is shown.
		assertEquals(0, appOrderId());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layoutEmptyCart).getVisibility());
	}

	@Test
	public void cartRowsOfClosingDealsAndColours() throws Exception {
		MenuItemService menuItems = new MenuItemService(context);
		OrderDetailService details = new OrderDetailService(context);
		// Seeds two items straight through the service; rows follow insertion order, so item 1025
		// is row 0 and item 1001 is row 1.
		details.addItemToOrder(menuItems.getMenuItemData_app(1025, null), 1, "", 5f, "", null);
		details.addItemToOrder(menuItems.getMenuItemData_app(1001, null), 1, "", 7.5f, "", null);
		// Built without an intent: the cart takes the order in progress from app state.
		ReviewOrderActivity cart = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();
		idle();
		View deal = row(cart, 0);
		assertFalse(deal.findViewById(R.id.txtViewEditItem).isEnabled());
		// Price and total take the body text colour, like the name.
		int body = AppCustomizationUtil.getAppConfigMapValue(cart, "APP_CUST_BODY_TEXT_COLOR");
		assertEquals(body, ((TextView) row(cart, 1).findViewById(R.id.txtViewPrice)).getCurrentTextColor());
		assertEquals(body, ((TextView) row(cart, 1).findViewById(R.id.txtViewItemTotalPrice)).getCurrentTextColor());
		assertTrue(row(cart, 1).findViewById(R.id.txtViewEditItem).isEnabled());
		// A row scrolled into the deal row's view can be edited again.
		ListView list = (ListView) cart.findViewById(R.id.listViewReviewOrder);
		// Passing the deal row as convertView makes the adapter reuse it for row 1. The edit link
		// must be enabled again, so reuse must not carry the deal's disabled state over.
		assertTrue(list.getAdapter().getView(1, deal, list).findViewById(R.id.txtViewEditItem).isEnabled());
	}

	@Test
	public void leaveWithOrderInProgress() throws Exception {
		// Seeds an order so the menu opens with one in progress.
		new OrderDetailService(context).addItemToOrder(new MenuItemService(context).getMenuItemData_app(1001, null), 1, "", 7.5f, "", null);
		int orderId = appOrderId();
		MenuListActivity menu = openMenu(new Intent());
		// With an order in progress, tapping the toolbar title asks before going to restaurant
		// selection.
		click(menu.findViewById(R.id.customToolbarTitle));
		assertTrue(textOf(latestDialog()).contains("There is currently active order."));
		// No keeps the order and starts nothing.
		click(find(latestDialog(), "No"));
		assertEquals(orderId, appOrderId());
		assertNull(shadowOf(menu).getNextStartedActivity());
		click(menu.findViewById(R.id.customToolbarTitle));
		click(find(latestDialog(), "Yes"));
		assertEquals(0, appOrderId());
		// Yes deletes the stored order itself, not just the cached id.
		assertNull(new OrderService(context).getOrderData(orderId, null, -1, false, 0));
		assertEquals(RestaurantSelectionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Back, from above another screen: another tab goes to the menu tab first, then it asks.
		new OrderDetailService(context).addItemToOrder(new MenuItemService(context).getMenuItemData_app(1001, null), 1, "", 7.5f, "", null);
		menu = openMenu(new Intent());
		// The shadow reports the menu as not being the task root; after Yes, back then finishes
		// the activity.
		shadowOf(menu).setIsTaskRoot(false);
		tab(menu, 2);
		menu.onBackPressed();
		idle();
		assertTrue(fragment(menu) instanceof MenuListFragment);
		// From the menu tab, back asks about the order; No keeps both the order and the activity.
		menu.onBackPressed();
		click(find(latestDialog(), "No"));
		assertFalse(menu.isFinishing());
		assertTrue(appOrderId() > 0);
		menu.onBackPressed();
		click(find(latestDialog(), "Yes"));
		assertEquals(0, appOrderId());
		assertTrue(menu.isFinishing());

		// Without an order the title goes straight to the restaurants.
		menu = openMenu(new Intent());
		click(menu.findViewById(R.id.customToolbarTitle));
		assertEquals(RestaurantSelectionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationPrompts() throws Exception {
		// With this extra, the menu opens a coupon popup at launch showing the coupon's text.
		MenuListActivity menu = openMenu(new Intent().putExtra("isFBLikeCouponNotification", true));
		View popup = latestDialog();
		assertTrue(textOf(popup), textOf(popup).contains("Like us on Facebook to get following coupon-\n$5 off for liking us on Facebook"));
		click(popup.findViewById(R.id.btnQuitPopup));
		// The quit button dismisses the popup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Offers notification: the offers tab.
		menu = openMenu(new Intent().putExtra("isFromNotification", true));
		// The offers extra selects the tab at position 2.
		assertEquals(2, bar(menu).getCurrentItem());
		assertTrue(fragment(menu) instanceof OfferFragment);

		// Wi-Fi: Yes connects to the network of the notification.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is disabled first so that the prompt enabling it can be observed.
		wifi.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects an SSID wrapped in double quotes.
		config.SSID = "\"VictorsKafe\"";
		int networkId = wifi.addNetwork(config);
		menu = openMenu(new Intent().putExtra("isWifiAvailable", true).putExtra("networkId", networkId));
		assertTrue(textOf(latestDialog()).contains("Free Wi-Fi of the restaurant is available."));
		click(find(latestDialog(), "Yes"));
		assertTrue(wifi.isWifiEnabled());
		// The first element of the pair is the id of the network last enabled.
		assertEquals(networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// Without a known network the Wi-Fi settings open.
		menu = openMenu(new Intent().putExtra("isWifiAvailable", true));
		click(find(latestDialog(), "Yes"));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		// A restaurant without a Facebook coupon: the reason, no popup.
		RestoTestSupport.chooseRestaurant(2);
		openMenu(new Intent().putExtra("isFBLikeCouponNotification", true));
		// For restaurant 2 the same extra gives a toast with the reason instead of a popup.
		assertEquals("There is no Facebook coupon at the moment.", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	private MenuListActivity openMenu(Intent intent) {
		// setClass keeps any extras the caller already put on the intent.
		intent.setClass(context, MenuListActivity.class);
		// setup runs create, start, post-create and resume, then makes the window visible.
		menuController = Robolectric.buildActivity(MenuListActivity.class, intent).setup();
		// Work the activity queued during setup has run before the activity is returned.
		idle();
		return menuController.get();
	}

	private static void idle() {
		// Runs every task due on the main looper, so whatever an action queued is done before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View view) {
		// A null view from find fails with an assertion instead of a NullPointerException.
		assertNotNull(view);
		view.performClick();
		idle();
	}

	private static AHBottomNavigation bar(MenuListActivity menu) {
		return (AHBottomNavigation) menu.findViewById(R.id.bottom_navigation);
	}

	private static void tab(MenuListActivity menu, int position) {
		// Clicking the tab's own view goes through the bar's click handling, as a user tap would.
		click(bar(menu).getViewAtPosition(position));
	}

	private static String badge(MenuListActivity menu, int position) {
		// The badge text lives in the library's notification view and is empty when no badge
		// shows.
		return ((TextView) bar(menu).getViewAtPosition(position).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString();
	}

	private static Fragment fragment(MenuListActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static String title(MenuListActivity menu) {
		return text(menu.getWindow().getDecorView(), R.id.customToolbarTitle);
	}

	private int appOrderId() {
		// 0 means no order is in progress, as the tests assert after removing the last item.
		return RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess();
	}

	/**
	 * Taps the item in the menu list; returns the item dialog.
	 */
	private static View openItem(MenuListActivity menu, String name) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.expListViewMenu);
		// Walks flat positions, offsetting by the first visible position to get the child. Rows
		// that are not laid out give null and are skipped, which is why the class uses a tall
		// screen.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			TextView shortDesc = row == null ? null : (TextView) row.findViewById(R.id.txtViewShortDesc);
			if (shortDesc != null && name.contentEquals(shortDesc.getText())) {
				// Clicks with flat position i, the same position the list's item click listener
				// receives.
				list.performItemClick(row, i, 0);
				idle();
				return latestDialog();
			}
		}
		// Reached only when no laid-out row carries that name.
		throw new AssertionError(name + " is not on the menu");
	}

	private static void addItem(MenuListActivity menu, String name) {
		click(openItem(menu, name).findViewById(R.id.btnAddToOrder));
	}

	private static View row(ReviewOrderActivity cart, int position) {
		return ((ListView) cart.findViewById(R.id.listViewReviewOrder)).getChildAt(position);
	}

	private static View latestDialog() {
		// Takes only the most recent dialog; the assertion rejects one that has already been
		// dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	private static CheckBox checkBox(View root, String label) {
		// The cast holds because a CheckBox is a TextView whose label is its text.
		return (CheckBox) find(root, label);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The first shown TextView whose text starts with the given text.
	 */
	private static View find(View root, String start) {
		// Invisible and gone views are skipped together with their whole subtrees.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Depth-first in child order, so the first visible TextView whose text starts with the
		// given text is returned.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), start);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(View root) {
		StringBuilder sb = new StringBuilder();
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				// Every visible TextView, buttons included, adds its text followed by a newline.
				sb.append(((TextView) root).getText()).append("\n");
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					sb.append(textOf(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
