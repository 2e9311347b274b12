package com.elvania.resto.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Orders: placing an order (checks, numbering, card charge, credit, loyalty, coupon usage, time-slot
 * and per-day limits), paying again after a failed card payment, favourite flags, the person's
 * orders, the credit an order may use. Tables: orders, orderdetail, orderdetailoption, orderlimit
 * (per restaurant), charge (card charges; a card token can be charged once, here or for a gift card
 * or voucher payment). Credit comes from the person's store credit or from gift cards (giftcard). An order with paymentStatus "E" (card failed) is
 * not confirmed: it counts for no limit and moves no credit or points until it is paid.
 */
public class OrderActions {

	/** The order columns the app sends and gets back (OrderData fields). */
	static final String[] ORDER_COLS = { "appOrderId", "restaurantId", "orderDate", "expDelivery", "orderType", "deliveryType",
			"deliveryAddressId", "numberOfGuest", "asapFlag", "smsPermission", "emailPermission", "bussinessName", "tipInCash",
			"totalAmount", "totalBill", "taxAmount", "tipAmount", "deliveryCharges", "discountAmt", "creditApplied", "cardConvCharges",
			"adhocDiscount", "loyaltiAmtApplied", "netOrderSubTotal4LP", "appliedCouponId", "loyaltyPointConsumed", "isAndroidPayPayment",
			"receiptEmail", "customerFName", "customerLName" };

	static final String[] ITEM_COLS = { "menuId", "itemName", "menuQuantity", "price", "priceLabel", "orderNotes", "closedDealMenu" };

	static final String STORE_CREDIT = "CREDIT";

	static final String[] OPTION_COLS = { "menuOptionId", "menuOption", "price" };

	public static void register(RestoServer server) {
		final ServerData data = server.getData();

		server.on("order", "placeOrder", (req, reply) -> {
			Map<String, String> resto = data.first("restaurant", "restoId", String.valueOf(req.restaurantId()));
			if (resto == null) {
				throw new IllegalStateException("Restaurant not found.");
			}
			Map<String, String> person = req.person();
			Map<String, String> order = new LinkedHashMap<String, String>();
			for (String col : ORDER_COLS) {
				order.put(col, req.get(col));
			}
			order.put("restaurantId", resto.get("restoId"));
			order.put("creditRef", req.get("creditRef").trim());
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			List<List<Map<String, String>>> options = new ArrayList<List<Map<String, String>>>();
			for (int i = 0; i < req.getInt("itemCount"); i++) {
				items.add(copy(req, "item" + i + ".", ITEM_COLS));
				List<Map<String, String>> itemOptions = new ArrayList<Map<String, String>>();
				for (int j = 0; j < req.getInt("item" + i + ".optionCount"); j++) {
					itemOptions.add(copy(req, "item" + i + ".option" + j + ".", OPTION_COLS));
				}
				options.add(itemOptions);
			}

			String validationMsg = validate(data, resto, person, order, items);
			if (validationMsg != null) {
				reply.col("validationMsg", validationMsg);
				return;
			}
			reply.col("maxOrderPerTimeSlotLimitMsg", slotLimitMsg(data, resto, order));
			reply.col("maxQtyPerDayLimitMsg", dayLimitMsg(data, resto, order, items));
			if ("Y".equals(req.get("validateOnly"))) {
				return;
			}

			int orderId = data.nextId("orders", "orderId");
			int displayOrderId = 100;
			for (Map<String, String> other : data.where("orders", "restaurantId", resto.get("restoId"))) {
				displayOrderId = Math.max(displayOrderId, (int) ServerData.num(other.get("displayOrderId")));
			}
			order.put("orderId", String.valueOf(orderId));
			order.put("displayOrderId", String.valueOf(displayOrderId + 1));
			order.put("personId", person == null ? "0" : person.get("personId"));
			order.put("orderStatus", "N");
			order.put("favouriteOrder", "N");
			order.put("favouriteOrderTag", "");
			order.put("loyaltyPointEarned", "0");
			order.put("customerName", person == null ? req.get("customerName") : person.get("customerName"));
			order.put("emailId", person == null ? req.get("emailId") : person.get("emailId"));
			order.put("phoneNumber", person == null ? req.get("phoneNumber") : person.get("phoneNumber"));
			order.put("giftAMeal", req.get("giftAMeal"));
			order.put("giftMealFrdEmail", req.get("giftMealFrdEmail"));
			order.put("giftMealFrdMobileNo", req.get("giftMealFrdMobileNo"));
			order.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("orders", order);
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> item = items.get(i);
				item.put("orderDetailId", String.valueOf(data.nextId("orderdetail", "orderDetailId")));
				item.put("orderId", String.valueOf(orderId));
				data.insert("orderdetail", item);
				for (Map<String, String> option : options.get(i)) {
					option.put("orderDetailOptionId", String.valueOf(data.nextId("orderdetailoption", "orderDetailOptionId")));
					option.put("orderDetailId", item.get("orderDetailId"));
					data.insert("orderdetailoption", option);
				}
			}

			String token = req.get("token").trim();
			if (!token.isEmpty()) {
				pay(data, order, token);
			} else if (ServerData.num(order.get("totalBill")) <= 0) {
				setPayment(order, "C", "Paid with credit");
			} else {
				setPayment(order, "P", "Pay at the restaurant");
			}
			if (!"E".equals(order.get("paymentStatus"))) {
				confirm(data, order);
			}
			reply.col("orderId", order.get("orderId"));
			reply.col("displayOrderId", order.get("displayOrderId"));
			reply.col("personId", order.get("personId"));
			reply.col("orderStatus", order.get("orderStatus"));
			paymentCols(reply, order);
		});

