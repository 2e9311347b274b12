/*
 * Robolectric tests that build an order from items, compute its totals and place it with the test
 * server. setUp first edits restaurant 1's tax and delivery charge in the server fixture, then
 * chooses that restaurant, logs in, switches the delivery option to "T" and computes slot. addItem
 * goes through OrderDetailService, which opens an order on the first item and keeps its app order
 * id in AppState. currentOrder reads that id back to reload the stored order. Totals, tips and
 * credits are changed through OrderService and CreditService calls and read back from the stored
 * order.
 */
package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.resto.server.ServerData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {

	private Context context;
	private OrderService orderService;
	private OrderDetailService detailService;
	/**
	 * A delivery time in milliseconds on a 15-minute boundary, at least 105 minutes ahead.
	 */
	private long slot;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		orderService = new OrderService(context);
		detailService = new OrderDetailService(context);

		// Jane is logged in at Victor's Kafe (restaurant 1: tax 10% and delivery 4.00 here).
		Map<String, String> victor = RestoTestSupport.server.getData().first("restaurant", "restoId", "1");
		victor.put("tax", "10");
		victor.put("deliveryCharges", "4");
		RestoTestSupport.chooseRestaurant(1);
		RestoTestSupport.login();
		new AppService(context).changeSelectedDeliveryOption("T", 0, "", 0);
		// Divides by 900000 ms (15 minutes), which floors the time to a quarter hour, then adds 8
		// quarters. For example, 12:07 floors to 12:00 and becomes 14:00.
		slot = (System.currentTimeMillis() / 900000L + 8) * 900000L;
	}

	/**
	 * Adds the item through the detail service, which creates the order when none is in progress.
	 * When optionPrice is positive, one "Bacon" option is attached under option group 2. Returns
	 * the new detail id.
	 */
	private int addItem(int menuId, String name, float quantity, float price, float optionPrice) {
		MenuItemData item = new MenuItemData();
		item.setMenuId(menuId);
		item.setShortDesc(name);
		HashMap<Integer, ArrayList<OrderDetailOptionData>> options = null;
		if (optionPrice > 0) {
			OrderDetailOptionData option = new OrderDetailOptionData();
			option.setMenuOptionId(2);
			option.setMenuOption("Bacon");
			option.setPrice(optionPrice);
			options = new HashMap<Integer, ArrayList<OrderDetailOptionData>>();
			options.put(2, new ArrayList<OrderDetailOptionData>());
			options.get(2).add(option);
		}
		return detailService.addItemToOrder(item, quantity, "Price", price, "", options);
	}

	private OrderData currentOrder() {
		return orderService.getOrderData(RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
	}

	private Map<String, String> serverRow(String table, String col, Object value) {
		return RestoTestSupport.server.getData().first(table, col, String.valueOf(value));
	}

	@Test
	public void addingItemsMakesTheOrderInProgress() {
		// No order is in progress until the first item is added.
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
		int burger = addItem(1021, "Classic Burger", 2, 11.50f, 1.50f);
		int appOrderId = RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess();
		assertTrue(appOrderId > 0);
		addItem(1001, "Pancake Stack", 1, 7.50f, 0);
		assertEquals(appOrderId, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());

		OrderData od = currentOrder();
		assertEquals(1, od.getRestaurantId());
		assertEquals("T", od.getDeliveryType());
		assertEquals(2, detailService.getMenuCountInOrder(appOrderId));
		// The option price counts once per unit: 2 × 11.50 + 2 × 1.50 + 7.50 = 33.50.
		assertEquals(2 * 11.50f + 2 * 1.50f + 7.50f, od.getTotalAmount(), 0.001f);
		// The burger's option text has the option label and the line amount, 1.50 × 2 = 3.00,
		// joined by "~".
		assertEquals("Bacon (+$1.50)~3.00", new OrderDetailOptionService(context).getOrderDetailOptionDescString(burger, "$", 2));

		// Removing the last item with deleteEmptyOrder drops the order.
		for (com.elvania.and.resto.vo.OrderDetailData item : detailService.getOrderDetailList(appOrderId)) {
			// Passing true deletes the order along with its last item and resets the in-progress
			// id to 0.
			detailService.deleteOrderDetailData(item.getAppOrderDetailId(), appOrderId, true);
		}
		assertNull(orderService.getOrderData(appOrderId, null, -1, false, 0));
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
	}

	@Test
	public void totalsWithTaxTipDeliveryDiscountsCreditAndCardFee() {
		addItem(1021, "Classic Burger", 2, 10f, 1f);
		OrderData od = currentOrder();
		od.setDeliveryType("H");
		// 2 × (10 + 1) = 22, tax at 10% is 2.20, and the "H" delivery charge is 4, so the bill is
		// 28.20.
		orderService.calculateOrderTotals(od);
		assertEquals(22f, od.getTotalAmount(), 0.001f);
		assertEquals(2.20f, od.getTaxAmount(), 0.001f);
		assertEquals(4f, od.getDeliveryCharges(), 0.001f);
		assertEquals(28.20f, od.getTotalBill(), 0.001f);

		// Coupon 2.00 and loyalty 3.00 come off before tax.
		od.setDiscountAmt(2);
		od.setAppliedCouponId(5);
		orderService.calculateOrderTotals(od);
		// 22 − 2 coupon = 20, the loyalty subtotal. Then 20 − 3 loyalty = 17 is taxed at 1.70, and
		// 17 + 1.70 + 4 = 22.70. The 30 is the number of points consumed.
		orderService.changeLoyaltyDiscAndConsumedPoints4Order(od.getAppOrderId(), 3, 30);
		od = currentOrder();
		assertEquals(20f, od.getNetOrderSubTotal4LP(), 0.001f);
		assertEquals(1.70f, od.getTaxAmount(), 0.001f);
		assertEquals(22.70f, od.getTotalBill(), 0.001f);

		// A tip on the bill is added; a tip in cash is not.
		orderService.updateTipAmount(od.getAppOrderId(), 5, "N");
		assertEquals(27.70f, currentOrder().getTotalBill(), 0.001f);
		orderService.updateTipAmount(od.getAppOrderId(), 5, "Y");
		od = currentOrder();
		assertEquals(22.70f, od.getTotalBill(), 0.001f);

		// A card fee of 1 is added on top: 22.70 + 1 = 23.70.
		od.setCardConvCharges(1);
		orderService.calculateOrderTotals(od);
		assertEquals(23.70f, od.getTotalBill(), 0.001f);

		// Credit is capped by what is available, then by the bill.
		orderService.saveAvailableCredits(10);
		// With 10 available, asking for 50 applies 10 and leaves 13.70. With 100 available, asking
		// for 100 applies the whole 23.70 bill and leaves 0.
		new CreditService(context).applyCredits(od, 50);
		assertEquals(10f, od.getCreditApplied(), 0.001f);
		assertEquals(13.70f, currentOrder().getTotalBill(), 0.001f);
		orderService.saveAvailableCredits(100);
		new CreditService(context).applyCredits(od, 100);
		assertEquals(23.70f, od.getCreditApplied(), 0.001f);
		assertEquals(0f, currentOrder().getTotalBill(), 0.001f);
	}

	@Test
	public void placedOrderIsNumberedKeptAndEarnsLoyaltyPoints() throws Exception {
		addItem(1021, "Classic Burger", 2, 11.50f, 1.50f);
		// slot is stored as the expected delivery time. The server row's expDelivery is later
		// checked against it.
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData od = currentOrder();
		// On success result[0] is "Y" and result[1], the message, is empty. The server's order id
		// and display id are written back into od.
		String[] result = orderService.processOrdersWithServer(od, false);

		assertEquals("Y", result[0]);
		assertEquals("", result[1]);
		assertEquals(1002, od.getOrderId());
		assertEquals(102, od.getDisplayOrderId());
		assertEquals("P", od.getPaymentStatus());
		// Bill 26.00 + 10% tax = 28.60: 28 points.
		assertEquals(28, od.getLoyaltyPointEarned());
		// Placing the order clears the in-progress id.
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
		Map<String, String> placed = serverRow("orders", "orderId", 1002);
		assertEquals(28.60, ServerData.num(placed.get("totalBill")), 0.001);
		assertEquals(slot, (long) ServerData.num(placed.get("expDelivery")));
		assertEquals(1, RestoTestSupport.server.getData().where("orderdetail", "orderId", "1002").size());
		// The burger's option row is stored on the server under detail id 3.
		assertEquals(1, RestoTestSupport.server.getData().where("orderdetailoption", "orderDetailId", "3").size());
		// The person's points become the fixture's 250 plus the 28 earned.
		assertEquals(250 + 28, (int) ServerData.num(serverRow("person", "personId", 1).get("loyaltyPoints")));
	}
}
