/*
 * Robolectric tests walking checkout from the cart through order type, time, tip, discounts,
 * customer details and summary. setUp pins the default time zone so the current moment reads
 * 12:00, then starts the test server and resets the app; tearDown puts the zone back. Tests change
 * server rows for restaurant 1 before choosing it, add items through the services, open the cart
 * and follow started intents into FinalizeOrderActivity, whose step is named by the fragment in
 * its container. Assertions read the visible text gathered from view trees, toasts, the latest
 * dialog or popup, and the order read fresh from the local database.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.FinalizeOrderActivity;
import com.elvania.and.resto.and.ui.OrderDeliveryAddressActivity;
import com.elvania.and.resto.and.ui.ReviewOrderActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.resto.server.BenefitActions;
import com.elvania.restaurant.victorskafe.R;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Checkout up to the summary (J17-J24, J30). The app reads the real clock: each test runs in a
 * zone where it is 12:00 now, so Victor's Kafe (07:00-23:00, breakfast till 11:00, carry-out wait
 * 20 min, 15-min slots) gives the same slots at any hour.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	/**
	 * The zone in force on entry, restored in tearDown so the noon zone doesn't leak into other
	 * test classes.
	 */
	private TimeZone zone;
	private Context app;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// offset is the time to add to UTC so that now reads 12:00; the double modulo keeps it in
		// [0, day), and past half a day it is moved back a day so the zone stays within twelve
		// hours and fits an int. At 15:00 UTC, 12h − 15h = −3h becomes 21h; 21h exceeds 12h, so
		// the offset is −3h and local time is 12:00.
		long day = 24 * 3600000L, offset = ((12 * 3600000L - System.currentTimeMillis() % day) % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Noon"));
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		FacebookSdk.sdkInitialize(app); // as the menu screen does on the way to the cart
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Victor's Kafe, with a setting of its own changed first ("column", "value", ...). */
	private void chooseVictors(String... settings) throws Exception {
		// Settings come as column, value pairs written onto the server's appstate row for
		// restaurant 1 before it is chosen; an odd count reads past the array's end.
		Map<String, String> row = RestoTestSupport.server.getData().first("appstate", "restaurantId", "1");
		for (int i = 0; i < settings.length; i += 2) {
			row.put(settings[i], settings[i + 1]);
		}
		RestoTestSupport.chooseRestaurant(1);
	}

	private ReviewOrderActivity cart(int... menuIds) {
		for (int menuId : menuIds) {
			// Items come through the menu service and are added once each at their first price and
			// its label; the cart is then built with no intent.
			MenuItemData item = new MenuItemService(app).getMenuItemData_app(menuId, null);
			new OrderDetailService(app).addItemToOrder(item, 1, item.getPriceLbl1Name(), item.getPrice1(), "", null);
		}
		ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class).setup().get();
		idle();
		return review;
	}

	/** Cart, Checkout, carry-out (with its guest count when the restaurant asks for one). */
	private FinalizeOrderActivity carryOut(int... menuIds) {
		ReviewOrderActivity review = cart(menuIds);
		// Checkout opens the order-type popup; carry-out is picked and saved, and the checkout
		// intent it starts is followed.
		click(review.findViewById(R.id.btnCheckout));
		click(popup().findViewById(R.id.radioBtnCarryOut));
		click(popup().findViewById(R.id.btnSaveNoOfGuest));
		return checkout(review);
	}

	private FinalizeOrderActivity checkout(Activity from) {
		// Only from's next started activity is followed, so from must just have started checkout.
		Intent intent = shadowOf(from).getNextStartedActivity();
		FinalizeOrderActivity fin = Robolectric.buildActivity(FinalizeOrderActivity.class, intent).setup().get();
		idle();
		return fin;
	}

	private static void idle() {
		// Runs what is due on the main looper now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	private static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	private View popup() {
		// Order-type and item-removal choices come up in popup windows, reached through the
		// application's shadow.
		return shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
	}

	private static String text(View view) {
		// Depth first, each visible TextView with text adds one line; a hidden or gone view is
		// skipped with all its children, so text under a hidden parent never appears.
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				sb.append(((TextView) view).getText()).append("\n");
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static TextView byText(View view, String text) {
		// Returns the first TextView, button or check box, depth first, whose whole text matches,
		// visible or not; with no match it returns null, and clicking it then throws.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String dialogText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void answer(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicks a button of the latest dialog by its label, such as "OK", "Yes" or "No Thanks".
		click(byText(dialog.getWindow().getDecorView(), button));
	}

	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String step(FinalizeOrderActivity fin) {
		// The fragment in the container names the step, such as "TipFragment" or
		// "OrderSummaryFragment".
		return fin.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass().getSimpleName();
	}

	private OrderData order() {
		// Read fresh on each call from the in-progress order id.
		return new OrderService(app).getOrderData(RestoAppCache.getAppState(app).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
	}

	private String items() {
		ArrayList<String> names = new ArrayList<String>();
		for (OrderDetailData item : new OrderDetailService(app).getOrderDetailList(order().getAppOrderId())) {
			names.add(item.getItemName());
		}
		// List.toString gives text such as "[Classic Burger]", compared whole.
		return names.toString();
	}

	private static String checkedSlot(FinalizeOrderActivity fin) {
		RecyclerView slots = (RecyclerView) fin.findViewById(R.id.rvTimeSlot);
		// Only rows laid out now are looked at; returns the first checked slot's text, or null
		// when none is checked.
		for (int i = 0; i < slots.getChildCount(); i++) {
			CheckBox slot = (CheckBox) slots.getChildAt(i).findViewById(R.id.txtTimeSlot);
			if (slot.isChecked()) {
				return slot.getText().toString();
			}
		}
		return null;
	}

	private static void pickDay(FinalizeOrderActivity fin, int day) {
		RecyclerView days = (RecyclerView) fin.findViewById(R.id.futureDateRecyclerView);
		// Position 0 is today and 1 tomorrow; the row's holder must be bound, so far positions are
		// scrolled to first.
		click(days.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.chkDate));
	}

	private static String time(long ms) {
		// Weekday and 12-hour time in US form: two times match when day and minute agree, dropping
		// the seconds that at() keeps from now.
		return new SimpleDateFormat("EEE hh:mm a", Locale.US).format(ms);
	}

	private static long at(int days, int hour, int minute) {
		// Today plus days at hour:minute in the default zone, the noon zone during a test; seconds
		// and milliseconds stay as now's.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTimeInMillis();
	}

	/** Time (the slot offered first), tip (the default) and discounts (none) as they come. */
	private void toDetails(FinalizeOrderActivity fin) {
		click(fin, R.id.btnTimeContinue);
		click(fin, R.id.btnTipContinue);
		click(fin, R.id.btnContinueOnCoupon);
	}

	/** Time and tip as they come, then SAVE10 typed on the discounts step and taken. */
	private void toDetailsWithSave10(FinalizeOrderActivity fin) {
		click(fin, R.id.btnTimeContinue);
		click(fin, R.id.btnTipContinue);
		((EditText) fin.findViewById(R.id.editTxtCouponCode)).setText("SAVE10");
		// With a code typed, the first click applies it and the second goes on to the details
		// step.
		click(fin, R.id.btnContinueOnCoupon);
		click(fin, R.id.btnContinueOnCoupon);
	}

	private static void clickSpan(TextView view) {
		Spanned text = (Spanned) view.getText();
		// Calls the first ClickableSpan directly, as a tap on the link would; the text must be
		// Spanned and hold at least one span.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
		idle();
	}

	@Test
	public void cartReviewAndDineInWithGuests() throws Exception {
		chooseVictors();
		ReviewOrderActivity review = cart(1021, 1022);
		// Two rows for two items; the $20.14 total is the $18.50 subtotal plus 8.875% tax, $1.64.
		assertEquals(2, ((ListView) review.findViewById(R.id.listViewReviewOrder)).getCount());
		assertTrue(RestoTestSupport.screenText(review).contains("Total Bill\n$20.14"));
		click(review, R.id.btnCheckout);
		View types = popup();
		// Saving before a type is chosen is refused with a toast.
		click(types.findViewById(R.id.btnSaveNoOfGuest));
		assertEquals(app.getString(R.string.lblSelectOrderType), ShadowToast.getTextOfLatestToast());
		click(types.findViewById(R.id.radioBtnDineIn));
		((EditText) types.findViewById(R.id.editTxtDineInNoOfGuest)).setText("0");
		// Dine-in with 0 guests is refused and starts nothing; 3 guests goes on to checkout with
		// type D.
		click(types.findViewById(R.id.btnSaveNoOfGuest));
		assertEquals("Please enter the No. of Guest for Dine In!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(review).getNextStartedActivity());
		((EditText) types.findViewById(R.id.editTxtDineInNoOfGuest)).setText("3");
		click(types.findViewById(R.id.btnSaveNoOfGuest));
		FinalizeOrderActivity fin = checkout(review);
		assertEquals("D", order().getDeliveryType());
		assertEquals(3, order().getNumberOfGuest());
		assertTrue(RestoTestSupport.screenText(fin).contains("Dine in time"));
		// At noon the first dine-in slot, 12:15 PM, is offered checked.
		assertEquals("12:15 PM", checkedSlot(fin));
	}

	@Test
	public void corporateWithCompanyThenItemsNotServedForDeliveryRemoved() throws Exception {
		chooseVictors();
		RestoTestSupport.login();
		ReviewOrderActivity review = cart(1011, 1024);
		click(review, R.id.btnCheckout);
		View types = popup();
		// This order offers no carry-out; corporate delivery without a company asks for one, and
		// the instructions stay hidden until a company is picked.
		assertEquals(View.GONE, types.findViewById(R.id.radioBtnCarryOut).getVisibility());
		click(types.findViewById(R.id.radioBtnCorporateDel));
		click(types.findViewById(R.id.btnCorporateAdd));
		assertTrue(dialogText().contains("Please select a company."));
		answer("OK");
		assertEquals(View.GONE, types.findViewById(R.id.tvInstructions).getVisibility());
		Spinner companies = (Spinner) types.findViewById(R.id.spinnercarporatedelivery);
		// The company is chosen by title among the spinner's rows, which are DelAddressData.
		for (int i = 0; i < companies.getCount(); i++) {
			if ("Acme Corp".equals(((DelAddressData) companies.getItemAtPosition(i)).getTitle())) {
				companies.setSelection(i);
			}
		}
		idle();
		assertEquals("Deliveries go to the 5th floor reception.", ((TextView) types.findViewById(R.id.tvInstructions)).getText().toString());
		click(types.findViewById(R.id.btnCorporateAdd));
		FinalizeOrderActivity fin = checkout(review);
		// Corporate delivery is kept as the Y flag, with delivery type H and the company's address
		// 9001.
		assertEquals("Y", RestoAppCache.getAppState(app).getCorporateDeliveryFlag());
		assertEquals("H", order().getDeliveryType());
		assertEquals(9001, order().getDeliveryAddressId());

		// Corporate: the kitchen needs its 30 minutes before the slot. Soup is served for dine-in
		// and carry-out only.
		click(byText(fin.findViewById(R.id.rvTimeSlot), "01:00 PM"));
		click(fin, R.id.btnTimeContinue);
		View remove = popup();
		assertTrue(text(remove), text(remove).contains("Soup of the Day"));
		assertTrue(text(remove), text(remove).contains("Please select Dine In for following menus"));
		// Removing the listed items returns to the cart with only the other item left.
		click(remove.findViewById(R.id.btnRemoveMenuItems));
		assertEquals(ReviewOrderActivity.class.getName(), next(fin));
		assertEquals("[Office Lunch Box]", items());
	}

	@Test
	public void dateAndTimeSlotThenBreakfastRemovedAtNoon() throws Exception {
		chooseVictors();
		FinalizeOrderActivity fin = carryOut(1001, 1021);
		assertEquals("Carry Out time", ((TextView) fin.findViewById(R.id.txtViewDeliveryType)).getText().toString());
		assertEquals("12:15 PM", checkedSlot(fin));
		// Tomorrow's first slot is 07:15 AM; continuing saves that time on the order and shows the
		// tip step.
		pickDay(fin, 1);
		assertEquals("07:15 AM", checkedSlot(fin));
		click(fin, R.id.btnTimeContinue);
		assertEquals("TipFragment", step(fin));
		assertEquals(time(at(1, 7, 15)), time(order().getExpDelivery()));

		click(fin, R.id.txtViewSelectTime);
		assertEquals("07:15 AM", checkedSlot(fin));
		// Back on today it is noon, so the breakfast item can't be served and the popup lists it
		// alone for removal.
		pickDay(fin, 0);
		click(fin, R.id.btnTimeContinue);
		View remove = popup();
		assertTrue(text(remove), text(remove).contains("Pancake Stack") && !text(remove).contains("Classic Burger"));
		click(remove.findViewById(R.id.btnRemoveMenuItems));
		assertEquals(ReviewOrderActivity.class.getName(), next(fin));
		assertEquals("[Classic Burger]", items());
	}

	@Test
	public void savedSlotMissingFromTheListIsNotTakenAndTheLastSlotCanBePicked() throws Exception {
		chooseVictors();
		// A slot picked earlier today, passed now.
		new OrderService(app).setSelectTimeSloat(at(0, 11, 0));
		FinalizeOrderActivity fin = carryOut(1021);
		// 11:00 has passed and is not on today's list, so no slot is checked and continuing
		// reports it expired, staying on the time step.
		assertNull(checkedSlot(fin));
		click(fin, R.id.btnTimeContinue);
		assertTrue(dialogText().contains("Selected time slot is expired"));
		assertEquals("TimeSelectorFragment", step(fin));
		// The last slot, 11:00 PM, can be picked and is saved as 23:00 today; continuing warns
		// that the restaurant is about to close but still moves on.
		click(byText(fin.findViewById(R.id.rvTimeSlot), "11:00 PM"));
		assertEquals("11:00 PM", checkedSlot(fin));
		assertEquals(time(at(0, 23, 0)), time(new OrderService(app).getSelectTimeSloat()));
		click(fin, R.id.btnTimeContinue);
		assertTrue(dialogText().contains("Restaurant is about to close"));
		assertEquals("TipFragment", step(fin));

		// A slot kept for another day is not on today's list: the time must be picked again.
		new OrderService(app).setSelectTimeSloat(at(1, 7, 15));
		// A fresh checkout opens on today's slots; the saved time isn't among them, so nothing is
		// checked and a time must be picked.
		fin = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
		idle();
		assertNull(checkedSlot(fin));
		click(fin, R.id.btnTimeContinue);
		assertTrue(dialogText().contains("Please select order time"));
		assertEquals("TimeSelectorFragment", step(fin));
	}

	@Test
	public void timeKeptFromAPastDayOpensOnToday() throws Exception {
		chooseVictors();
		carryOut(1021);
		// The order's time is set to yesterday 12:15; the new checkout shows 12:15 PM checked on
		// today's list and lets it through.
		new OrderService(app).saveOrderInfo(at(-1, 12, 15), at(-1, 12, 0), "N", false);
		FinalizeOrderActivity fin = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
		idle();
		assertEquals("12:15 PM", checkedSlot(fin));
		click(fin, R.id.btnTimeContinue);
		assertEquals("TipFragment", step(fin));
	}

	@Test
	public void aDateNextMonthOnTodaysDayOfMonthStartsAtOpeningAndIsNotAsap() throws Exception {
		// 62 days of advance ordering let the date list reach the matching day.
		RestoTestSupport.server.getData().first("restaurant", "restoId", "1").put("maxDays4AdvanceOrder", "62");
		chooseVictors();
		FinalizeOrderActivity fin = carryOut(1021);
		// Today's day of month, 28 to 61 days ahead.
		SimpleDateFormat dayOfMonth = new SimpleDateFormat("d");
		int day = 28;
		// Starts 28 days ahead and steps to the first date with today's day of month; months have
		// 28 to 31 days, so it is reached within a few steps.
		while (!dayOfMonth.format(at(day, 12, 0)).equals(dayOfMonth.format(at(0, 12, 0)))) {
			day++;
		}
		((RecyclerView) fin.findViewById(R.id.futureDateRecyclerView)).scrollToPosition(day);
		idle();
		// The row was scrolled to above so its holder is bound when pickDay clicks it.
		pickDay(fin, day);
		// A future date opens on its first slot, 07:15 AM, and the order is not flagged ASAP.
		assertEquals("07:15 AM", checkedSlot(fin));
		click(fin, R.id.btnTimeContinue);
		assertEquals("N", order().getAsapFlag());
	}

	@Test
	public void tipOnTheBillOrInCash() throws Exception {
		chooseVictors();
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		click(fin, R.id.btnTimeContinue);
		((RadioGroup) fin.findViewById(R.id.radioGroupTip)).check(R.id.radioBtnTipCustom);
		((EditText) fin.findViewById(R.id.editTxtTipAmount)).setText("");
		// A custom tip left empty is refused with a toast and the tip step stays.
		click(fin, R.id.btnTipContinue);
		assertEquals("Please enter a valid tip amount.", ShadowToast.getTextOfLatestToast());
		assertEquals("TipFragment", step(fin));
		// 20% of the $18.50 subtotal is $3.70; paid in cash it stays on the order but not in the
		// $20.14 total, which is subtotal plus $1.64 tax.
		click(byText(fin.findViewById(R.id.radioGroupTip), "20% ($3.70)"));
		click(fin, R.id.radioBtnTipInCash);
		click(fin, R.id.btnTipContinue);
		assertEquals("BenefitsFragment", step(fin));
		assertEquals(3.70f, order().getTipAmount(), 0.001);
		assertEquals("Y", order().getTipInCash());
		assertEquals(20.14f, order().getTotalBill(), 0.001);
		// A tip changed and left through the discounts tab is kept.
		click(fin, R.id.txtViewAddTip);
		// The 10% tip of $1.85 is saved by leaving through the discounts tab without pressing
		// continue.
		click(byText(fin.findViewById(R.id.radioGroupTip), "10% ($1.85)"));
		click(fin, R.id.txtViewAddBenefit);
		assertEquals("BenefitsFragment", step(fin));
		assertEquals(1.85f, order().getTipAmount(), 0.001);
	}

	@Test
	public void paymentTabSavesTheOpenStepAndSeesTheNewTotal() throws Exception {
		chooseVictors();
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1011);
		click(fin, R.id.btnTimeContinue);
		// 20% of the $4.50 item is $0.90; going to the payment tab saves it.
		click(byText(fin.findViewById(R.id.radioGroupTip), "20% ($0.90)"));
		click(fin, R.id.txtViewPayment);
		assertEquals("PaymentFragmentNew", step(fin));
		assertEquals(0.90f, order().getTipAmount(), 0.001);
		// $8 off for members takes the $4.50 soup to nothing: with no tip there is nothing to pay.
		click(fin, R.id.txtViewAddTip);
		click(fin, R.id.radioBtnNoTip);
		// With no tip, MEMBER8 brings the total to 0, and the payment tab then keeps the user on
		// the discounts step.
		click(fin, R.id.txtViewAddBenefit);
		((EditText) fin.findViewById(R.id.editTxtCouponCode)).setText("MEMBER8");
		click(fin, R.id.btnContinueOnCoupon);
		assertEquals(0f, order().getTotalBill(), 0.001);
		click(fin, R.id.txtViewPayment);
		assertEquals("BenefitsFragment", step(fin));
	}

	@Test
	public void stepsGoOnAfterTheScreenIsRecreated() throws Exception {
		chooseVictors();
		// The delivery option is set directly and the cart finished, so checkout is built with no
		// intent and no popup.
		new AppService(app).changeSelectedDeliveryOption("T", 0, "N", 0);
		cart(1021).finish();
		ActivityController<FinalizeOrderActivity> screen = Robolectric.buildActivity(FinalizeOrderActivity.class).setup();
		idle();
		click(screen.get(), R.id.btnTimeContinue);
		// recreate destroys and rebuilds the activity; the tip step it had reached comes back and
		// the tabs still work.
		screen.recreate();
		idle();
		assertEquals("TipFragment", step(screen.get()));
		click(screen.get(), R.id.txtViewAddBenefit);
		assertEquals("BenefitsFragment", step(screen.get()));
	}

	@Test
	public void operationsFeeInsteadOfTip() throws Exception {
		chooseVictors("tipAsService", "Y");
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		// With tipAsService on, the tip tab reads Operations Fee at 15%: 15% of $18.50 is $2.775,
		// shown as $2.78 and saved as the tip amount.
		assertEquals("Operations Fee", ((TextView) fin.findViewById(R.id.txtViewAddTip)).getText().toString());
		click(fin, R.id.btnTimeContinue);
		String fee = RestoTestSupport.screenText(fin);
		assertTrue(fee, fee.contains("Operations fee (15%): $2.78"));
		click(fin, R.id.btnTipContinue);
		assertEquals(2.78f, order().getTipAmount(), 0.001);
	}

	@Test
	public void discountsCouponsThatFitLoyaltyTierAndCouponByCode() throws Exception {
		chooseVictors("allowCouponAndLoyaltyPoint", "N");
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		click(fin, R.id.btnTimeContinue);
		click(fin, R.id.btnTipContinue);
		ListView coupons = (ListView) fin.findViewById(R.id.listViewCoupons);
		// Rows that are not coupons, such as loyalty tiers, get an empty code; an index stays -1
		// when its coupon is absent.
		int save10 = -1, flat5 = -1;
		for (int i = 0; i < coupons.getCount(); i++) {
			Object row = coupons.getItemAtPosition(i);
			String code = row instanceof CouponData ? ((CouponData) row).getCouponCode() : "";
			save10 = "SAVE10".equals(code) ? i : save10;
			flat5 = "FLAT5".equals(code) ? i : flat5;
		}
		assertTrue(coupons.getAdapter().isEnabled(save10));
		assertFalse(coupons.getAdapter().isEnabled(flat5)); // $25 or more
		// A coupon, then a loyalty tier (no combining here), then the coupon again.
		coupons.performItemClick(null, save10, save10);
		// performItemClick with a null view drives the list's item listener; with combining off,
		// the tier replaces the coupon and the second coupon click replaces the tier.
		click(byText(coupons, "Get $5.00 discount by redeeming 100 Loyalty Points"));
		coupons.performItemClick(null, save10, save10);
		click(fin, R.id.btnContinueOnCoupon);
		assertEquals("UserDetailFragment", step(fin));
		assertEquals(1, order().getAppliedCouponId());
		// SAVE10 gives $1.85, 10% of $18.50, and no points are used.
		assertEquals(1.85f, order().getDiscountAmt(), 0.001);
		assertEquals(0, order().getLoyaltyPointConsumed());

		click(fin, R.id.txtViewAddBenefit);
		EditText code = (EditText) fin.findViewById(R.id.editTxtCouponCode);
		code.setText("NOPE");
		// With a code typed the button reads Apply; a wrong code brings a dialog naming it and
		// leaves no coupon applied.
		assertEquals("Apply", ((TextView) fin.findViewById(R.id.btnContinueOnCoupon)).getText().toString());
		click(fin, R.id.btnContinueOnCoupon);
		assertTrue(dialogText(), dialogText().contains("NOPE"));
		answer("OK");
		assertEquals(0, order().getAppliedCouponId());
		code.setText("BURGER20");
		click(fin, R.id.btnContinueOnCoupon);
		assertEquals("Coupon applied successfully.", ShadowToast.getTextOfLatestToast());
		click(fin, R.id.btnContinueOnCoupon);
		assertEquals("UserDetailFragment", step(fin));
		// BURGER20 is coupon 8 with $3.70 off, applied on the first click and kept on the second.
		assertEquals(8, order().getAppliedCouponId());
		assertEquals(3.70f, order().getDiscountAmt(), 0.001);
	}

	@Test
	public void appliedCouponCheckedAgainWhereThereIsNoLoyaltyProgram() throws Exception {
		chooseVictors();
		// Removing restaurant 1's loyaltyconfig row leaves it without a loyalty program.
		RestoTestSupport.server.getData().table("loyaltyconfig").remove(RestoTestSupport.server.getData().first("loyaltyconfig", "restaurantId", "1"));
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		toDetailsWithSave10(fin);
		click(fin, R.id.txtViewAddBenefit);
		ListView coupons = (ListView) fin.findViewById(R.id.listViewCoupons);
		// When the discounts step opens again, the list checks the row of the applied coupon.
		CouponData applied = (CouponData) coupons.getItemAtPosition(coupons.getCheckedItemPosition());
		assertEquals(order().getAppliedCouponId(), applied.getCouponId());

		// The applied coupon has since ended: no other row is checked in its place.
		RestoTestSupport.server.getData().first("coupon", "couponId", String.valueOf(applied.getCouponId())).put("endDate", "1640995200000");
		// The coupon's end date is changed on the server; going to the tip tab and back reloads
		// the list, which then checks no row.
		click(fin, R.id.txtViewAddTip);
		click(fin, R.id.txtViewAddBenefit);
		assertEquals(ListView.INVALID_POSITION, ((ListView) fin.findViewById(R.id.listViewCoupons)).getCheckedItemPosition());
	}

	@Test
	public void couponListThatFailsSaysWhy() throws Exception {
		chooseVictors();
		// The coupon list handler is replaced by an error reply, whose message must reach the user
		// as a toast.
		RestoTestSupport.server.on("coupon", "couponList", (req, reply) -> reply.error("Coupons are not available right now."));
		try {
			FinalizeOrderActivity fin = carryOut(1021);
			click(fin, R.id.btnTimeContinue);
			click(fin, R.id.btnTipContinue);
			assertTrue(ShadowToast.showedToast("Coupons are not available right now."));
		} finally {
			// The server is shared through RestoTestSupport, so the usual handlers are registered
			// again even when the test fails.
			BenefitActions.register(RestoTestSupport.server);
		}
	}

	@Test
	public void registeredUserDetailsAndPermissionsAfterLoyaltyShortfall() throws Exception {
		chooseVictors();
		RestoTestSupport.server.getData().first("person", "personId", "1").put("loyaltyPoints", "40");
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		click(fin, R.id.btnTimeContinue);
		click(fin, R.id.btnTipContinue);
		String benefits = RestoTestSupport.screenText(fin); // 100 points give $5.00
		// 40 of the 100 points needed for $5.00 are held: 100 − 40 = 60 more to earn.
		assertTrue(benefits, benefits.contains("Earn 60 points more to get $5.00 discount..."));
		click(fin, R.id.btnContinueOnCoupon);
		// A registered user gets no business name field; an invalid e-mail keeps the details step.
		assertEquals(View.GONE, fin.findViewById(R.id.textInputLayoutBussName).getVisibility());
		EditText email = (EditText) fin.findViewById(R.id.editTxtRegUserEmailId);
		email.setText("jane@");
		click(fin, R.id.btnRegUserContinue);
		assertEquals("UserDetailFragment", step(fin));
		email.setText("jane.doe@example.com");
		// Clicking the SMS box turns SMS permission off, as the N below shows; e-mail permission
		// stays Y and the new e-mail is saved on the server's person row.
		click(fin, R.id.checkBoxSMS);
		click(fin, R.id.btnRegUserContinue);
		assertEquals("OrderSummaryFragment", step(fin));
		assertEquals("N", order().getSmsPermission());
		assertEquals("Y", order().getEmailPermission());
		assertEquals("jane.doe@example.com", RestoTestSupport.server.getData().first("person", "personId", "1").get("emailId"));
	}

	@Test
	public void guestCateringOrderDetailsWithBusinessName() throws Exception {
		chooseVictors();
		FinalizeOrderActivity fin = carryOut(1031); // a party tray: one day to prepare
		click(fin, R.id.btnTimeContinue);
		// This item needs a day of preparation, so today is refused and two days ahead is
		// accepted.
		assertTrue(dialogText(), dialogText().contains("Not enough preparation time for Sandwich Platter"));
		answer("OK");
		pickDay(fin, 2);
		click(fin, R.id.btnTimeContinue);
		click(fin, R.id.btnTipContinue);
		// A guest is offered to log in for points; touching it opens the login once only.
		View prompt = byText(fin.findViewById(R.id.listViewCoupons), "Login/Register and Start collecting loyalty reward point for every order");
		// A full down, move, up sequence on the prompt opens the login.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			prompt.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		}
		assertTrue(next(fin).contains("Login"));
		((EditText) fin.findViewById(R.id.editTxtCouponCode)).setText("NOPE");
		click(fin, R.id.btnContinueOnCoupon);
		answer("OK");
		// Applying a wrong code afterwards starts nothing further, so the login opened once only.
		assertNull(shadowOf(fin).getNextStartedActivity());
		((EditText) fin.findViewById(R.id.editTxtCouponCode)).setText("");
		// An empty code goes on to the guest details.
		click(fin, R.id.btnContinueOnCoupon);

		// A guest sees the business name field; continuing without a mobile number keeps the
		// details step.
		assertEquals(View.VISIBLE, fin.findViewById(R.id.textInputLayoutBussName).getVisibility());
		((EditText) fin.findViewById(R.id.editTxtRegUserName)).setText("Sam Guest");
		((EditText) fin.findViewById(R.id.etBussinessName)).setText("Sam's Studio");
		click(fin, R.id.btnGuestContinue);
		assertEquals("UserDetailFragment", step(fin));
		((EditText) fin.findViewById(R.id.editTxtRegUserMobNo)).setText("2125550123");
		click(fin, R.id.btnGuestContinue);
		assertEquals("OrderSummaryFragment", step(fin));
		assertEquals("Sam's Studio", order().getBussinessName());
		// The business name is saved on the order, whose type is C.
		assertEquals("C", order().getOrderType());
	}

	@Test
	public void giftAMealFriendDetails() throws Exception {
		chooseVictors("giftAMeal", "Y");
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1021);
		// With giftAMeal on, the gift-a-meal tab shows; going to the summary first asks for the
		// friend's details.
		assertEquals(View.VISIBLE, fin.findViewById(R.id.txtViewGiftaMeal).getVisibility());
		toDetails(fin);
		click(fin, R.id.txtViewSummary);
		assertTrue(dialogText().contains("Please enter the details of the friend"));
		click(fin, R.id.btnRegUserContinue);
		assertEquals("GiftAMealFragment", step(fin));
		((EditText) fin.findViewById(R.id.editTxtFrdEmail)).setText("sam@");
		((EditText) fin.findViewById(R.id.editTxtFrdMobile)).setText("2125550123");
		click(fin, R.id.btnGiftMealContinue);
		// An invalid friend e-mail is refused with a toast; a valid one reaches the summary and is
		// kept by the order service.
		assertEquals("Please enter a valid e-mail id for your friend.", ShadowToast.getTextOfLatestToast());
		((EditText) fin.findViewById(R.id.editTxtFrdEmail)).setText("sam@example.com");
		click(fin, R.id.btnGiftMealContinue);
		assertEquals("OrderSummaryFragment", step(fin));
		assertEquals("sam@example.com", new OrderService(app).getGiftMealFrdEmail());
	}

	@Test
	public void summaryTotalsAndChanges() throws Exception {
		chooseVictors();
		RestoTestSupport.login();
		// Addresses are synced so address 101 exists locally; the order gets it and $5.00 of
		// credit is saved before checkout opens.
		new DelAddressService(app).syncDelAddressList_sync();
		new AppService(app).changeSelectedDeliveryOption("H", 2, "", 0);
		cart(1021, 1022).finish();
		new OrderService(app).updateDeliveryInfo(order().getAppOrderId(), 101); // as the address list does
		new OrderService(app).saveAvailableCredits(5f); // as the credit dialog of the payment step does
		FinalizeOrderActivity fin = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
		idle();
		toDetailsWithSave10(fin);
		click(fin, R.id.btnRegUserContinue);
		// No Thanks turns down the closing deals offered after the details step.
		answer("No Thanks");
		String summary = RestoTestSupport.screenText(fin);
		// The lines add up: $18.50 − $1.85 + $1.48 tax (8.875% of $16.65) + $2.78 + $2.00 delivery
		// − $5.00 credit = $17.91.
		for (String line : new String[] { "$18.50", "Tax Amount (8.875%)", "$1.48", "$2.78", "Delivery Address : 55 Water St", "$2.00",
				"-$1.85", "-$5.00", "$17.91" }) {
			assertTrue(line + " in " + summary, summary.contains(line));
		}
		// The coupon's link asks to remove it; Yes takes it off the summary and the order.
		clickSpan((TextView) fin.findViewById(R.id.txtViewLblCouponDiscount));
		answer("Yes");
		summary = RestoTestSupport.screenText(fin);
		assertFalse(summary, summary.contains("-$1.85"));
		assertEquals(0, order().getAppliedCouponId());

		// (Change) on the address: the cart opens the addresses, and one 2.7 miles away ($4.00 band) is picked.
		clickSpan((TextView) fin.findViewById(R.id.txtViewLblCustomerAddress));
		// The address link finishes checkout and restarts the cart, which opens the address list;
		// the list's result is handed back to the cart by hand.
		assertTrue(fin.isFinishing());
		ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class, shadowOf(fin).getNextStartedActivity()).setup().get();
		idle();
		Intent toAddresses = shadowOf(review).getNextStartedActivity();
		Activity addresses = Robolectric.buildActivity(OrderDeliveryAddressActivity.class, toAddresses).setup().get();
		idle();
		ListView list = (ListView) addresses.findViewById(R.id.listViewDelAddress);
		assertEquals("5 Penn Plaza", ((DelAddressData) list.getItemAtPosition(1)).getAddressLine1());
		shadowOf(list).performItemClick(1);
		idle();
		shadowOf(review).receiveResult(toAddresses, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		idle();
		fin = checkout(review);
		toDetails(fin);
		click(fin, R.id.btnRegUserContinue);
		answer("No Thanks");
		summary = RestoTestSupport.screenText(fin);
		// Without the coupon and with the $4.00 address: $18.50 + $1.64 tax + $2.78 + $4.00 −
		// $5.00 = $21.92.
		for (String line : new String[] { "Delivery Address : 5 Penn Plaza", "$4.00", "$21.92" }) {
			assertTrue(line + " in " + summary, summary.contains(line));
		}

		// The time link opens the time step; the order type link opens the type popup, and
		// switching to carry-out returns to the cart with option T and the time slot cleared.
		clickSpan((TextView) fin.findViewById(R.id.txtViewOrderTime));
		assertEquals("TimeSelectorFragment", step(fin));
		click(fin, R.id.txtViewSummary);
		clickSpan((TextView) fin.findViewById(R.id.txtViewLblOrderType));
		click(popup().findViewById(R.id.radioBtnCarryOut));
		((EditText) popup().findViewById(R.id.editTxtDineInNoOfGuest)).setText("2");
		click(popup().findViewById(R.id.btnSaveNoOfGuest));
		assertEquals(ReviewOrderActivity.class.getName(), next(fin));
		assertEquals("T", RestoAppCache.getAppState(app).getSelectedDeliveryOption());
		assertEquals(0, new OrderService(app).getSelectTimeSloat());
	}

	@Test
	public void closedOrderDealBeforeTheSummaryTakesTheCouponOff() throws Exception {
		chooseVictors();
		RestoTestSupport.login();
		FinalizeOrderActivity fin = carryOut(1021, 1022);
		toDetailsWithSave10(fin);
		click(fin, R.id.btnRegUserContinue);
		// After the details, a dialog offers closing deals; taking the first adds its item and
		// takes the coupon off with a message.
		Dialog deals = ShadowDialog.getLatestDialog();
		ListView list = (ListView) deals.findViewById(R.id.listViewDeals);
		assertEquals("Closing deal: four muffins for $5.00", list.getItemAtPosition(0));
		list.setItemChecked(0, true);
		click(deals.findViewById(R.id.btnAddDeals));
		assertTrue(dialogText().contains("A coupon can't be combined with closing deals"));
		assertEquals("[Classic Burger, Grilled Cheese, Muffin Box]", items());
		assertEquals(0, order().getAppliedCouponId());
		String summary = RestoTestSupport.screenText(fin);
		// $23.50 is $18.50 + $5.00 for the deal, with no coupon line.
		assertTrue(summary, summary.contains("$23.50") && !summary.contains("-$1.85"));
	}

	@Test
	public void leaveCheckoutWithConfirmation() throws Exception {
		chooseVictors();
		FinalizeOrderActivity fin = carryOut(1021);
		click(fin, R.id.btnTimeContinue);
		assertTrue(new OrderService(app).getSelectTimeSloat() > 0);
		// Back asks to leave; No keeps checkout open, while Yes finishes it, clears the saved time
		// slot and leaves the cart's items as they were.
		fin.onBackPressed();
		idle();
		assertTrue(dialogText().contains("Do you want to leave checkout"));
		answer("No");
		assertFalse(fin.isFinishing());
		fin.onBackPressed();
		idle();
		answer("Yes");
		assertTrue(fin.isFinishing());
		assertEquals(0, new OrderService(app).getSelectTimeSloat());
		assertEquals("[Classic Burger]", items());
	}
}
