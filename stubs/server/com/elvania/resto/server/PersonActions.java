/*
 * Registers request handlers on the given RestoServer for the "person", "feedback" and "comment"
 * groups. Each handler reads fields from a Request, works on ServerData tables held as
 * string-keyed row maps, and answers through the reply with rows, extra columns or a message.
 * Rejected input is signalled by throwing IllegalStateException with a message the customer can
 * read. Shared helpers find a person by e-mail id ignoring case, strip the password, points and
 * credit from returned person rows, and build or resolve referral codes from base-36 restaurant
 * and person ids. A further helper grants a restaurant's referral benefit as points, credit or a
 * coupon line.
 */
package com.elvania.resto.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * People: login, registration, passwords, profile, referral friends, feedback and order comments.
 * Tables: person (emailId is the login id), referral (who registered with which code),
 * referralbenefit (what a customer gets per referral at a restaurant), referralshare (benefits
 * given for sharing the referral message), feedback, feedbackreply and ordercomment.
 */
public class PersonActions {

	private static final Random random = new Random();

	public static void register(RestoServer server) {
		final ServerData data = server.getData();

		server.on("person", "login", (req, reply) -> {
			Map<String, String> person = findPerson(data, Request.decode(req.get("loginId")));
			if (person == null || !person.get("password").equals(Request.decode(req.get("password")))) {
				throw new IllegalStateException("Invalid login id or password.");
			}
			reply.row(personRow(person));
		});

		server.on("person", "forgotPassword", (req, reply) -> {
			Map<String, String> person = findPerson(data, Request.decode(req.get("loginId")));
			if (person == null) {
				throw new IllegalStateException("No account is registered with this login id.");
			}
			// The new password would be mailed to the person.
			person.put("password", "pw" + (100000 + random.nextInt(900000)));
			reply.message("A new password has been sent to " + person.get("emailId") + ".");
		});

		server.on("person", "register", (req, reply) -> {
			String emailId = req.get("emailId").trim();
			String password = Request.decode(req.get("password"));
			if (emailId.isEmpty() || password.isEmpty()) {
				throw new IllegalStateException("Please enter your e-mail id and a password.");
			}
			if (findPerson(data, emailId) != null) {
				throw new IllegalStateException("This e-mail id is already registered.");
			}
			Map<String, String> referrer = null;
			int referralRestoId = 0;
			String referredBy = req.get("referredBy").trim();
			if (!referredBy.isEmpty()) {
				String[] found = resolveReferralCode(data, referredBy, req.restaurantId());
				if (found == null) {
					throw new IllegalStateException("Invalid referral code.");
				}
				referrer = data.first("person", "personId", found[0]);
				referralRestoId = Integer.parseInt(found[1]);
			}
			int personId = data.nextId("person", "personId");
			Map<String, String> person = new LinkedHashMap<String, String>();
			person.put("personId", String.valueOf(personId));
			person.put("customerName", req.get("customerName"));
			person.put("emailId", emailId);
			person.put("phoneNumber", req.get("phoneNumber"));
			person.put("password", password);
			person.put("referralBenefitStatus", "N");
			person.put("socialSource", req.get("socialSource"));
			person.put("referralCode", req.restaurantId() > 0 ? referralCode(req.restaurantId(), personId) : "");
			person.put("loyaltyPoints", "0");
			person.put("credit", "0");
			person.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("person", person);
			if (referrer != null) {
				Map<String, String> link = new LinkedHashMap<String, String>();
				link.put("personId", String.valueOf(personId));
				link.put("referredBy", referredBy.toUpperCase(Locale.US));
				link.put("createdTime", person.get("createdTime"));
				data.insert("referral", link);
				// With a benefit on registration, the referrer gets it now; otherwise it stays
				// pending until the friend's first order.
				Map<String, String> resto = data.first("restaurant", "restoId", String.valueOf(referralRestoId));
				if (resto != null && "REG".equals(resto.get("referralBenefits"))) {
					person.put("referralBenefitStatus", "Y");
					grantReferralBenefit(data, referrer, resto);
				}
			}
			reply.row(personRow(person));
		});

		server.on("person", "changePassword", (req, reply) -> {
			Map<String, String> person = req.requirePerson();
			if (!person.get("password").equals(Request.decode(req.get("oldPassword")))) {
				throw new IllegalStateException("The current password is not correct.");
			}
			String newPassword = Request.decode(req.get("newPassword"));
			if (newPassword.trim().isEmpty()) {
				throw new IllegalStateException("Please enter a new password.");
			}
			person.put("password", newPassword);
			reply.message("Password changed.");
		});

		server.on("person", "logout", (req, reply) -> {
			Map<String, String> person = findPerson(data, Request.decode(req.get("loginId")));
			if (person == null || !person.get("password").equals(Request.decode(req.get("password")))) {
				throw new IllegalStateException("Invalid login id or password.");
			}
			// The device no longer gets this person's notifications.
			person.put("gcmRegId", "");
			reply.message("Logged out.");
		});

		server.on("person", "update", (req, reply) -> {
			Map<String, String> person = req.requirePerson();
			if ("Y".equals(req.get("updateProfile"))) {
				String emailId = req.get("emailId").trim();
				if (!emailId.isEmpty() && !emailId.equalsIgnoreCase(person.get("emailId"))) {
					if (findPerson(data, emailId) != null) {
						throw new IllegalStateException("This e-mail id is already registered.");
					}
					person.put("emailId", emailId);
				}
				person.put("customerName", req.get("customerName"));
				person.put("phoneNumber", req.get("phoneNumber"));
			}
			if ("Y".equals(req.get("updateGcmId"))) {
				person.put("gcmRegId", req.get("gcmRegId"));
			}
			reply.row(personRow(person));
		});

		// A guest gets no friends, only what a referral would bring.
		server.on("person", "referralFriends", (req, reply) -> {
			Map<String, String> person = req.person();
			int restoId = req.restaurantId();
			if (person != null) {
				String code = referralCode(restoId, (int) ServerData.num(person.get("personId")));
				for (Map<String, String> link : data.table("referral")) {
					String by = link.get("referredBy");
					Map<String, String> friend = data.first("person", "personId", link.get("personId"));
					if (friend != null && (by.equalsIgnoreCase(code) || by.equalsIgnoreCase(person.get("referralCode")))) {
						Map<String, String> row = new LinkedHashMap<String, String>();
						row.put("personId", friend.get("personId"));
						row.put("customerName", friend.get("customerName"));
						row.put("referralBenefitStatus", friend.get("referralBenefitStatus"));
						row.put("createdTime", link.get("createdTime"));
						reply.row(row);
					}
				}
			}
			Map<String, String> benefit = data.first("referralbenefit", "restaurantId", String.valueOf(restoId));
			reply.col("loyaltyPoints4Customer", benefit == null ? "0" : benefit.get("loyaltyPoints4Customer"));
			reply.col("referralCouponCustomer", benefit == null ? "" : benefit.get("referralCouponCustomer"));
		});

		server.on("person", "shareReferral", (req, reply) -> {
			Map<String, String> person = req.requirePerson();
			Map<String, String> resto = data.first("restaurant", "restoId", String.valueOf(req.restaurantId()));
			if (resto == null) {
				throw new IllegalStateException("Restaurant not found.");
			}
			long end = (long) ServerData.num(resto.get("referralEndDate"));
			if (end > 0 && System.currentTimeMillis() > end) {
				throw new IllegalStateException("The referral program has ended.");
			}
			// The benefit for sharing is given once per restaurant.
			for (Map<String, String> share : data.where("referralshare", "personId", person.get("personId"))) {
				if (share.get("restaurantId").equals(resto.get("restoId"))) {
					reply.message("The benefit for sharing was already given.");
					return;
				}
			}
			Map<String, String> share = new LinkedHashMap<String, String>();
			share.put("personId", person.get("personId"));
			share.put("restaurantId", resto.get("restoId"));
			share.put("benefit", grantReferralBenefit(data, person, resto));
			share.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("referralshare", share);
			reply.message(share.get("benefit"));
		});

		server.on("feedback", "submit", (req, reply) -> {
			if (req.get("feedback").trim().isEmpty()) {
				throw new IllegalStateException("Please enter your feedback.");
			}
			Map<String, String> person = req.person();
			Map<String, String> fb = new LinkedHashMap<String, String>();
			fb.put("feedbackId", String.valueOf(data.nextId("feedback", "feedbackId")));
			fb.put("personId", person == null ? "0" : person.get("personId"));
			fb.put("restaurantId", String.valueOf(req.restaurantId()));
			for (String col : new String[] { "fullName", "emailId", "contactNo", "feedback", "rating", "fbType" }) {
				fb.put(col, req.get(col));
			}
			fb.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("feedback", fb);
			reply.row(feedbackRow(data, fb));
		});

		// The logged-in person's feedback at the restaurant, or a guest's by e-mail id.
		server.on("feedback", "list", (req, reply) -> {
			Map<String, String> person = req.person();
			String restoId = String.valueOf(req.restaurantId());
			for (Map<String, String> fb : data.where("feedback", "restaurantId", restoId)) {
				boolean mine = person != null ? person.get("personId").equals(fb.get("personId"))
						: ServerData.num(fb.get("personId")) <= 0 && !req.get("emailId").isEmpty()
								&& req.get("emailId").equalsIgnoreCase(fb.get("emailId"));
				if (mine) {
					reply.row(feedbackRow(data, fb));
				}
			}
		});

		server.on("comment", "post", (req, reply) -> {
			if (req.getInt("orderId") <= 0) {
				throw new IllegalStateException("Order not found.");
			}
			if (req.get("comments").trim().isEmpty()) {
				throw new IllegalStateException("Please enter the comment.");
			}
			Map<String, String> person = req.person();
			Map<String, String> comment = new LinkedHashMap<String, String>();
			comment.put("orderCommentId", String.valueOf(data.nextId("ordercomment", "orderCommentId")));
			comment.put("orderId", String.valueOf(req.getInt("orderId")));
			comment.put("personId", person == null ? "0" : person.get("personId"));
			comment.put("comments", req.get("comments"));
			comment.put("commentFrom", "CS");
			comment.put("createdTime", String.valueOf(System.currentTimeMillis()));
			data.insert("ordercomment", comment);
			reply.row(commentRow(comment));
		});

		server.on("comment", "edit", (req, reply) -> {
			Map<String, String> comment = ownComment(data, req);
			if (req.get("comments").trim().isEmpty()) {
				throw new IllegalStateException("Please enter the comment.");
			}
			comment.put("comments", req.get("comments"));
			reply.row(commentRow(comment));
		});

		server.on("comment", "delete", (req, reply) -> {
			data.table("ordercomment").remove(ownComment(data, req));
			reply.message("Comment removed.");
		});

		server.on("comment", "list", (req, reply) -> {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>(data.where("ordercomment", "orderId", String.valueOf(req.getInt("orderId"))));
			list.sort((a, b) -> Double.compare(ServerData.num(a.get("createdTime")), ServerData.num(b.get("createdTime"))));
			for (Map<String, String> comment : list) {
				reply.row(commentRow(comment));
			}
		});
	}

