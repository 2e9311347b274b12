package com.elvania.resto.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Menus, calendars, category serving times, delivery charges and addresses, banners. Tables:
 * menucategory, menuitem, menuoption, calender, calcatassociation, deladdressconfig, deladdress,
 * banner, invalidaddress. In the data file times of day are "HH:mm" and dates "yyyy-MM-dd"; they
 * go out as epoch ms in this JVM's time zone (times on 2000-01-01, which the app reads only for
 * hour and minute).
 */
public class MenuActions {

	static final double METERS_PER_MILE = 1609.344;

	static final String[] ADDRESS_COLS = { "addressType", "title", "addressLine1", "addressLine2", "addressLine3", "addressCity",
			"addressState", "addressPin", "phone1", "phone2", "instructions", "oneTimeUse", "status", "lat", "lng" };

	public static void register(RestoServer server) {
		final ServerData data = server.getData();

		server.on("menu", "categoryList", (req, reply) -> {
			List<Map<String, String>> rows = ofRestaurant(data, "menucategory", req);
			rows.sort(Comparator.comparingDouble(r -> ServerData.num(r.get("displayOrder"))));
			reply.rows(rows);
		});

		server.on("menu", "itemList", (req, reply) -> {
			int categoryId = req.getInt("categoryId");
			for (Map<String, String> row : ofRestaurant(data, "menuitem", req)) {
				if (categoryId <= 0 || categoryId == (int) ServerData.num(row.get("categoryId"))) {
					reply.row(row);
				}
			}
		});

		server.on("menu", "optionList", (req, reply) -> {
			Set<String> menuIds = new HashSet<String>();
			for (Map<String, String> item : ofRestaurant(data, "menuitem", req)) {
				menuIds.add(item.get("menuId"));
			}
			int menuId = req.getInt("menuId");
			for (Map<String, String> row : data.table("menuoption")) {
				if (menuIds.contains(row.get("menuId")) && (menuId <= 0 || menuId == (int) ServerData.num(row.get("menuId")))) {
					reply.row(new LinkedHashMap<String, String>(row));
				}
			}
		});

		server.on("menu", "calendarList", (req, reply) -> {
			String type = req.get("calenderType");
			for (Map<String, String> row : ofRestaurant(data, "calender", req)) {
				if (type.isEmpty() || type.equals(row.get("calenderType"))) {
					row.put("calDate", dateMs(row.get("calDate")));
					for (String col : new String[] { "startTime", "endTime", "firstOrderTime", "orderEndTime" }) {
						row.put(col, timeMs(row.get(col)));
					}
					reply.row(row);
				}
			}
		});

		server.on("menu", "calCatList", (req, reply) -> {
			for (Map<String, String> row : ofRestaurant(data, "calcatassociation", req)) {
				row.put("startTime", timeMs(row.get("startTime")));
				row.put("endTime", timeMs(row.get("endTime")));
				reply.row(row);
			}
		});

		server.on("menu", "delAddressConfig", (req, reply) -> reply.rows(ofRestaurant(data, "deladdressconfig", req)));

		// Banners for everyone, order-status notifications only for their person.
		server.on("menu", "bannerList", (req, reply) -> {
			Map<String, String> person = req.person();
			String personId = person == null ? "0" : person.get("personId");
			for (Map<String, String> row : ofRestaurant(data, "banner", req)) {
				String owner = row.get("personId");
				if (owner == null || owner.isEmpty() || "0".equals(owner) || owner.equals(personId)) {
					reply.row(row);
				}
			}
		});

		server.on("menu", "corporateAddressList", (req, reply) -> {
			for (Map<String, String> row : ofRestaurant(data, "deladdress", req)) {
				if ("Y".equals(row.get("corporateAddress"))) {
					reply.row(row);
				}
			}
		});

		// The logged-in person's own addresses at the restaurant.
		server.on("menu", "addressList", (req, reply) -> {
			String personId = req.requirePerson().get("personId");
			for (Map<String, String> row : ofRestaurant(data, "deladdress", req)) {
				if (!"Y".equals(row.get("corporateAddress")) && personId.equals(row.get("personId"))) {
					reply.row(row);
				}
			}
		});

		// Creates an address of the logged-in person (personId 0 for a guest), or updates it when
		// the id is one of theirs; the delivery charge is worked out from the restaurant's config.
		server.on("menu", "saveAddress", (req, reply) -> {
			int restoId = requireRestaurant(req);
			if (req.get("addressLine1").trim().isEmpty() || req.get("addressPin").trim().isEmpty()) {
				reply.error("Please enter the address and zip code.");
				return;
			}
			Map<String, String> person = req.person();
			String personId = person == null ? "0" : person.get("personId");
			double charge = deliveryCharge(data, restoId, req.get("addressPin").trim(), req.getNum("lat"), req.getNum("lng"));

			Map<String, String> row = data.first("deladdress", "delAddressId", String.valueOf(req.getInt("delAddressId")));
			if (row == null || "Y".equals(row.get("corporateAddress")) || !personId.equals(row.get("personId"))) {
				row = new LinkedHashMap<String, String>();
				row.put("delAddressId", String.valueOf(data.nextId("deladdress", "delAddressId")));
				data.insert("deladdress", row);
			}
			row.put("personId", personId);
			row.put("restaurantId", String.valueOf(restoId));
			row.put("corporateAddress", "N");
			for (String col : ADDRESS_COLS) {
				row.put(col, req.get(col));
			}
			row.put("delCharges", String.format("%.2f", charge));
			reply.row(new LinkedHashMap<String, String>(row));
		});

		server.on("menu", "invalidAddress", (req, reply) -> {
			Map<String, String> person = req.person();
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("reportId", String.valueOf(data.nextId("invalidaddress", "reportId")));
			row.put("restaurantId", String.valueOf(requireRestaurant(req)));
			row.put("personId", person == null ? "0" : person.get("personId"));
			row.put("address", req.get("addressLine1") + ", " + req.get("addressCity") + ", " + req.get("addressState") + " " + req.get("addressPin"));
			row.put("errorMsg", req.get("errorMsg"));
			row.put("reportedTime", String.valueOf(System.currentTimeMillis()));
			data.insert("invalidaddress", row);
			reply.col("reportId", row.get("reportId"));
		});
	}

