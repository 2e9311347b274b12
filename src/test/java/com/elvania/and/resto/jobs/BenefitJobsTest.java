/*
 * Robolectric tests for the benefit screens: delivery addresses, offers and coupons, loyalty
 * points, store credit, gift cards, vouchers and referrals. Each test starts the test server from
 * RestoTestSupport and resets the app, picks a restaurant, usually logs in, and builds an order
 * through the services. It then drives activities by typing, clicking and idling the main looper.
 * Assertions read toasts, the latest dialog, the in-progress order read fresh from the local
 * database, and rows on the server. Results between activities are handed over with receiveResult,
 * and the static Stripe.approveForTests flag, which decides whether a card payment is declined, is
 * reset after each test.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.FinalizeOrderActivity;
import com.elvania.and.resto.and.ui.GiftCardActivity;
import com.elvania.and.resto.and.ui.MasterAppCouponsActivity;
import com.elvania.and.resto.and.ui.MasterAppUserLoginActivity;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.OrderDeliveryAddressActivity;
import com.elvania.and.resto.and.ui.PickAddressFrmMapActivity;
import com.elvania.and.resto.and.ui.ReferralFriendListActivity;
import com.elvania.and.resto.and.ui.ReviewOrderActivity;
import com.elvania.and.resto.and.ui.VoucherActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.MenuItemDBHandler;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.CreditService;
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * Jobs J31-J38: delivery addresses, offers and coupons, loyalty, store credit, gift cards, vouchers, referral.
 */