		server.on("order", "repayment", (req, reply) -> {
			Map<String, String> order = data.first("orders", "orderId", String.valueOf(req.getInt("orderId")));
			if (order == null) {
				throw new IllegalStateException("Order not found.");
			}
			if (!"E".equals(order.get("paymentStatus"))) {
				throw new IllegalStateException("This order has no failed payment.");
			}
			if ("Y".equals(req.get("payByCard"))) {
				if (req.get("token").trim().isEmpty()) {
					throw new IllegalStateException("Please enter your card details.");
				}
				order.put("isAndroidPayPayment", req.get("isAndroidPayPayment"));
				pay(data, order, req.get("token").trim());
			} else {
				if ("ATO".equals(config(data, order.get("restaurantId"), "PAYMENT_CONFIG_" + order.get("deliveryType")))) {
					throw new IllegalStateException("This restaurant takes only card payments for this order type.");
				}
				double bill = ServerData.num(order.get("totalBill")) - ServerData.num(order.get("cardConvCharges"));
				order.put("cardConvCharges", "0");
				order.put("totalBill", money(Math.max(0, bill)));
				setPayment(order, "P", "Pay at the restaurant");
			}
			if (!"E".equals(order.get("paymentStatus"))) {
				confirm(data, order);
			}
			paymentCols(reply, order);
		});

		server.on("order", "favourite", (req, reply) -> {
			Map<String, String> order = ownOrder(data, req);
			boolean favourite = "Y".equals(req.get("favouriteOrder"));
			if (favourite && req.get("favouriteOrderTag").trim().isEmpty()) {
				throw new IllegalStateException("Please enter a tag for the favourite order.");
			}
			order.put("favouriteOrder", favourite ? "Y" : "N");
			order.put("favouriteOrderTag", favourite ? req.get("favouriteOrderTag").trim() : "");
			reply.col("orderId", order.get("orderId"));
			reply.col("favouriteOrder", order.get("favouriteOrder"));
			reply.col("favouriteOrderTag", order.get("favouriteOrderTag"));
		});

		// What credit an order may use: the person's store credit (blank gcCode) or a gift card's
		// balance; attachGiftCard keeps the card on the logged-in person's account.
		server.on("credit", "available", (req, reply) -> {
			String gcCode = req.get("gcCode").trim();
			if (gcCode.isEmpty()) {
				Map<String, String> person = req.requirePerson();
				reply.col("creditRef", STORE_CREDIT);
				reply.col("amount", money(ServerData.num(person.get("credit"))));
				return;
			}
			Map<String, String> card = giftCard(data, gcCode);
			if (card == null) {
				throw new IllegalStateException("Gift card " + gcCode + " was not found.");
			}
			Map<String, String> person = req.person();
			if ("Y".equals(req.get("attachGiftCard")) && person != null) {
				card.put("personId", person.get("personId"));
			}
			reply.col("creditRef", card.get("gcCode"));
			reply.col("amount", money(ServerData.num(card.get("balance"))));
		});