	private static int requireRestaurant(Request req) {
		int restoId = req.restaurantId();
		if (restoId <= 0) {
			throw new IllegalStateException("Please select a restaurant.");
		}
		return restoId;
	}

	/**
	 * Copies of the table's rows of the request's restaurant.
	 */
	static List<Map<String, String>> ofRestaurant(ServerData data, String table, Request req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : data.where(table, "restaurantId", String.valueOf(requireRestaurant(req)))) {
			rows.add(new LinkedHashMap<String, String>(row));
		}
		return rows;
	}

	/**
	 * The charge for delivering to the zip code / point: by the restaurant's zip code ("ZC") or
	 * distance band ("DD") config, or its flat charge when it has none. Throws the reason when it
	 * does not deliver there.
	 */
	static double deliveryCharge(ServerData data, int restoId, String zip, double lat, double lng) {
		List<Map<String, String>> configs = data.where("deladdressconfig", "restaurantId", String.valueOf(restoId));
		Map<String, String> restaurant = data.first("restaurant", "restoId", String.valueOf(restoId));
		if (configs.isEmpty()) {
			return restaurant == null ? 0 : ServerData.num(restaurant.get("deliveryCharges"));
		}
		boolean located = (lat != 0 || lng != 0) && restaurant != null;
		double miles = located ? distanceMeters(ServerData.num(restaurant.get("lat")), ServerData.num(restaurant.get("lng")), lat, lng) / METERS_PER_MILE : 0;
		for (Map<String, String> config : configs) {
			if ("ZC".equals(config.get("chargeType")) && zip.equalsIgnoreCase(config.get("zipCode"))) {
				return ServerData.num(config.get("delCharges"));
			}
			if ("DD".equals(config.get("chargeType")) && located && miles >= ServerData.num(config.get("distanceFrom"))
					&& miles <= ServerData.num(config.get("distanceTo"))) {
				return ServerData.num(config.get("delCharges"));
			}
		}
		throw new IllegalStateException("The restaurant does not deliver to this address.");
	}

	static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * "HH:mm" as epoch ms of that time on 2000-01-01 here; "" stays "".
	 */
	static String timeMs(String hhmm) {
		if (hhmm == null || hhmm.trim().isEmpty()) {
			return "";
		}
		String[] parts = hhmm.trim().split(":");
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000, Calendar.JANUARY, 1, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		return String.valueOf(cal.getTimeInMillis());
	}

	/**
	 * "yyyy-MM-dd" as epoch ms of that midnight here; "" stays "".
	 */
	static String dateMs(String date) {
		if (date == null || date.trim().isEmpty()) {
			return "";
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime());
		} catch (ParseException e) {
			throw new IllegalStateException("Bad date " + date);
		}
	}
}
