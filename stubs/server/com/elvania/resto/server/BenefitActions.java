package com.elvania.resto.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Benefits: coupons, loyalty points, gift cards and vouchers. Tables: coupon (CouponData columns
 * plus maxUsage, usedCount and fbLike), loyaltyconfig and loyaltytier (per restaurant), giftcard,
 * giftcardrechargeoption, voucher, and payment (each card token charged once).
 */
public class BenefitActions {

	public static void register(RestoServer server) {
		final ServerData data = server.getData();

		// Coupons of a restaurant and those usable at any restaurant, or of all restaurants
		// (allRestaurants Y); never expired ones; ones not yet started only when withUpcoming is Y.
		server.on("coupon", "couponList", (req, reply) -> {
			boolean allRestaurants = "Y".equals(req.get("allRestaurants"));
			int restaurantId = req.restaurantId();
			if (!allRestaurants && restaurantId <= 0) {
				throw new IllegalStateException("Please select a restaurant.");
			}
			long now = System.currentTimeMillis();
			for (Map<String, String> coupon : data.table("coupon")) {
				if (!allRestaurants && !usableAt(coupon, restaurantId)) {
					continue;
				}
				if (num(coupon, "endDate") < now || (num(coupon, "startDate") > now && !"Y".equals(req.get("withUpcoming")))) {
					continue;
				}
				reply.row(couponRow(coupon));
			}
		});

		// A coupon by its code, only when it can be used now at the restaurant by this customer.
		server.on("coupon", "couponByCode", (req, reply) -> {
			String code = req.get("couponCode").trim();
			if (code.isEmpty()) {
				throw new IllegalStateException("Please enter a coupon code.");
			}
			Map<String, String> coupon = null;
			for (Map<String, String> row : data.table("coupon")) {
				if (code.equalsIgnoreCase(row.get("couponCode"))) {
					coupon = row;
				}
			}
			if (coupon == null) {
				throw new IllegalStateException("Coupon code " + code + " is not valid.");
			}
			int restaurantId = req.restaurantId();
			if (restaurantId > 0 && !usableAt(coupon, restaurantId)) {
				throw new IllegalStateException("Coupon " + code + " is not valid at this restaurant.");
			}
			long now = System.currentTimeMillis();
			if (num(coupon, "endDate") < now) {
				throw new IllegalStateException("Coupon " + code + " has expired.");
			}
			if (num(coupon, "startDate") > now) {
				throw new IllegalStateException("Coupon " + code + " can be used from " + date(num(coupon, "startDate")) + ".");
			}
			if (remaining(coupon) <= 0) {
				throw new IllegalStateException("Coupon " + code + " has been used up.");
			}
			if ("C".equals(coupon.get("usageType")) && !isRegistered(data, req)) {
				throw new IllegalStateException("Coupon " + code + " is for registered users only. Please login to use it.");
			}
			reply.row(couponRow(coupon));
		});

		// The coupon offered for liking the restaurant (or the whole app) on Facebook.
		server.on("coupon", "fbLikeCoupon", (req, reply) -> {
			int restaurantId = req.restaurantId();
			long now = System.currentTimeMillis();
			for (Map<String, String> coupon : data.table("coupon")) {
				if ("Y".equals(coupon.get("fbLike")) && usableAt(coupon, restaurantId) && num(coupon, "startDate") <= now
						&& num(coupon, "endDate") >= now && remaining(coupon) > 0) {
					reply.row(couponRow(coupon));
					return;
				}
			}
			throw new IllegalStateException("There is no Facebook coupon at the moment.");
		});

		// The restaurant's loyalty formula with the person's points (0 for a guest), then its tiers.
		server.on("loyalty", "redeemInfo", (req, reply) -> {
			int restaurantId = req.restaurantId();
			Map<String, String> config = data.first("loyaltyconfig", "restaurantId", restaurantId);
			if (config == null || !loyaltyOn(data, restaurantId)) {
				throw new IllegalStateException("This restaurant has no loyalty program.");
			}
			Map<String, String> person = req.person();
			Map<String, String> row = new LinkedHashMap<String, String>(config);
			row.put("availablePoints", person == null ? "0" : String.valueOf((int) ServerData.num(person.get("loyaltyPoints"))));
			row.put("loggedIn", person == null ? "N" : "Y");
			reply.row(row);
			for (Map<String, String> tier : data.where("loyaltytier", "restaurantId", restaurantId)) {
				reply.row(new LinkedHashMap<String, String>(tier));
			}
		});

		// Gift cards of gcAmount, one for each address in toEmailIds (or for the buyer).
		server.on("giftcard", "buy", (req, reply) -> {
			double gcAmount = req.getNum("gcAmount");
			if (gcAmount <= 0) {
				throw new IllegalStateException("Please enter the gift card amount.");
			}
			String buyerEmail = req.get("buyerEmail").trim().isEmpty() ? req.get("receiptEmail").trim() : req.get("buyerEmail").trim();
			List<String> recipients = new ArrayList<String>();
			for (String email : req.get("toEmailIds").split("[,; ]+")) {
				if (!email.isEmpty()) {
					recipients.add(email);
				}
			}
			if (recipients.isEmpty() && !buyerEmail.isEmpty()) {
				recipients.add(buyerEmail);
			}
			if (recipients.isEmpty()) {
				throw new IllegalStateException("Please enter the e-mail id the gift card is for.");
			}
			double amount = gcAmount * recipients.size();
			checkShownAmount(req.getNum("totalAmt"), amount);
			Map<String, String> payment = charge(data, req, amount, "GIFTCARD");
			Map<String, String> person = req.person();
			StringBuilder codes = new StringBuilder();
			for (String recipient : recipients) {
				int id = data.nextId("giftcard", "giftCardId");
				Map<String, String> card = new LinkedHashMap<String, String>();
				card.put("giftCardId", String.valueOf(id));
				card.put("gcCode", "GC" + (100000 + id));
				card.put("balance", money(gcAmount));
				card.put("personId", person == null ? "0" : person.get("personId"));
				card.put("buyerEmail", buyerEmail);
				card.put("toEmailId", recipient);
				card.put("createdTime", String.valueOf(System.currentTimeMillis()));
				data.insert("giftcard", card);
				codes.append(codes.length() == 0 ? "" : ",").append(card.get("gcCode"));
			}
			payment.put("reference", codes.toString());
			reply.col("paymentStatus", "D");
			reply.col("gcCode", codes);
			reply.col("amountCharged", money(amount));
		});

		// Loads a gift card: a recharge offer (optionId) is paid at its rechargeAmount and loads its
		// saleAmount; otherwise rechargeAmount is paid and loaded.
		server.on("giftcard", "recharge", (req, reply) -> {
			String code = req.get("gcCode").trim();
			Map<String, String> card = giftCard(data, code);
			if (card == null) {
				throw new IllegalStateException("Gift card " + code + " was not found.");
			}
			double pay;
			double load;
			if (req.getInt("optionId") > 0) {
				Map<String, String> option = data.first("giftcardrechargeoption", "optionId", req.getInt("optionId"));
				if (option == null) {
					throw new IllegalStateException("This recharge offer is no longer available.");
				}
				pay = ServerData.num(option.get("rechargeAmount"));
				load = ServerData.num(option.get("saleAmount"));
				checkShownAmount(req.getNum("rechargeAmount"), pay);
			} else {
				pay = req.getNum("rechargeAmount");
				load = pay;
			}
			if (pay <= 0) {
				throw new IllegalStateException("Please enter the recharge amount.");
			}
			Map<String, String> payment = charge(data, req, pay, "GIFTCARD_RECHARGE");
			payment.put("reference", card.get("gcCode"));
			double balance = ServerData.num(card.get("balance")) + load;
			card.put("balance", money(balance));
			reply.col("result", "Y");
			reply.col("balance", money(balance));
		});

		// The gift card recharge offers.
		server.on("giftcard", "rechargeOptions", (req, reply) -> {
			for (Map<String, String> option : data.table("giftcardrechargeoption")) {
				reply.row(new LinkedHashMap<String, String>(option));
			}
		});

		// The person's store credit (creditRef CREDIT) and gift cards, each with its amount.
		server.on("credit", "creditList", (req, reply) -> {
			Map<String, String> person = req.requirePerson();
			Map<String, String> credit = new LinkedHashMap<String, String>();
			credit.put("creditRef", "CREDIT");
			credit.put("amount", money(ServerData.num(person.get("credit"))));
			reply.row(credit);
			for (Map<String, String> card : data.where("giftcard", "personId", person.get("personId"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("creditRef", card.get("gcCode"));
				row.put("amount", money(ServerData.num(card.get("balance"))));
				reply.row(row);
			}
		});

		// A voucher of totalAmt at the restaurant for the buyer.
		server.on("voucher", "buy", (req, reply) -> {
			double amount = req.getNum("totalAmt");
			if (amount <= 0) {
				throw new IllegalStateException("Please choose the voucher amount.");
			}
			String buyerEmail = req.get("buyerEmail").trim().isEmpty() ? req.get("receiptEmail").trim() : req.get("buyerEmail").trim();
			if (req.get("buyerName").trim().isEmpty() || buyerEmail.isEmpty()) {
				throw new IllegalStateException("Please enter the buyer's name and e-mail id.");
			}
			Map<String, String> payment = charge(data, req, amount, "VOUCHER");
			Map<String, String> person = req.person();
			int id = data.nextId("voucher", "voucherId");
			Map<String, String> voucher = new LinkedHashMap<String, String>();
			voucher.put("voucherId", String.valueOf(id));
			voucher.put("voucherCode", "V" + (500000 + id));
			voucher.put("restaurantId", String.valueOf(req.restaurantId()));
			voucher.put("amount", money(amount));
			voucher.put("balance", money(amount));
			voucher.put("buyerName", req.get("buyerName").trim());
			voucher.put("buyerEmail", buyerEmail);
			voucher.put("buyerMobile", req.get("buyerMobile").trim());
			voucher.put("personId", person == null ? "0" : person.get("personId"));
			voucher.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("voucher", voucher);
			payment.put("reference", voucher.get("voucherCode"));
			reply.col("paymentStatus", "D");
			reply.col("voucherCode", voucher.get("voucherCode"));
			reply.col("amount", money(amount));
		});
	}

	/**
	 * Charges the card token once; a blank or already used token is refused.
	 */
	private static Map<String, String> charge(ServerData data, Request req, double amount, String purpose) {
		String token = req.get("token").trim();
		if (token.isEmpty()) {
			throw new IllegalStateException("The card payment is missing. Please pay by card.");
		}
		if (data.first("payment", "token", token) != null || data.first("charge", "token", token) != null) {
			throw new IllegalStateException("This card payment has already been used.");
		}
		Map<String, String> payment = new LinkedHashMap<String, String>();
		payment.put("paymentId", String.valueOf(data.nextId("payment", "paymentId")));
		payment.put("token", token);
		payment.put("amount", money(amount));
		payment.put("purpose", purpose);
		payment.put("reference", "");
		payment.put("receiptEmail", req.get("receiptEmail"));
		payment.put("createdTime", String.valueOf(System.currentTimeMillis()));
		return data.insert("payment", payment);
	}

	/**
	 * The amount the app showed the buyer (0 = not given) must be the amount charged.
	 */
	private static void checkShownAmount(double shown, double amount) {
		if (shown > 0 && Math.abs(shown - amount) > 0.005) {
			throw new IllegalStateException("The amount to pay (" + money(shown) + ") does not match the price (" + money(amount) + ").");
		}
	}

	/**
	 * The gift card with this code (any case), or null.
	 */
	static Map<String, String> giftCard(ServerData data, String code) {
		for (Map<String, String> card : data.table("giftcard")) {
			if (code.equalsIgnoreCase(card.get("gcCode"))) {
				return card;
			}
		}
		return null;
	}

	/**
	 * Whether the restaurant has the loyalty points feature on (appconfigmap LOYALTY_POINT).
	 */
	private static boolean loyaltyOn(ServerData data, int restaurantId) {
		for (Map<String, String> row : data.where("appconfigmap", "restaurantId", restaurantId)) {
			if ("LOYALTY_POINT".equals(row.get("configKey"))) {
				return "Y".equals(row.get("configValue"));
			}
		}
		return false;
	}

	private static boolean usableAt(Map<String, String> coupon, int restaurantId) {
		return num(coupon, "restoId") == restaurantId || num(coupon, "masterCouponLinkId") > 0;
	}

	private static long remaining(Map<String, String> coupon) {
		return Math.max(0, num(coupon, "maxUsage") - num(coupon, "usedCount"));
	}

	/**
	 * A logged-in person, or a guest whose mobile number is a registered person's.
	 */
	private static boolean isRegistered(ServerData data, Request req) {
		if (req.person() != null) {
			return true;
		}
		String mobile = req.get("mobile").replaceAll("[^0-9]", "");
		if (mobile.isEmpty()) {
			return false;
		}
		for (Map<String, String> person : data.table("person")) {
			String phone = person.get("phoneNumber");
			if (phone != null && mobile.equals(phone.replaceAll("[^0-9]", ""))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What the app sees of a coupon: its columns without the server's counters, with the usage left.
	 */
	private static Map<String, String> couponRow(Map<String, String> coupon) {
		Map<String, String> row = new LinkedHashMap<String, String>(coupon);
		row.remove("maxUsage");
		row.remove("usedCount");
		row.remove("fbLike");
		row.put("remainningUsage", String.valueOf(remaining(coupon)));
		return row;
	}

	private static long num(Map<String, String> row, String col) {
		return (long) ServerData.num(row.get(col));
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static String date(long time) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(time));
	}
}
