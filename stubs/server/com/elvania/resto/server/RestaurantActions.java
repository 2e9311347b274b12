package com.elvania.resto.server;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Restaurants and the master app's directory of deployments. Each restaurant has a lastModified
 * (section restaurantchange) that marks any change of its data; the app fetches what is newer than
 * its copy. A deployment's open state is its restOpenStatus (O open, C closed, H holiday, CD closed
 * day), which the app sees as "Y"/"N" plus a next-opening text.
 */
public class RestaurantActions {

	public static void register(RestoServer server) {
		final ServerData data = server.getData();

		// The restaurant of the request (restaurantId, else the deployment the app points at).
		server.on("restaurant", "list", (req, reply) -> {
			int restaurantId = req.restaurantId();
			if (restaurantId <= 0) {
				reply.error("No restaurant is set up for this app.");
				return;
			}
			Map<String, String> restaurant = data.first("restaurant", "restoId", restaurantId);
			if (restaurant == null) {
				reply.error("The restaurant could not be found.");
				return;
			}
			reply.row(restaurantRow(data, restaurant));
		});

		// The restaurant's settings the app keeps in its AppState.
		server.on("restaurant", "settings", (req, reply) -> {
			Map<String, String> settings = data.first("appstate", "restaurantId", req.restaurantId());
			if (settings == null) {
				reply.error("The restaurant's settings could not be found.");
				return;
			}
			Map<String, String> row = new LinkedHashMap<String, String>(settings);
			row.remove("restaurantId");
			reply.row(row);
		});

		server.on("restaurant", "configMap", (req, reply) -> {
			reply.rows(data.where("appconfigmap", "restaurantId", req.restaurantId()));
		});

		// The given restaurants changed after "since".
		server.on("restaurant", "changes", (req, reply) -> {
			List<String> ids = Arrays.asList(req.get("restaurantIds").split(","));
			long since = (long) req.getNum("since");
			for (Map<String, String> restaurant : data.table("restaurant")) {
				if (ids.contains(restaurant.get("restoId")) && lastModified(data, restaurant.get("restoId")) > since) {
					reply.row(restaurantRow(data, restaurant));
				}
			}
		});

		// The organization's deployments, narrowed by a search text and a restaurant when given.
		server.on("deployment", "list", (req, reply) -> {
			String text = req.get("searchText").toLowerCase();
			int restaurantId = req.getInt("restaurantId");
			for (Map<String, String> deployment : deployments(data, req)) {
				String all = (deployment.get("restaurantName") + " " + deployment.get("area") + " " + deployment.get("city")
						+ " " + deployment.get("zipcode")).toLowerCase();
				if ((text.isEmpty() || all.contains(text))
						&& (restaurantId <= 0 || restaurantId == (int) ServerData.num(deployment.get("restaurantId")))) {
					reply.row(deploymentRow(data, deployment));
				}
			}
		});

		server.on("deployment", "changes", (req, reply) -> {
			long since = (long) req.getNum("since");
			for (Map<String, String> deployment : deployments(data, req)) {
				if (lastModified(data, deployment.get("restaurantId")) > since) {
					reply.row(deploymentRow(data, deployment));
				}
			}
		});

		server.on("deployment", "openStatus", (req, reply) -> {
			for (Map<String, String> deployment : deployments(data, req)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("deploymentId", deployment.get("deploymentId"));
				row.put("restOpenStatus", openStatus(deployment));
				row.put("nextOpenTime", nextOpenTime(deployment));
				reply.row(row);
			}
		});

		// The card gateway for payments outside a restaurant (gift cards, vouchers).
		server.on("deployment", "adhocPaymentConfig", (req, reply) -> {
			Map<String, String> config = data.first("adhocpayment", "organizationId", req.get("organizationId"));
			if (config == null) {
				reply.error("Card payments are not set up.");
				return;
			}
			reply.col("paymentProcessor", config.get("paymentProcessor"));
			reply.col("publishableKey", config.get("publishableKey"));
		});
	}

	private static long lastModified(ServerData data, String restaurantId) {
		Map<String, String> change = data.first("restaurantchange", "restaurantId", restaurantId);
		return change == null ? 0 : (long) ServerData.num(change.get("lastModified"));
	}

	private static Map<String, String> restaurantRow(ServerData data, Map<String, String> restaurant) {
		Map<String, String> row = new LinkedHashMap<String, String>(restaurant);
		row.put("lastModified", String.valueOf(lastModified(data, restaurant.get("restoId"))));
		return row;
	}

	private static List<Map<String, String>> deployments(ServerData data, Request req) {
		return data.where("deployment", "orgnizationId", req.get("organizationId"));
	}

	/**
	 * What the app shows: the business tag is the restaurant's name when none is set.
	 */
	private static Map<String, String> deploymentRow(ServerData data, Map<String, String> deployment) {
		Map<String, String> row = new LinkedHashMap<String, String>(deployment);
		if (row.get("businessTag").isEmpty()) {
			row.put("businessTag", row.get("restaurantName"));
		}
		row.put("restOpenStatus", openStatus(deployment));
		row.put("nextOpenTime", nextOpenTime(deployment));
		row.put("lastModified", String.valueOf(lastModified(data, deployment.get("restaurantId"))));
		return row;
	}

	private static String openStatus(Map<String, String> deployment) {
		return "O".equals(deployment.get("restOpenStatus")) ? "Y" : "N";
	}

	/**
	 * "Open now" for an open restaurant; otherwise the stored next opening text, else why it is
	 * closed.
	 */
	private static String nextOpenTime(Map<String, String> deployment) {
		String status = deployment.get("restOpenStatus");
		if ("O".equals(status)) {
			return "Open now";
		}
		if (!deployment.get("nextOpenTime").isEmpty()) {
			return deployment.get("nextOpenTime");
		}
		return "H".equals(status) ? "Closed for a holiday" : "Closed today";
	}
}