@RunWith(RobolectricTestRunner.class)
public class BenefitJobsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a running test server and a reset app, so it doesn't see the state
		// an earlier test left behind.
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The flag is static; left true, the next test's first card payment would be approved
		// instead of declined.
		Stripe.approveForTests = false;
	}

	private void idle() {
		// idleFor moves the fake clock on a second and runs whatever falls due, so work the
		// screens post with a short delay has run before the next assertion; CheckoutJobsTest's
		// idle only runs what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** An order in progress at the chosen restaurant with these items (one each). */
	private void order(String deliveryType, int... menuIds) {
		// deliveryType is passed as the tests give it, "H" in the address tests and "T" in the
		// others; the remaining arguments are left at zero or empty.
		new AppService(context).changeSelectedDeliveryOption(deliveryType, 0, "", 0);
		for (int menuId : menuIds) {
			MenuItemData item = new MenuItemDBHandler(context).getByKey(menuId);
			// Each item goes in with quantity 1 at its first price, under the label "Price".
			new OrderDetailService(context).addItemToOrder(item, 1, "Price", item.getPrice1(), "", null);
		}
	}

	private OrderData currentOrder() {
		// The order id comes from the cached app state and the order is read fresh on each call,
		// so assertions see what the screens last saved.
		return new OrderService(context).getOrderData(RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess(), null, -1, true, 0);
	}

	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private String dialogText() {
		return dialogText(R.id.txtViewDialogContent);
	}

	private String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// A null intent becomes a plain intent for the class; setup() takes the activity through
		// create, start and resume, and the idle lets its posted work finish.
		T act = Robolectric.buildActivity(cls, intent != null ? intent : new Intent(context, cls)).setup().get();
		idle();
		return act;
	}

	/** The delivery addresses in the order flow, as the cart opens them. */
	private Activity deliveryAddresses() {
		// With isOrderProcessFlow set, picking a row finishes the list with a result, as
		// j31DeliveryAddresses checks.
		return start(OrderDeliveryAddressActivity.class, new Intent(context, OrderDeliveryAddressActivity.class).putExtra("isOrderProcessFlow", true));
	}

	private void fillAddress(Activity act, String line, String zip) {
		// The form lives in the fragment container; city, state and phone are fixed, so only the
		// first line and zip vary, and an empty line leaves a required field blank.
		View form = act.findViewById(R.id.fragmentContainer);
		type(form, R.id.editTxtAddressLine1, line);
		type(form, R.id.editTxtAddressCity, "New York");
		type(form, R.id.editTxtAddressState, "NY");
		type(form, R.id.editTxtAddressPIN, zip);
		type(form, R.id.editTxtPersonContactNo, "2125550199");
	}

	private Map<String, String> serverRow(String table, String col, Object value) {
		// The value is matched by its string form, so int ids work;
		// j31UnservedAddressFromTheProfile expects null when no row matches.
		return RestoTestSupport.server.getData().first(table, col, String.valueOf(value));
	}

	private View decor(Activity act) {
		return act.getWindow().getDecorView();
	}

	/** Edits the listed address with this first line. */
	private void editAddress(Activity act, String line) {
		ListView list = (ListView) act.findViewById(R.id.listViewDelAddress);
		for (int i = 0; i < list.getCount(); i++) {
			if (line.equals(((DelAddressData) list.getItemAtPosition(i)).getAddressLine1())) {
				// getView builds a fresh row view for position i and its edit button is clicked;
				// the loop doesn't stop, so every row with that first line gets a click.
				click(list.getAdapter().getView(i, null, list), R.id.btnEditAddress);
			}
		}
	}

	// J31: add an address (a required field left empty first), edit it, pick it for the order.
	@Test
	public void j31DeliveryAddresses() throws Exception {
		RestoTestSupport.chooseRestaurant(3);
		RestoTestSupport.login();
		order("H", 3001, 3002);
		Activity act = deliveryAddresses();
		// The first save leaves the first line empty and must be refused with the required-field
		// toast; the second save creates the address.
		click(decor(act), R.id.btnAddNewAddress);
		fillAddress(act, "", "10036");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals(context.getString(R.string.requiredFieldValidationString), ShadowToast.getTextOfLatestToast());
		fillAddress(act, "250 W 44th St", "10036");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals("Delivery address created successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(RestoTestSupport.screenText(act).contains("250 W 44th St, New York, NY, 10036"));
		// The id comes from the server row the save created and ties the later edit and pick
		// checks to that one address.
		int id = Integer.parseInt(serverRow("deladdress", "addressLine1", "250 W 44th St").get("delAddressId"));

		editAddress(act, "250 W 44th St");
		assertTrue(RestoTestSupport.screenText(act).contains(context.getString(R.string.lblUpdateDeliveryAddress)));
		type(decor(act), R.id.editTxtAddressLine1, "252 W 44th St");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals("Delivery address updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("252 W 44th St", serverRow("deladdress", "delAddressId", id).get("addressLine1"));

		ListView list = (ListView) act.findViewById(R.id.listViewDelAddress);
		// Row 0 is taken as the edited address; picking it finishes the list with RESULT_OK and
		// its id, and the order in progress gets the address and a delivery charge of 3.0.
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(id, shadowOf(act).getResultIntent().getIntExtra("deliveryAddressId", 0));
		assertEquals(id, currentOrder().getDeliveryAddressId());
		assertEquals(3.0f, currentOrder().getDeliveryCharges(), 0.001);
	}

	// J31 at checkout: an address the restaurant doesn't deliver to; "Place as Carry Out" makes the
	// order a carry-out with no delivery charge, and checkout goes on to the time step.
	@Test
	public void j31UnservedAddressPlacedAsCarryOut() throws Exception {
		RestoTestSupport.chooseRestaurant(3);
		RestoTestSupport.login();
		order("H", 3001, 3002);
		ReviewOrderActivity cart = cart();
		click(decor(cart), R.id.btnCheckout);
		// Checkout of a delivery order opens the address list; the list is started from that very
		// intent so its result can be handed back to the cart under it.
		Intent addresses = shadowOf(cart).getNextStartedActivity();
		Activity act = start(OrderDeliveryAddressActivity.class, addresses);
		click(decor(act), R.id.btnAddNewAddress);
		fillAddress(act, "1 Main St", "10099");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals(context.getString(R.string.lblCorrectDelAddress), dialogText());
		// In this dialog the negative button is the carry-out choice; it finishes the address
		// list, whose result is delivered to the cart by hand because activities built apart don't
		// pass results to each other here.
		click(content(dialog()), R.id.btnNegative);
		assertTrue(act.isFinishing());
		shadowOf(cart).receiveResult(addresses, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		idle();
		String screen = RestoTestSupport.screenText(cart);
		// The cart now shows a carry-out order with its $29.40 total and no delivery-charge line,
		// and checkout goes on to the time step.
		assertTrue(screen, screen.contains("Order Type: Carry Out") && screen.contains("$29.40") && !screen.contains("Delivery Charges"));
		click(decor(cart), R.id.btnCheckout);
		assertEquals(FinalizeOrderActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	// J31 from the profile, with no order in progress: an address the restaurant doesn't deliver to
	// gets the reason, and is not saved.
	@Test
	public void j31UnservedAddressFromTheProfile() throws Exception {
		RestoTestSupport.chooseRestaurant(3);
		RestoTestSupport.login();
		MenuListActivity menu = menuHome(false);
		menu.loadUserProfileFragment();
		idle();
		ListView profile = (ListView) menu.findViewById(R.id.listView_userProfile);
		// Profile row 4 opens the addresses; getView builds that row's view, and the list started
		// by the click is taken from the menu's next started activity.
		profile.getAdapter().getView(4, null, profile).performClick();
		idle();
		Activity act = start(OrderDeliveryAddressActivity.class, shadowOf(menu).getNextStartedActivity());
		click(decor(act), R.id.btnAddNewAddress);
		fillAddress(act, "1 Main St", "10099");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals("We do not deliver to zip code 10099.", dialogText());
		// The refused address never reached the server.
		assertNull(serverRow("deladdress", "addressLine1", "1 Main St"));
	}

	// J31 from the map: the picked point goes on the address (it is located by it), and a map pick
	// while editing updates that address with its title kept. Saved addresses come from the server.
	@Test
	public void j31AddressFromMap() throws Exception {
		// The server row is changed before login so the address list synced afterwards carries the
		// title, which the later edit must keep.
		RestoTestSupport.server.getData().first("deladdress", "delAddressId", "101").put("title", "APARTMENT");
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		order("H", 1021, 1023);
		Activity act = deliveryAddresses();
		assertTrue(RestoTestSupport.screenText(act).contains("55 Water St, New York, NY, 10041"));
		click(decor(act), R.id.btnAddNewAddress);
		pickFromMap(act, new LatLng(40.7228, -74.0060));
		fillAddress(act, "100 Broadway", "10005");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals("Delivery address created successfully", ShadowToast.getTextOfLatestToast());
		// The picked latitude is stored on the new address, and the charge stored with it is 2.00.
		assertEquals("40.7228", serverRow("deladdress", "addressLine1", "100 Broadway").get("lat"));
		assertEquals("2.00", serverRow("deladdress", "addressLine1", "100 Broadway").get("delCharges"));

		editAddress(act, "55 Water St");
		pickFromMap(act, null);
		fillAddress(act, "57 Water St", "10041");
		click(decor(act), R.id.btnSaveAddress);
		assertEquals("Delivery address updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("57 Water St", serverRow("deladdress", "delAddressId", 101).get("addressLine1"));
		assertEquals("APARTMENT", serverRow("deladdress", "delAddressId", 101).get("title"));
		// Exactly one row has the new first line, so the edit changed address 101 in place instead
		// of adding another.
		assertEquals(1, RestoTestSupport.server.getData().where("deladdress", "addressLine1", "57 Water St").size());
	}

	/** Opens the map from the address form, moves it to the point (null: where it starts) and uses it. */
	private void pickFromMap(Activity act, LatLng point) {
		// The map is started for a result; its intent is taken from the form's activity and used
		// again to hand the map's result back.
		click(decor(act), R.id.btnSaveAddressMap);
		Intent mapIntent = shadowOf(act).getNextStartedActivityForResult().intent;
		Activity map = start(PickAddressFrmMapActivity.class, mapIntent);
		// The camera moves inside the getMapAsync callback, which only runs when the looper idles;
		// idling before the click makes the moved point the one used.
		if (point != null) {
			((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15)));
		}
		idle();
		click(decor(map), R.id.btnUseThisLocation);
		shadowOf(act).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		idle();
	}

	private MenuListActivity menuHome(boolean offers) {
		// offers is sent as the isFromNotification extra; true opens the menu on the offers list,
		// which j32OffersTab relies on.
		return start(MenuListActivity.class, new Intent(context, MenuListActivity.class).putExtra("isFromNotification", offers));
	}

	private View offerRow(Activity act, int position) {
		RecyclerView list = (RecyclerView) act.findViewById(R.id.listViewCouponList);
		// A RecyclerView only has holders for bound rows, so the row is scrolled to and laid out
		// first; findViewHolderForAdapterPosition gives null for an unbound row.
		list.scrollToPosition(position);
		idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private View content(Dialog d) {
		// Views inside a dialog are looked up from its window's content view.
		return d.findViewById(android.R.id.content);
	}

	private ReviewOrderActivity cart() {
		return start(ReviewOrderActivity.class, null);
	}

	// J32: offers and a closing deal; a guest can't add a coupon; use an offer (kept for the next
	// order, which gets it in the cart); add a coupon (a wrong code first); other restaurants' coupons
	// clear the order after confirmation.
	@Test
	public void j32OffersTab() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		// As a guest: ten offers including a closing deal and SAVE10, and the add-coupon button
		// asks to log in instead.
		MenuListActivity act = menuHome(true);
		String screen = RestoTestSupport.screenText(act);
		assertTrue(screen.contains("Closing deal: four muffins for $5.00"));
		assertTrue(screen.contains("Use Code: SAVE10"));
		assertEquals(10, ((RecyclerView) act.findViewById(R.id.listViewCouponList)).getAdapter().getItemCount());
		click(decor(act), R.id.fabAddCoupon);
		assertEquals(context.getString(R.string.msgLoginUser), dialogText());

		RestoTestSupport.login();
		// The menu is opened again after login so it is built for a logged-in user; offer row 1 is
		// SAVE10, whose detail fragment is found under the empty tag.
		act = menuHome(true);
		offerRow(act, 1).performClick();
		idle();
		View use = act.getSupportFragmentManager().findFragmentByTag("").getView();
		assertEquals("SAVE10", ((TextView) use.findViewById(R.id.txtViewHeaderTitle)).getText().toString());
		click(use, R.id.btnUseCoupon);
		assertEquals(context.getString(R.string.msgCouponSaved4NextOrder), ShadowToast.getTextOfLatestToast());
		// The saved coupon is applied when this new order's cart opens: coupon 1 with a $2.75
		// discount, shown as -$2.75.
		order("T", 1021, 1023);
		ReviewOrderActivity cart = cart();
		assertEquals(context.getString(R.string.msgCouponApplySuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, currentOrder().getAppliedCouponId());
		assertEquals(2.75f, currentOrder().getDiscountAmt(), 0.001);
		assertTrue(RestoTestSupport.screenText(cart).contains("-$2.75"));

		// The add-coupon button is clicked on the first menu activity; an unknown code shows its
		// error inside the dialog, and a valid one closes the dialog with a toast.
		click(decor(act), R.id.fabAddCoupon);
		Dialog add = dialog();
		type(content(add), R.id.editTxtCouponCode, "NOPE");
		click(content(add), R.id.btnAddCoupon);
		assertEquals("Coupon code NOPE is not valid.", ((TextView) add.findViewById(R.id.txtViewErrorMsg)).getText().toString());
		type(content(add), R.id.editTxtCouponCode, "REFER5");
		click(content(add), R.id.btnAddCoupon);
		assertEquals(context.getString(R.string.msgCouponAdded, "REFER5"), ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isShowing());

		// Confirming the other-restaurants dialog clears the order in progress, so its id reads 0,
		// and opens the coupons of every restaurant.
		click(decor(act), R.id.fabOtherRestCoupons);
		click(content(dialog()), R.id.btnPositive);
		assertEquals(MasterAppCouponsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
	}

	private int couponPosition(ListView list, String code) {
		for (int i = 0; i < list.getCount(); i++) {
			if (code.equals(((CouponData) list.getItemAtPosition(i)).getCouponCode())) {
				return i;
			}
		}
		// When no listed coupon has the code, the test fails with an AssertionError naming it.
		throw new AssertionError(code);
	}

	// J33: the cart's coupon dialog: a wrong code, then a listed coupon picked and a code typed over
	// it: the typed code is applied.
	@Test
	public void j33ApplyCouponInCart() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		order("T", 1021, 1023);
		ReviewOrderActivity cart = cart();
		click(decor(cart), R.id.btnApplyCoupon);
		// The latest dialog here is the coupon list; the NOPE error opens a dialog of its own,
		// closed with its positive button before the list is used.
		Dialog coupons = dialog();
		type(content(coupons), R.id.editTxtCouponCode, "NOPE");
		click(content(coupons), R.id.btnApplyCoupon);
		assertEquals("Coupon code NOPE is not valid.", dialogText());
		click(content(dialog()), R.id.btnPositive);

		ListView list = (ListView) coupons.findViewById(R.id.listViewCoupons);
		shadowOf(list).performItemClick(couponPosition(list, "FLAT5"));
		idle();
		// A typed code wins over the picked row: SAVE10, coupon 1, is applied rather than FLAT5.
		type(content(coupons), R.id.editTxtCouponCode, "SAVE10");
		click(content(coupons), R.id.btnApplyCoupon);
		assertEquals(context.getString(R.string.msgCouponApplySuccess), dialogText());
		assertEquals(1, currentOrder().getAppliedCouponId());
		assertTrue(RestoTestSupport.screenText(cart).contains("-$2.75"));
	}

	// J33: my coupons (More tab, read only): pick one and order with it; the cart of the order in
	// progress gets it.
	@Test
	public void j33OrderWithMyCoupon() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		order("T", 1021, 1023);
		MenuListActivity act = menuHome(false);
		act.loadMoreFragment();
		idle();
		ListView more = (ListView) act.findViewById(R.id.listViewMore);
		// More-list row 6 opens the user's coupons; placing an order with FLAT5 starts the cart,
		// which applies it as coupon 2 with $5.00 off.
		shadowOf(more).performItemClick(6);
		idle();
		Dialog coupons = dialog();
		ListView list = (ListView) coupons.findViewById(R.id.listViewCoupons);
		shadowOf(list).performItemClick(couponPosition(list, "FLAT5"));
		idle();
		click(content(coupons), R.id.btnPlaceOrderWithCoupon);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ReviewOrderActivity.class.getName(), next.getComponent().getClassName());
		ReviewOrderActivity cart = start(ReviewOrderActivity.class, next);
		assertEquals(2, currentOrder().getAppliedCouponId());
		assertTrue(RestoTestSupport.screenText(cart).contains("-$5.00"));
	}

	/** Starts the screen a service has just asked for. */
	private Activity startedScreen() throws Exception {
		// Services start their screens from the application context, so the intent is taken from
		// the application's shadow and its class is loaded by its component name.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	// J34: every restaurant's coupons; ordering with one selects its restaurant and the cart of the
	// new order gets it.
	@Test
	public void j34CouponsOfAllRestaurants() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		// Lists the coupons of all restaurants, 13 here. Taking BELLA10 asks to order at its
		// restaurant; the positive button selects restaurant 2 and opens its menu, and the new
		// order's cart applies coupon 11 with $2.30 off.
		new CouponService(context).navigate2Coupons4MasterApp(false);
		MasterAppCouponsActivity act = (MasterAppCouponsActivity) startedScreen();
		assertTrue(RestoTestSupport.screenText(act).contains("Applicable for Victor's Kafe"));
		ListView list = (ListView) act.findViewById(R.id.listViewCoupons);
		assertEquals(13, list.getCount());
		shadowOf(list).performItemClick(couponPosition(list, "BELLA10"));
		idle();
		assertEquals(context.getString(R.string.msgOrderWithCouponAt, "Bella Napoli"), dialogText(android.R.id.message));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MenuListActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, RestoAppCache.getAppState(context).getSelectedRestoId());
		order("T", 2001, 2011);
		cart();
		assertEquals(11, currentOrder().getAppliedCouponId());
		assertEquals(2.30f, currentOrder().getDiscountAmt(), 0.001);
	}

	// J35: the profile's loyalty dialog (points, redeeming, formula), the discounts step's help and
	// formula, and the master app's loyalty screen.
	@Test
	public void j35LoyaltyPoints() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		order("T", 1021, 1023);
		MenuListActivity act = menuHome(false);
		act.loadUserProfileFragment();
		idle();
		ListView profile = (ListView) act.findViewById(R.id.listView_userProfile);
		// Profile row 3 opens the loyalty dialog: 250 points, redeemed in blocks of 100 worth
		// $5.00 each.
		profile.getAdapter().getView(3, null, profile).performClick();
		idle();
		assertEquals("Available points: 250", dialogText(R.id.txtViewAvailablePoints));
		assertEquals("Points are redeemed in blocks of 100; each block is worth $5.00.", dialogText(R.id.txtViewRedeemRule));
		assertTrue(dialogText(R.id.txtViewFormula).contains("100 points = $5.00"));

		// Checkout starts with no intent; choosing a time an hour ahead moves it on, and the
		// benefits tab then holds the loyalty help and formula buttons.
		FinalizeOrderActivity checkout = start(FinalizeOrderActivity.class, null);
		checkout.onTimeSelected(System.currentTimeMillis() + 3600000L);
		idle(); // the tip step shows
		click(decor(checkout), R.id.txtViewAddBenefit);
		click(decor(checkout), R.id.btnLoyaltyHelp);
		// Of the 250 points held, the help shows 100 redeemable on this order for $5.00.
		assertEquals(context.getString(R.string.msgRedeemable4Order, 100, "$5.00"), dialogText(R.id.txtViewRedeemable));
		click(decor(checkout), R.id.btnLoyaltyInfo);
		assertTrue(dialogText(R.id.txtViewDescription).contains("Orders from $10.00: up to 100 points"));

		// The master app's loyalty screen shows the points and each restaurant's earn rule;
		// restaurant 2 must not appear on it.
		new LoyaltyPointService(context).navigate2LP4MAsterApp(true);
		String screen = RestoTestSupport.screenText(startedScreen());
		assertTrue(screen.contains("Available points: 250"));
		assertTrue(screen.contains("Spice Route\nEarn 1 loyalty points for every $1.00 spent. 50 points = $2.00."));
		assertTrue(!screen.contains("Bella Napoli"));
	}

	// J36: store credit and gift cards; a guest is asked to log in.
	@Test
	public void j36StoreCredit() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		new CreditService(context).navigate2Credits4MasterApp(true);
		// As a guest the credit screen asks to log in; after login it shows $20.00 of store credit
		// and the $25.00 balance of gift card GC100001.
		assertTrue(RestoTestSupport.screenText(startedScreen()).contains("Please login to continue"));
		RestoTestSupport.login();
		new CreditService(context).navigate2Credits4MasterApp(true);
		String screen = RestoTestSupport.screenText(startedScreen());
		assertTrue(screen.contains("Your store credit: $20.00"));
		assertTrue(screen.contains("Balance of gift card GC100001: $25.00"));
	}

	/**
	 * Card number, expiry and CVC are typed into the payment container and paid;
	 * Stripe.approveForTests decides whether the payment is declined.
	 */
	private void payByCard(Activity act) {
		View pay = act.findViewById(R.id.paymentContainer);
		type(pay, R.id.editTxtCardNumber, "4242424242424242");
		type(pay, R.id.editTxtExpiryDate, "12/30");
		type(pay, R.id.editTxtCVC, "123");
		click(pay, R.id.btnPayNow);
	}

	// J37: buy gift cards for two friends (the gateway declines first), recharge a card with an
	// offer, buy a voucher.
	@Test
	public void j37GiftCardsAndVoucher() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		Activity gc = start(GiftCardActivity.class, null);
		type(decor(gc), R.id.editTxtGCAmount, "25");
		type(decor(gc), R.id.editTxtToEmailIds, "ann@example.com, bob@example.com");
		// Two comma-separated recipients buy two cards of $25.00 each.
		click(decor(gc), R.id.btnContinueBuyGiftCard);
		payByCard(gc);
		// With approveForTests still false the card is declined; the dialog is dismissed before
		// the retry.
		assertEquals("Your card was declined.", dialogText());
		dialog().dismiss();
		Stripe.approveForTests = true;
		payByCard(gc);
		// After approval each recipient has a card on the server whose balance is the full $25.00.
		assertTrue(RestoTestSupport.screenText(gc).contains("Your gift card code: GC100002,GC100003 ($25.00 each, for ann@example.com,bob@example.com)."));
		assertEquals("25.00", serverRow("giftcard", "toEmailId", "bob@example.com").get("balance"));

		click(decor(gc), R.id.btnRechargeGiftCard);
		type(decor(gc), R.id.editTxtGCCode, "GC100001");
		((RadioGroup) gc.findViewById(R.id.radioGroupRechargeOptions)).getChildAt(0).performClick();
		// The first recharge option asks $45.00 and lifts the card from its $25.00 balance to
		// $75.00.
		click(decor(gc), R.id.btnContinueRecharge);
		assertTrue(RestoTestSupport.screenText(gc).contains("Pay $45.00"));
		payByCard(gc);
		assertTrue(RestoTestSupport.screenText(gc).contains("Your total balance is $75.00"));
		assertEquals("75.00", serverRow("giftcard", "gcCode", "GC100001").get("balance"));

		Activity voucher = start(VoucherActivity.class, null);
		type(decor(voucher), R.id.editTxtVoucherAmount, "30");
		click(decor(voucher), R.id.btnContinueVoucher);
		payByCard(voucher);
		assertTrue(RestoTestSupport.screenText(voucher).contains("Your voucher code: V500002 ($30.00)."));
		// The voucher's buyer name on the server is the logged-in user's.
		assertEquals("Jane Doe", serverRow("voucher", "voucherCode", "V500002").get("buyerName"));
	}

	// J38: a guest is asked to log in; friends referred with their benefit, my code, and sharing it
	// through an app (the share benefit is asked for).
	@Test
	public void j38Referral() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		Activity act = start(ReferralFriendListActivity.class, null);
		// As a guest the referral screen asks for login, and refer-a-friend's confirmation opens
		// the master app login.
		assertTrue(RestoTestSupport.screenText(act).contains("This feature requires user login."));
		click(decor(act), R.id.btnReferFriend);
		click(content(dialog()), R.id.btnPositive);
		assertEquals(MasterAppUserLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		RestoTestSupport.login();
		// A chat app is registered for plain-text ACTION_SEND so the share list has one app, at
		// row 0.
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "com.example.chat.Share";
		chat.nonLocalizedLabel = "Chat";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		act = start(ReferralFriendListActivity.class, null);
		String screen = RestoTestSupport.screenText(act);
		assertTrue(screen.contains("Your referral code is R1P1\n\nRefer a friend and get discount coupon REFER5"));
		// The referred friends are listed with their benefit, or Pending when there is none yet.
		assertTrue(screen.contains("Referred Friend\nBenefit\nJohn Smith\n$5.00\nMary Major\nPending"));
		click(decor(act), R.id.btnReferFriend);
		DialogFragment share = (DialogFragment) ((FragmentActivity) act).getSupportFragmentManager().findFragmentByTag("Refer a Friend");
		// Picking the app sends the share intent to its package with the code in the text, and the
		// server records a share by person 1 for restaurant 1.
		shadowOf((ListView) share.getView().findViewById(R.id.listviewApps)).performItemClick(0);
		idle();
		Intent sent = shadowOf(act).getNextStartedActivity();
		assertEquals("com.example.chat", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Use my code R1P1"));
		assertEquals("1", serverRow("referralshare", "personId", 1).get("restaurantId"));
	}

	// A coupon kept for the next order that its cart can't take is forgotten, with the reason.
	@Test
	public void inProgressCouponTheCartCantTake() throws Exception {
		RestoTestSupport.chooseRestaurant(1);
		CouponService couponService = new CouponService(context);
		// FLAT5 is kept for the next order through the service directly; item 1001 alone is under
		// its $25.00 minimum, so the cart drops the coupon with that reason and clears the kept
		// coupon id.
		couponService.setInProgressCoupon(couponService.getCoupon4Apply("FLAT5", null), false);
		order("T", 1001);
		cart();
		assertEquals("Minimum order amount for this coupon is $25.00.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, currentOrder().getAppliedCouponId());
		assertEquals(0, RestoAppCache.getAppState(context).getInProgressCouponId());
	}
}
