package com.elvania.resto.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * One request: its action, its parameters, and who and which restaurant it is for.
 */
public class Request {

	private final ServerData data;
	private final Map<String, String> params;

	public Request(ServerData data, Map<String, String> params) {
		this.data = data;
		this.params = params;
	}

	public String getAction() {
		return get("_action");
	}

	public String getSubAction() {
		return get("_subAction");
	}

	/**
	 * The parameter's value, or "" when absent.
	 */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public int getInt(String name) {
		return (int) ServerData.num(get(name));
	}

	public double getNum(String name) {
		return ServerData.num(get(name));
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * The deployment the app is pointed at, by its organization and facility, or null.
	 */
	public Map<String, String> deployment() {
		for (Map<String, String> row : data.table("deployment")) {
			if (row.get("orgnizationId").equals(get("organizationId")) && row.get("facilityId").equals(get("facilityId"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The id of the restaurant the request is for: a restaurantId parameter, else the one of the
	 * deployment the app is pointed at, else 0.
	 */
	public int restaurantId() {
		if (getInt("restaurantId") > 0) {
			return getInt("restaurantId");
		}
		Map<String, String> deployment = deployment();
		return deployment == null ? 0 : (int) ServerData.num(deployment.get("restaurantId"));
	}

	/**
	 * The person whose login id and password came with the request (il and ip), or null.
	 */
	public Map<String, String> person() {
		String loginId = decode(get("il"));
		String password = decode(get("ip"));
		if (loginId.isEmpty()) {
			return null;
		}
		for (Map<String, String> row : data.table("person")) {
			if (loginId.equalsIgnoreCase(row.get("emailId")) && password.equals(row.get("password"))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The logged-in person, or an error the app shows.
	 */
	public Map<String, String> requirePerson() {
		Map<String, String> person = person();
		if (person == null) {
			throw new IllegalStateException("Please login to continue");
		}
		return person;
	}

	/**
	 * Undoes the app's encoding of the login fields (Base64 of UTF-8).
	 */
	public static String decode(String value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