	private static Map<String, String> findPerson(ServerData data, String loginId) {
		for (Map<String, String> row : data.table("person")) {
			if (!loginId.trim().isEmpty() && loginId.trim().equalsIgnoreCase(row.get("emailId"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * What the app may see of a person: no password, points or credit.
	 */
	private static Map<String, String> personRow(Map<String, String> person) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String col : new String[] { "personId", "customerName", "emailId", "phoneNumber", "referralBenefitStatus", "socialSource", "referralCode", "createdTime" }) {
			row.put(col, person.get(col) == null ? "" : person.get(col));
		}
		return row;
	}

	/**
	 * The code the app shows a customer for a restaurant (as AppUtil.getReferralCode).
	 */
	private static String referralCode(int restoId, int personId) {
		return ("R" + Integer.toString(restoId, 36) + "P" + Integer.toString(personId, 36)).toUpperCase(Locale.US);
	}

	/**
	 * The referrer's person id and the restaurant id of a code: a restaurant's code of a person, or
	 * a person's own referralCode (for the restaurant of the request). Null when unknown.
	 */
	private static String[] resolveReferralCode(ServerData data, String code, int requestRestoId) {
		for (Map<String, String> person : data.table("person")) {
			int personId = (int) ServerData.num(person.get("personId"));
			if (code.equalsIgnoreCase(person.get("referralCode")) && requestRestoId > 0) {
				return new String[] { person.get("personId"), String.valueOf(requestRestoId) };
			}
			for (Map<String, String> resto : data.table("restaurant")) {
				int restoId = (int) ServerData.num(resto.get("restoId"));
				if (code.equalsIgnoreCase(referralCode(restoId, personId))) {
					return new String[] { person.get("personId"), String.valueOf(restoId) };
				}
			}
		}
		return null;
	}

	/**
	 * Gives a customer the restaurant's referral benefit: loyalty points (L), store credit (C) or
	 * the referral coupon (D). Returns a line saying what was given.
	 */
	private static String grantReferralBenefit(ServerData data, Map<String, String> person, Map<String, String> resto) {
		Map<String, String> benefit = data.first("referralbenefit", "restaurantId", resto.get("restoId"));
		String type = resto.get("referralBenefitsType");
		if ("L".equals(type)) {
			int points = benefit == null ? 0 : (int) ServerData.num(benefit.get("loyaltyPoints4Customer"));
			person.put("loyaltyPoints", String.valueOf((int) ServerData.num(person.get("loyaltyPoints")) + points));
			return points + " loyalty points added.";
		}
		if ("C".equals(type)) {
			double credit = ServerData.num(person.get("credit")) + ServerData.num(resto.get("referralCustDisc"));
			person.put("credit", String.format(Locale.US, "%.2f", credit));
			return resto.get("currencyType") + resto.get("referralCustDisc") + " credit added.";
		}
		String coupon = benefit == null ? "" : benefit.get("referralCouponCustomer");
		return "Use coupon " + coupon + " on your next order.";
	}

	/**
	 * A feedback row with its replies: each reply "time#FD#text", replies joined by "`".
	 */
	private static Map<String, String> feedbackRow(ServerData data, Map<String, String> fb) {
		Map<String, String> row = new LinkedHashMap<String, String>(fb);
		StringBuilder replies = new StringBuilder();
		for (Map<String, String> reply : data.where("feedbackreply", "feedbackId", fb.get("feedbackId"))) {
			if (replies.length() > 0) {
				replies.append('`');
			}
			replies.append(reply.get("createdTime")).append("#FD#").append(reply.get("reply"));
		}
		row.put("feedbackReply", replies.toString());
		return row;
	}

	private static Map<String, String> commentRow(Map<String, String> comment) {
		Map<String, String> row = new LinkedHashMap<String, String>(comment);
		row.remove("personId");
		return row;
	}

	/**
	 * The customer comment named by orderCommentId, which the requester (person or guest) wrote.
	 */
	private static Map<String, String> ownComment(ServerData data, Request req) {
		Map<String, String> comment = data.first("ordercomment", "orderCommentId", String.valueOf(req.getInt("orderCommentId")));
		if (comment == null) {
			throw new IllegalStateException("Comment not found.");
		}
		Map<String, String> person = req.person();
		String personId = person == null ? "0" : person.get("personId");
		if (!"CS".equals(comment.get("commentFrom")) || !personId.equals(comment.get("personId"))) {
			throw new IllegalStateException("Only your own comments can be changed.");
		}
		return comment;
	}
}
