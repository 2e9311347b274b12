package com.elvania.and.resto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.and.resto.vo.RestaurantData;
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
	private long slot;

	@Before
	public void setUp() throws Exception {
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		orderService = new OrderService(context);
		detailService = new OrderDetailService(context);

		// Jane is logged in at Victor's Kafe (restaurant 1: tax 10% and delivery 4.00 here).
		AppConfig config = RestoAppCache.getAppConfig(context);
		config.setOrganizationId(2);
		config.setFaciltyId(11);
		config.setUserLoginId("jane@example.com");
		config.setUserLoginPassword("secret12");
		RestoAppCache.saveAppConfig(context, config);
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedRestoId(1);
		state.setSelectedDeliveryOption("T");
		RestoAppCache.saveAppState(context, state);
		RestaurantData resto = new RestaurantData();
		resto.setRestoId(1);
		resto.setRestoName("Victor's Kafe");
		resto.setCurrencyType("$");
		resto.setTax(10);
		resto.setDeliveryCharges(4);
		new RestaurantDBHandler(context).insert(resto);
		slot = (System.currentTimeMillis() / 900000L + 8) * 900000L;
	}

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
		assertEquals(2 * 11.50f + 2 * 1.50f + 7.50f, od.getTotalAmount(), 0.001f);
		assertEquals("Bacon (+$1.50)~3.00", new OrderDetailOptionService(context).getOrderDetailOptionDescString(burger, "$", 2));

		// Removing the last item with deleteEmptyOrder drops the order.
		for (com.elvania.and.resto.vo.OrderDetailData item : detailService.getOrderDetailList(appOrderId)) {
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
		orderService.calculateOrderTotals(od);
		assertEquals(22f, od.getTotalAmount(), 0.001f);
		assertEquals(2.20f, od.getTaxAmount(), 0.001f);
		assertEquals(4f, od.getDeliveryCharges(), 0.001f);
		assertEquals(28.20f, od.getTotalBill(), 0.001f);

		// Coupon 2.00 and loyalty 3.00 come off before tax.
		od.setDiscountAmt(2);
		od.setAppliedCouponId(5);
		orderService.calculateOrderTotals(od);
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

		od.setCardConvCharges(1);
		orderService.calculateOrderTotals(od);
		assertEquals(23.70f, od.getTotalBill(), 0.001f);

		// Credit is capped by what is available, then by the bill.
		orderService.saveAvailableCredits(10);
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
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData od = currentOrder();
		String[] result = orderService.processOrdersWithServer(od, false);

		assertEquals("Y", result[0]);
		assertEquals("", result[1]);
		assertEquals(1002, od.getOrderId());
		assertEquals(102, od.getDisplayOrderId());
		assertEquals("P", od.getPaymentStatus());
		// Bill 26.00 + 10% tax = 28.60: 28 points.
		assertEquals(28, od.getLoyaltyPointEarned());
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
		Map<String, String> placed = serverRow("orders", "orderId", 1002);
		assertEquals(28.60, ServerData.num(placed.get("totalBill")), 0.001);
		assertEquals(slot, (long) ServerData.num(placed.get("expDelivery")));
		assertEquals(1, RestoTestSupport.server.getData().where("orderdetail", "orderId", "1002").size());
		assertEquals(1, RestoTestSupport.server.getData().where("orderdetailoption", "orderDetailId", "3").size());
		assertEquals(250 + 28, (int) ServerData.num(serverRow("person", "personId", 1).get("loyaltyPoints")));

		// My orders: the new one and the seeded one, with items.
		ArrayList<OrderData> mine = orderService.getPlacedOrders_sync();
		assertEquals(2, mine.size());
		assertEquals(2, orderService.getPlacedOrderList_app(false).size());

		// Favourite flag on the server and here.
		assertTrue(orderService.changeFavouriteOrder_sync(1002, od.getAppOrderId(), "Y", "Burgers"));
		assertEquals("Y", serverRow("orders", "orderId", 1002).get("favouriteOrder"));
		assertEquals("Burgers", serverRow("orders", "orderId", 1002).get("favouriteOrderTag"));
		ArrayList<OrderData> favourites = orderService.getPlacedOrderList_app(true);
		assertEquals(1, favourites.size());
		assertEquals(1002, favourites.get(0).getOrderId());
		orderService.changeFavouriteOrder_sync(1002, od.getAppOrderId(), "N", " ");
		assertEquals("N", serverRow("orders", "orderId", 1002).get("favouriteOrder"));
		assertEquals(0, orderService.getPlacedOrderList_app(true).size());
	}

	@Test
	public void timeSlotLimitIsReported() throws Exception {
		// Victor's Kafe takes 2 orders a slot; the third is placed with the notice.
		String[] result = null;
		for (int i = 0; i < 3; i++) {
			addItem(1001, "Pancake Stack", 1, 7.50f, 0);
			orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
			result = orderService.processOrdersWithServer(currentOrder(), false);
			assertEquals("Y", result[0]);
			if (i < 2) {
				assertEquals("", result[2]);
			}
		}
		assertTrue(result[2].contains("at most 2 orders"));
		assertTrue(result[2].contains("<Restaurant_Phone_No>"));

		// A restaurant that doesn't deliver refuses the order with a reason.
		RestaurantData resto = new RestaurantDBHandler(context).getByKey(1);
		assertNotNull(resto);
		addItem(3001, "Butter Chicken", 1, 15f, 0);
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData od = currentOrder();
		od.setRestaurantId(2);
		od.setDeliveryType("H");
		result = orderService.processOrdersWithServer(od, false);
		assertEquals("N", result[0]);
		assertEquals("Bella Napoli doesn't take delivery orders.", result[1]);
		assertEquals(0, od.getOrderId());
	}

	@Test
	public void failedCardPaymentCanSwitchToPayAtRestaurant() throws Exception {
		addItem(1001, "Pancake Stack", 2, 7.50f, 0);
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData first = currentOrder();
		first.setToken("tok_41");
		orderService.processOrdersWithServer(first, false);
		assertEquals("C", first.getPaymentStatus());

		// The same single-use token again: the card payment fails, the order stays in progress.
		addItem(1001, "Pancake Stack", 1, 7.50f, 0);
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData od = currentOrder();
		od.setToken("tok_41");
		od.setCardConvCharges(0.25f);
		String[] result = orderService.processOrdersWithServer(od, false);
		assertEquals("Y", result[0]);
		assertEquals("E", od.getPaymentStatus());
		assertFalse(od.getPaymentComment().isEmpty());
		assertEquals(od.getAppOrderId(), RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
		assertEquals("E", serverRow("orders", "orderId", od.getOrderId()).get("paymentStatus"));
		assertEquals(0, (int) ServerData.num(serverRow("orders", "orderId", od.getOrderId()).get("loyaltyPointEarned")));

		assertTrue(orderService.processRepayment(od, false));
		assertEquals("P", od.getPaymentStatus());
		assertEquals(0f, od.getCardConvCharges(), 0.001f);
		Map<String, String> placed = serverRow("orders", "orderId", od.getOrderId());
		assertEquals("P", placed.get("paymentStatus"));
		assertEquals(8.25, ServerData.num(placed.get("totalBill")), 0.001);
		assertEquals(8, od.getLoyaltyPointEarned());
		assertEquals(0, RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess());
	}

	@Test
	public void giftCardCreditIsDebitedWhenTheOrderIsPlaced() throws Exception {
		String[] credit = new CreditService(context).getCredit4Apply_sync("GC100001", false);
		assertEquals("GC100001", credit[0]);
		assertEquals(25f, Float.parseFloat(credit[1]), 0.001f);
		orderService.saveSelectedCredits(credit[0]);
		orderService.saveAvailableCredits(Float.parseFloat(credit[1]));

		addItem(1001, "Pancake Stack", 2, 7.50f, 0);
		orderService.saveOrderInfo(slot, System.currentTimeMillis(), "N", false);
		OrderData od = currentOrder();
		new CreditService(context).applyCredits(od, orderService.getAvailableCredits());
		// Bill 15.00 + 10% tax = 16.50, all paid by the card's credit.
		assertEquals(16.50f, od.getCreditApplied(), 0.001f);
		String[] result = orderService.processOrdersWithServer(od, false);
		assertEquals("Y", result[0]);
		assertEquals("C", od.getPaymentStatus());
		assertEquals(8.50, ServerData.num(serverRow("giftcard", "gcCode", "GC100001").get("balance")), 0.001);
		assertEquals(20.0, ServerData.num(serverRow("person", "personId", 1).get("credit")), 0.001);
	}
}
