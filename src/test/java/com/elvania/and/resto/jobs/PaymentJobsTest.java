/*
 * Drives the checkout's summary and payment steps end to end under Robolectric against the test
 * server from RestoTestSupport, then checks the rows that server holds. setUp resets the app,
 * picks a restaurant, logs in and sets a delivery option; each test adds items, opens the checkout
 * through openSummary or openPayment, and clicks views by id. After every click or dialog answer
 * the main looper is idled, so posted dialogs, fragments and started activities exist before the
 * asserts run. placedOrder follows the checkout to the order placed screen and returns the
 * server's order row for field checks.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.FinalizeOrderActivity;
import com.elvania.and.resto.and.ui.GiftCardActivity;
import com.elvania.and.resto.and.ui.OrderPlacedActivity;
import com.elvania.and.resto.and.ui.PaymentByAndroidPayActivity;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.resto.server.ServerData;
import com.elvania.restaurant.victorskafe.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * J25-J29: paying for an order on the checkout's summary and payment steps (FinalizeOrderActivity
 * with OrderSummaryFragment and PaymentFragmentNew), the order placed screen, card scanning, Android
 * Pay and credit or gift cards on the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	private Context context;
	private ServerData server;
	private FinalizeOrderActivity checkout;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		context = RuntimeEnvironment.getApplication();
		server = RestoTestSupport.server.getData();
		new AppService(context).changeSelectedDeliveryOption("T", 0, "N", 0);
	}

	@After
	public void tearDown() {
		// Stripe.approveForTests is static, so it is cleared after each test; without this, a test
		// that approves charges would make the next test's declines pass.
		Stripe.approveForTests = false;
	}

	private void idle() {
		// Runs every task queued on the main looper; the helpers call it after each action because
		// click handlers post their dialogs and fragment changes rather than showing them at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addItem(int menuId, String name, float qty, float price) {
		MenuItemData item = new MenuItemData();
		item.setMenuId(menuId);
		item.setShortDesc(name);
		// Each call adds one order line, so addBurgersAndPancakes gives two lines whatever the
		// burger count; placeOrderPayingAtRestaurant checks exactly two orderdetail rows.
		new OrderDetailService(context).addItemToOrder(item, qty, "Price", price, "", null);
	}

	/** Two burgers and pancakes: 30.50 + 8.875% tax = 33.21. */
	private void addBurgersAndPancakes(int burgers) {
		// With 18 burgers the total is (18 × 11.50 + 7.50) × 1.08875 = 214.50 × 1.08875 ≈ 233.54,
		// above the 200.00 limit used in the refusal test.
		addItem(1021, "Classic Burger", burgers, 11.50f);
		addItem(1001, "Pancake Stack", 1, 7.50f);
	}

	/** The checkout with the order's time two hours ahead (the time step's answer), at the summary. */
	private void openSummary() {
		// Rounds now down to a 900000 ms (15 minute) boundary and adds 8 such steps, so the slot
		// is between 1h45 and 2h ahead; e.g. 10:07 gives 10:00 + 2h = 12:00.
		long slot = (System.currentTimeMillis() / 900000L + 8) * 900000L;
		// Saved before the activity is built so the checkout reads the chosen time when it starts.
		new OrderService(context).saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		new OrderService(context).setSelectTimeSloat(slot);
		checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
		idle();
		// Calls the time step's callback directly instead of working the time picker, then opens
		// the summary tab.
		checkout.onTimeSelected(slot);
		click(R.id.txtViewSummary);
	}

	private void openPayment() {
		openSummary();
		click(R.id.btnPaymentContinue);
	}

	private void click(int id) {
		checkout.findViewById(id).performClick();
		idle();
	}

	private boolean shown(int id) {
		return checkout.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) checkout.findViewById(id)).getText().toString();
	}

	/**
	 * Collects visible text depth first: a hidden view drops its whole subtree, a TextView
	 * (EditText included) adds its text plus a newline, and a ViewGroup appends each child's text
	 * in order.
	 */
	private static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static Dialog dialog() {
		// Only the newest dialog is seen, so helpers that read or answer dialogs must run right
		// after the action that shows one.
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText() {
		return text(dialog().getWindow().getDecorView());
	}

	private static void assertDialogShows(String expected) {
		assertTrue(dialogText(), dialogText().contains(expected));
	}

	private void answer(boolean yes) {
		// Answers through the app's own btnPositive and btnNegative ids, which works only for
		// dialogs built from the app's layout.
		dialog().findViewById(yes ? R.id.btnPositive : R.id.btnNegative).performClick();
		idle();
	}

	private void enterCard(String number, String expiry, String cvc) {
		((EditText) checkout.findViewById(R.id.editTxtCardNumber)).setText(number);
		EditText date = checkout.findViewById(R.id.editTxtExpiryDate);
		// Cleared first so the typed keys are not added to a date already in the field.
		date.setText("");
		// Typed key by key, as a user does: the field's formatter adds the slash.
		for (char key : expiry.toCharArray()) date.getText().insert(date.getSelectionStart(), String.valueOf(key));
		((EditText) checkout.findViewById(R.id.editTxtCVC)).setText(cvc);
	}

	/** Pay Now, then Yes to the order confirmation. */
	private void payNow() {
		click(R.id.btnPayNow);
		assertDialogShows("You are placing order with");
		answer(true);
	}

	/** The order placed screen the checkout went on to, and the server's copy of that order. */
	private Map<String, String> placedOrder() {
		// Takes and removes the next started activity from the shadow queue, so placedOrder can be
		// called only once per placed order.
		Intent next = shadowOf(checkout).getNextStartedActivity();
		assertEquals(OrderPlacedActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(checkout.isFinishing());
		OrderPlacedActivity placed = Robolectric.buildActivity(OrderPlacedActivity.class, next).setup().get();
		// getIntExtra defaults to 0 when the intent carries no orderId, and then the lookup finds
		// no order.
		Map<String, String> order = server.first("orders", "orderId", next.getIntExtra("orderId", 0));
		assertTrue(RestoTestSupport.screenText(placed).contains("Order No: " + order.get("displayOrderId")));
		return order;
	}

	private DialogFragment dialogFragment(String tag) {
		// Returns null when no fragment with that tag is showing, so clickIn would fail with a
		// NullPointerException.
		return (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void clickIn(String tag, int id) {
		dialogFragment(tag).getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void placeOrderPayingAtRestaurant() {
		addBurgersAndPancakes(2);
		openSummary();
		assertEquals("$33.21", text(R.id.txtViewTotalBillAmount));
		// Before the payment step the summary must show none of the pay buttons, the card form or
		// the Android Pay layout.
		assertFalse(shown(R.id.btnPayByCredit) || shown(R.id.layoutPayment) || shown(R.id.layoutAndroidPay));
		click(R.id.btnPaymentContinue);
		assertTrue(shown(R.id.radioCrediCard) && shown(R.id.radioPayAtRestaurant) && shown(R.id.radioGiftCard));

		click(R.id.radioPayAtRestaurant);
		assertTrue(shown(R.id.layoutPayatRest));
		assertFalse(shown(R.id.layoutPayment));
		click(R.id.btnPayAtRestaurant);
		assertDialogShows("Victor's Kafe");
		answer(true);

		Map<String, String> order = placedOrder();
		assertEquals("P", order.get("paymentStatus"));
		// 30.50 × 1.08875 = 33.2069, rounded to 33.21; paying at the restaurant adds no card fee.
		assertEquals("33.21", order.get("totalBill"));
		assertEquals(2, server.where("orderdetail", "orderId", order.get("orderId")).size());
	}

	@Test
	public void payAtRestaurantIsRefusedForGiftMealsAndLargeOrders() {
		// Marks the order as a gifted meal; the gift check has to come before the amount check, as
		// the first assert shows.
		new OrderService(context).saveGiftAMealInfo("Y", "amy@example.com", "2125550111");
		addBurgersAndPancakes(18);
		openPayment();
		click(R.id.radioPayAtRestaurant);

		// A gifted meal must be paid by card: that one question, nothing about discounts.
		click(R.id.btnPayAtRestaurant);
		assertDialogShows("This order is a gifted meal and must be paid by credit card.");
		// Searches every dialog shown so far, not only the latest, so a discount question shown
		// earlier would fail the test.
		for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
			assertFalse(text(shownDialog.getWindow().getDecorView()).contains("Discounts are allowed only"));
		}
		answer(false);

		// Above the restaurant's limit (200.00) the order must be paid by card.
		new OrderService(context).saveGiftAMealInfo("N", null, null);
		click(R.id.btnPayAtRestaurant);
		assertDialogShows("For orders above $200.00 please pay by credit card.");
		// Neither refusal writes an order, so the orders table keeps its single row.
		assertEquals(1, server.table("orders").size());
	}

	@Test
	public void placeOrderWhereTheRestaurantTakesNoCards() throws Exception {
		RestoTestSupport.chooseRestaurant(3);
		// Set again after switching to restaurant 3, in the same order as setUp uses for
		// restaurant 1.
		new AppService(context).changeSelectedDeliveryOption("T", 0, "N", 0);
		addItem(3001, "Butter Chicken", 1, 15f);
		addItem(3011, "Garlic Naan", 2, 3.50f);
		openSummary();

		// The payment step offers paying at the restaurant only.
		click(R.id.txtViewPayment);
		assertTrue(shown(R.id.radioPayAtRestaurant));
		assertFalse(shown(R.id.radioCrediCard) || shown(R.id.radioGiftCard) || shown(R.id.radioAndroidPay));

		// The summary places the order itself.
		click(R.id.txtViewSummary);
		// With no card payment available, the summary shows btnPayByCredit in place of the
		// continue button and places the order from there.
		assertTrue(shown(R.id.btnPayByCredit));
		assertFalse(shown(R.id.btnPaymentContinue));
		click(R.id.btnPayByCredit);
		assertDialogShows("Spice Route");
		answer(true);
		Map<String, String> order = placedOrder();
		assertEquals("3", order.get("restaurantId"));
		assertEquals("P", order.get("paymentStatus"));
	}

	@Test
	public void payByCardDeclinedThenApproved() {
		addBurgersAndPancakes(2);
		openPayment();
		assertTrue(shown(R.id.layoutPayment));
		assertEquals("Jane Doe", text(R.id.editTxtName));

		// 4242 4242 4242 4241 fails the Luhn check digit, so the number is refused locally before
		// any charge is tried.
		enterCard("4242 4242 4242 4241", "1230", "123");
		click(R.id.btnPayNow);
		assertDialogShows("The card number that you entered is invalid");
		answer(true);

		enterCard("4242424242424242", "1032", "123");
		assertEquals("10/32", text(R.id.editTxtExpiryDate));
		payNow();
		assertDialogShows("Your card was declined.");
		// Pay Now must be enabled again after a decline so the user can retry.
		assertTrue(checkout.findViewById(R.id.btnPayNow).isEnabled());
		answer(true);
		// The decline leaves the order count at one, the same count the refusal test sees.
		assertEquals(1, server.table("orders").size());

		Stripe.approveForTests = true;
		payNow();
		Map<String, String> order = placedOrder();
		assertEquals("C", order.get("paymentStatus"));
		assertEquals(order.get("orderId"), server.table("charge").get(0).get("orderId"));
		// 3% card fee on 33.21.
		assertEquals("34.21", order.get("totalBill"));
	}

	/** A card token the gateway gives but the server can't charge: the order stays unpaid ("E"). */
	private void failCardCharge() {
		Stripe.approveForTests = true;
		final String[] token = new String[1];
		// Gets one token from the fake gateway only to learn its id; the test assumes ids run as
		// tok_ followed by a rising number.
		new Stripe("pk_test_victor").createToken(new Card("4242424242424242", 12, 2030, "123"), new TokenCallback() {
			public void onSuccess(Token t) {
				token[0] = t.getId();
			}

			public void onError(Exception e) {
			}
		});
		idle();
		Map<String, String> used = new LinkedHashMap<String, String>();
		// substring(4) skips "tok_", and the id plus one is the token the checkout will get next;
		// writing it into charge first makes the server see that token as already used.
		used.put("token", "tok_" + (Integer.parseInt(token[0].substring(4)) + 1));
		server.insert("charge", used);

		addBurgersAndPancakes(2);
		openPayment();
		enterCard("4242424242424242", "1032", "123");
		assertEquals("10/32", text(R.id.editTxtExpiryDate));
		payNow();
		assertDialogShows("this card token was already used");
		assertDialogShows("or Pay At Restaurant.");
		// Index 1 is the row after the one the table held before checkout, i.e. this checkout's
		// order, saved with status "E" instead of being dropped.
		assertEquals("E", server.table("orders").get(1).get("paymentStatus"));
	}

	@Test
	public void failedCardPaymentIsRetriedByCard() {
		failCardCharge();
		assertEquals("Retry Payment", ((TextView) dialog().findViewById(R.id.btnPositive)).getText().toString());
		answer(true);
		// Retrying clears the card number, so the card has to be entered again.
		assertEquals("", text(R.id.editTxtCardNumber));

		enterCard("5555555555554444", "1131", "456");
		payNow();
		Map<String, String> order = placedOrder();
		assertEquals("C", order.get("paymentStatus"));
		// The retry pays the order already saved by the failed attempt, so no third row appears.
		assertEquals(2, server.table("orders").size());
	}

	@Test
	public void failedCardPaymentSwitchesToPayAtRestaurant() {
		failCardCharge();
		// Answering No on the failure dialog switches to paying at the restaurant, which places
		// the order without the card fee.
		answer(false);
		Map<String, String> order = placedOrder();
		assertEquals("P", order.get("paymentStatus"));
		assertEquals("33.21", order.get("totalBill"));
	}

	/** card.io's classes carry no stack map frames the JVM can verify: instrumenting recomputes them. */
	@Test
	@Config(instrumentedPackages = "io.card.payment")
	public void scanCardFillsTheForm() {
		addBurgersAndPancakes(2);
		openPayment();
		click(R.id.btnScanCreditCard);
		ShadowActivity.IntentForResult scan = shadowOf(checkout).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertTrue(scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
		assertFalse(scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true));

		// A cancelled scan carries no data intent; the checkout must handle the null and only show
		// a toast.
		shadowOf(checkout).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("Scanning cancelled", ShadowToast.getTextOfLatestToast());

		click(R.id.btnScanCreditCard);
		scan = shadowOf(checkout).getNextStartedActivityForResult();
		Intent result = new Intent();
		// The scan result carries a cardholder name even though the request asked for none, to
		// check that the name field is filled from it.
		result.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("5555555555554444", 11, 2031, "321", null, "Jane Q Doe"));
		shadowOf(checkout).receiveResult(scan.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("Jane Q Doe", text(R.id.editTxtName));
		assertEquals("5555 5555 5555 4444", text(R.id.editTxtCardNumber));
		assertEquals("11/31", text(R.id.editTxtExpiryDate));
		assertEquals("321", text(R.id.editTxtCVC));

		Stripe.approveForTests = true;
		payNow();
		// The name's first word becomes the first name and the rest, "Q Doe", the last name; trim
		// allows for padding in the stored value.
		assertEquals("Q Doe", placedOrder().get("customerLName").trim());
	}

	@Test
	public void androidPayIsNotOfferedWhenTheDeviceIsNotReady() {
		addBurgersAndPancakes(2);
		openPayment();
		assertFalse(shown(R.id.radioAndroidPay));
		assertTrue(shown(R.id.layoutPayment));

		// Starts the Android Pay screen directly because the checkout hides its radio button; on a
		// device that is not ready it must finish with RESULT_CANCELED and a toast.
		Intent intent = new Intent(checkout, PaymentByAndroidPayActivity.class).putExtra("paymentType", 3);
		PaymentByAndroidPayActivity pay = Robolectric.buildActivity(PaymentByAndroidPayActivity.class, intent).setup().get();
		idle();
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals(context.getString(R.string.msgAndroidPayNotReady), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftCardPurchaseShowsTheCardFormWhenAndroidPayIsNotReady() {
		GiftCardActivity giftCard = Robolectric.buildActivity(GiftCardActivity.class).setup().get();
		idle();
		((EditText) giftCard.findViewById(R.id.editTxtGCAmount)).setText("30");
		giftCard.findViewById(R.id.btnContinueBuyGiftCard).performClick();
		idle();
		assertEquals(View.GONE, giftCard.findViewById(R.id.radioAndroidPay).getVisibility());
		assertEquals(View.VISIBLE, giftCard.findViewById(R.id.layoutPayment).getVisibility());
		// The button label repeats the amount typed into the gift card form, formatted with two
		// decimals.
		assertEquals("Pay $30.00", ((TextView) giftCard.findViewById(R.id.btnPayNow)).getText().toString());
	}

	@Test
	public void storeCreditOnTheOrder() {
		addBurgersAndPancakes(2);
		openPayment();
		click(R.id.radioGiftCard);
		assertTrue(text(dialogFragment("Use Credit").getView()).contains("Your store credit: $20.00"));
		clickIn("Use Credit", R.id.btnApplyCredit);

		// Back on the summary with the credit taken off.
		assertEquals("-$20.00", text(R.id.txtViewCreditAmtApplied));
		// 33.21 − 20.00 = 13.21; the whole store credit is used, so the person's credit drops to
		// 0.00.
		assertEquals("$13.21", text(R.id.txtViewTotalBillAmount));
		click(R.id.btnPaymentContinue);
		click(R.id.radioPayAtRestaurant);
		click(R.id.btnPayAtRestaurant);
		answer(true);

		Map<String, String> order = placedOrder();
		assertEquals("CREDIT", order.get("creditRef"));
		assertEquals("13.21", order.get("totalBill"));
		// personId 1 is the account RestoTestSupport.login signs in with in setUp.
		assertEquals("0.00", server.first("person", "personId", 1).get("credit"));
	}

	@Test
	public void giftCardOnTheOrder() {
		addBurgersAndPancakes(2);
		openPayment();
		click(R.id.radioGiftCard);
		clickIn("Use Credit", R.id.btnUseGiftCard);

		// A code that is no gift card.
		((EditText) dialogFragment("Use Gift Card").getView().findViewById(R.id.editTxtGiftCardCode)).setText("GC000000");
		clickIn("Use Gift Card", R.id.btnContinue);
		assertDialogShows("attach this gift card to your account");
		// Declining to attach the unknown card sends the user back to the credit dialog, which
		// then shows the not found message.
		answer(false);
		assertTrue(text(dialogFragment("Use Credit").getView()).contains("Gift card GC000000 was not found."));
		clickIn("Use Credit", R.id.btnCancel);

		// The credit dialog was cancelled, so the gift card radio has to be clicked again to
		// reopen it.
		click(R.id.radioGiftCard);
		clickIn("Use Credit", R.id.btnUseGiftCard);
		((EditText) dialogFragment("Use Gift Card").getView().findViewById(R.id.editTxtGiftCardCode)).setText("GC100001");
		clickIn("Use Gift Card", R.id.btnContinue);
		answer(true);
		assertTrue(text(dialogFragment("Use Credit").getView()).contains("Balance of gift card GC100001: $25.00"));
		clickIn("Use Credit", R.id.btnApplyCredit);
		assertEquals("-$25.00", text(R.id.txtViewCreditAmtApplied));
		// 33.21 − 25.00 = 8.21; the whole gift card balance is used and the store credit is left
		// alone, as the last two asserts show.
		assertEquals("$8.21", text(R.id.txtViewTotalBillAmount));

		click(R.id.btnPaymentContinue);
		click(R.id.radioPayAtRestaurant);
		click(R.id.btnPayAtRestaurant);
		answer(true);
		Map<String, String> order = placedOrder();
		assertEquals("GC100001", order.get("creditRef"));
		assertEquals("0.00", server.first("giftcard", "gcCode", "GC100001").get("balance"));
		assertEquals("20.00", server.first("person", "personId", 1).get("credit"));
	}
}