		server.on("order", "orderList", (req, reply) -> {
			Map<String, String> person = req.requirePerson();
			List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
			for (Map<String, String> order : data.where("orders", "personId", person.get("personId"))) {
				if (!"E".equals(order.get("paymentStatus"))) {
					orders.add(order);
				}
			}
			orders.sort((a, b) -> Double.compare(ServerData.num(b.get("orderDate")), ServerData.num(a.get("orderDate"))));
			for (Map<String, String> order : orders) {
				Map<String, String> row = new LinkedHashMap<String, String>(order);
				row.put("rowType", "order");
				reply.row(row);
				for (Map<String, String> item : data.where("orderdetail", "orderId", order.get("orderId"))) {
					Map<String, String> itemRow = new LinkedHashMap<String, String>(item);
					itemRow.put("rowType", "item");
					reply.row(itemRow);
					for (Map<String, String> option : data.where("orderdetailoption", "orderDetailId", item.get("orderDetailId"))) {
						Map<String, String> optionRow = new LinkedHashMap<String, String>(option);
						optionRow.put("rowType", "option");
						reply.row(optionRow);
					}
				}
			}
		});
	}

	/**
	 * Why the order can't be taken, or null.
	 */
	private static String validate(ServerData data, Map<String, String> resto, Map<String, String> person, Map<String, String> order,
			List<Map<String, String>> items) {
		String name = resto.get("restoName");
		if (items.isEmpty()) {
			return "Your order has no items.";
		}
		String type = order.get("deliveryType");
		String option = "D".equals(type) ? "deliveryOptnDineIn" : "T".equals(type) ? "deliveryOptnCarryOut" : "H".equals(type) ? "deliveryOptnDelivery" : null;
		if (option == null) {
			return "Please choose how you want your order served.";
		}
		if (!"Y".equals(resto.get(option))) {
			return name + " doesn't take " + typeName(type) + " orders.";
		}
		for (Map<String, String> item : items) {
			Map<String, String> menu = data.first("menuitem", "menuId", item.get("menuId"));
			if (menu == null || !menu.get("restaurantId").equals(resto.get("restoId"))) {
				return item.get("itemName") + " is no longer on the menu. Please remove it from your order.";
			}
		}
		long expDelivery = (long) ServerData.num(order.get("expDelivery"));
		if ("Y".equals(order.get("asapFlag"))) {
			Map<String, String> deployment = data.first("deployment", "restaurantId", resto.get("restoId"));
			if (deployment != null && !"O".equals(deployment.get("restOpenStatus"))) {
				return name + " is closed now. Please select a later time for your order.";
			}
		} else if (expDelivery <= 0) {
			return "Please select the time for your order.";
		} else if (expDelivery < System.currentTimeMillis() - 5 * 60000L) {
			return "The selected time has passed. Please select another time.";
		}
		if ("H".equals(type)) {
			Map<String, String> address = data.first("deladdress", "delAddressId", order.get("deliveryAddressId"));
			boolean corporate = address != null && "Y".equals(address.get("corporateAddress"));
			double minimum = ServerData.num(resto.get("minimumDelAmount"));
			if (!corporate && ServerData.num(order.get("totalAmount")) < minimum) {
				return "The minimum for delivery orders is " + resto.get("currencyType") + money(minimum) + ".";
			}
		}
		double credit = ServerData.num(order.get("creditApplied"));
		String currency = resto.get("currencyType");
		if (credit > 0 && isStoreCredit(order.get("creditRef"))) {
			if (person == null) {
				return "Please login to use store credit.";
			}
			if (ServerData.num(person.get("credit")) + 0.005 < credit) {
				return "Your store credit of " + currency + money(ServerData.num(person.get("credit"))) + " is less than the credit applied.";
			}
		} else if (credit > 0) {
			double balance = 0;
			for (String code : order.get("creditRef").split(",")) {
				Map<String, String> card = giftCard(data, code.trim());
				if (card == null) {
					return "Gift card " + code.trim() + " was not found.";
				}
				balance += ServerData.num(card.get("balance"));
			}
			if (balance + 0.005 < credit) {
				return "Your gift card balance of " + currency + money(balance) + " is less than the credit applied.";
			}
		}
		int points = (int) ServerData.num(order.get("loyaltyPointConsumed"));
		if (points > 0 && person == null) {
			return "Please login to use loyalty points.";
		}
		if (points > 0 && ServerData.num(person.get("loyaltyPoints")) < points) {
			return "You don't have enough loyalty points for this discount.";
		}
		Map<String, String> coupon = data.first("coupon", "couponId", order.get("appliedCouponId"));
		if (coupon != null && ServerData.num(coupon.get("maxUsage")) > 0
				&& ServerData.num(coupon.get("usedCount")) >= ServerData.num(coupon.get("maxUsage"))) {
			return "The coupon " + coupon.get("couponCode") + " has been used up. Please remove it from your order.";
		}
		return null;
	}

	/**
	 * The notice when the restaurant's orders for this time slot exceed its limit, or "".
	 */
	private static String slotLimitMsg(ServerData data, Map<String, String> resto, Map<String, String> order) {
		int max = limit(data, resto, "maxOrdersPerTimeSlot");
		int count = 1;
		for (Map<String, String> other : confirmedOrders(data, resto)) {
			if (other.get("expDelivery").equals(order.get("expDelivery"))) {
				count++;
			}
		}
		if (max <= 0 || count <= max) {
			return "";
		}
		return resto.get("restoName") + " takes at most " + max + " orders for this time slot, and yours is order " + count
				+ ". Please call the restaurant at <Restaurant_Phone_No> to confirm your time.";
	}

	/**
	 * The notice when the items ordered for the day of this order exceed the restaurant's limit, or "".
	 */
	private static String dayLimitMsg(ServerData data, Map<String, String> resto, Map<String, String> order, List<Map<String, String>> items) {
		int max = limit(data, resto, "maxQtyPerDay");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String orderDay = day.format(new Date((long) ServerData.num(order.get("expDelivery"))));
		double quantity = 0;
		for (Map<String, String> item : items) {
			quantity += ServerData.num(item.get("menuQuantity"));
		}
		for (Map<String, String> other : confirmedOrders(data, resto)) {
			if (orderDay.equals(day.format(new Date((long) ServerData.num(other.get("expDelivery")))))) {
				for (Map<String, String> item : data.where("orderdetail", "orderId", other.get("orderId"))) {
					quantity += ServerData.num(item.get("menuQuantity"));
				}
			}
		}
		if (max <= 0 || quantity <= max) {
			return "";
		}
		return resto.get("restoName") + " prepares at most " + max + " items a day, and " + (int) quantity + " are ordered for "
				+ new SimpleDateFormat("MMM d", Locale.US).format(new Date((long) ServerData.num(order.get("expDelivery"))))
				+ " with yours. Please call the restaurant at <Restaurant_Phone_No> to confirm your order.";
	}

	private static int limit(ServerData data, Map<String, String> resto, String col) {
		Map<String, String> row = data.first("orderlimit", "restaurantId", resto.get("restoId"));
		return row == null ? 0 : (int) ServerData.num(row.get(col));
	}

	private static List<Map<String, String>> confirmedOrders(ServerData data, Map<String, String> resto) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : data.where("orders", "restaurantId", resto.get("restoId"))) {
			if (!"E".equals(order.get("paymentStatus"))) {
				list.add(order);
			}
		}
		return list;
	}

	/**
	 * Charges the order's bill to a card token. A token is single-use: one already charged is
	 * declined, and the order is left with paymentStatus "E".
	 */
	private static void pay(ServerData data, Map<String, String> order, String token) {
		if (data.first("charge", "token", token) != null || data.first("payment", "token", token) != null) {
			setPayment(order, "E", "Your card could not be charged: this card token was already used");
			return;
		}
		Map<String, String> charge = new LinkedHashMap<String, String>();
		charge.put("chargeId", String.valueOf(data.nextId("charge", "chargeId")));
		charge.put("orderId", order.get("orderId"));
		charge.put("token", token);
		charge.put("amount", order.get("totalBill"));
		charge.put("status", "C");
		charge.put("createdTime", String.valueOf(System.currentTimeMillis()));
		data.insert("charge", charge);
		setPayment(order, "C", "Paid by card");
	}

	private static void setPayment(Map<String, String> order, String status, String comment) {
		order.put("paymentStatus", status);
		order.put("paymentComment", comment);
	}

	/**
	 * The order is taken: the credit used comes off the gift cards or the person's store credit,
	 * the loyalty points used are deducted and those earned added (the restaurant's pointsPerDollar,
	 * else 1, a currency unit of the bill, where it has loyalty points), and a coupon counts one use.
	 */
	private static void confirm(ServerData data, Map<String, String> order) {
		Map<String, String> person = data.first("person", "personId", order.get("personId"));
		double credit = ServerData.num(order.get("creditApplied"));
		if (credit > 0 && !isStoreCredit(order.get("creditRef"))) {
			for (String code : order.get("creditRef").split(",")) {
				Map<String, String> card = giftCard(data, code.trim());
				double used = Math.min(credit, ServerData.num(card.get("balance")));
				card.put("balance", money(ServerData.num(card.get("balance")) - used));
				credit -= used;
			}
		}
		int earned = 0;
		if (person != null) {
			if ("Y".equals(config(data, order.get("restaurantId"), "LOYALTY_POINT"))) {
				Map<String, String> loyalty = data.first("loyaltyconfig", "restaurantId", order.get("restaurantId"));
				double perUnit = loyalty == null ? 1 : ServerData.num(loyalty.get("pointsPerDollar"));
				earned = (int) Math.floor(ServerData.num(order.get("totalBill")) * perUnit);
			}
			if (isStoreCredit(order.get("creditRef"))) {
				person.put("credit", money(ServerData.num(person.get("credit")) - credit));
			}
			person.put("loyaltyPoints", String.valueOf((int) ServerData.num(person.get("loyaltyPoints"))
					- (int) ServerData.num(order.get("loyaltyPointConsumed")) + earned));
		}
		order.put("loyaltyPointEarned", String.valueOf(earned));
		Map<String, String> coupon = data.first("coupon", "couponId", order.get("appliedCouponId"));
		if (coupon != null) {
			coupon.put("usedCount", String.valueOf((int) ServerData.num(coupon.get("usedCount")) + 1));
		}
	}

	/**
	 * creditRef blank or "CREDIT": the person's store credit; otherwise gift card codes.
	 */
	private static boolean isStoreCredit(String creditRef) {
		return creditRef == null || creditRef.trim().isEmpty() || STORE_CREDIT.equals(creditRef.trim());
	}

	private static Map<String, String> giftCard(ServerData data, String gcCode) {
		for (Map<String, String> card : data.table("giftcard")) {
			if (card.get("gcCode").equalsIgnoreCase(gcCode)) {
				return card;
			}
		}
		return null;
	}

	private static void paymentCols(Reply reply, Map<String, String> order) {
		reply.col("paymentStatus", order.get("paymentStatus"));
		reply.col("paymentComment", order.get("paymentComment"));
		reply.col("loyaltyPointEarned", order.get("loyaltyPointEarned"));
	}

	/**
	 * The logged-in person's order named by the orderId parameter.
	 */
	private static Map<String, String> ownOrder(ServerData data, Request req) {
		Map<String, String> person = req.requirePerson();
		Map<String, String> order = data.first("orders", "orderId", String.valueOf(req.getInt("orderId")));
		if (order == null || !person.get("personId").equals(order.get("personId"))) {
			throw new IllegalStateException("Order not found.");
		}
		return order;
	}

	private static String config(ServerData data, String restaurantId, String key) {
		for (Map<String, String> row : data.where("appconfigmap", "restaurantId", restaurantId)) {
			if (key.equals(row.get("configKey"))) {
				return row.get("configValue");
			}
		}
		return "";
	}

	private static Map<String, String> copy(Request req, String prefix, String[] cols) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String col : cols) {
			row.put(col, req.get(prefix + col));
		}
		return row;
	}

	private static String typeName(String type) {
		return "D".equals(type) ? "dine-in" : "T".equals(type) ? "carry-out" : "delivery";
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}
}
