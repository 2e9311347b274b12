package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.and.ui.OrderDeliveryAddressActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.DelAddressConfigDBHandler;
import com.elvania.and.resto.db.handler.DeliveryAddressDBHandler;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.DelAddressConfigData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Delivery addresses: the person's own (ids passed around are the server's delAddressId) and the
 * restaurants' corporate addresses (corporateAddress "Y"; addressType is the company name, or
 * "LOCATIONS" for a shared location where the customer names the company).
 */
public class DelAddressService extends CommonService {

	public DelAddressService(Context context) {
		super(context);
	}

	/**
	 * The stored address with the server id, or null.
	 */
	public DelAddressData getAddressData(int delAddressId) {
		return delAddressId > 0 ? new DeliveryAddressDBHandler(context).getAddressData(delAddressId) : null;
	}

	/**
	 * The current person's (or guest's) own addresses for the restaurant.
	 */
	public ArrayList<DelAddressData> getDelAddressList_app(int restoId) {
		return new DeliveryAddressDBHandler(context).getPersonAddressList(restoId, RestoAppCache.getAppConfig(context).getCurrentLoginPersonId());
	}

	/**
	 * The restaurant's corporate addresses by title (only the one with delAddressId when > 0);
	 * never null.
	 */
	public ArrayList<DelAddressData> getCorporateDelAddressList(int restoId, int delAddressId) {
		return new DeliveryAddressDBHandler(context).getCorporateAddressList(restoId, delAddressId);
	}

	/**
	 * Downloads the selected restaurant's corporate addresses and replaces the stored ones.
	 */
	public ArrayList<DelAddressData> getCorporateDelAddList_Sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "corporateAddressList");
		ArrayList<DelAddressData> list = new ArrayList<DelAddressData>();
		for (RowVO row : response.getTable().getRows()) {
			DelAddressData address = row.toVO(DelAddressData.class);
			address.setRestaurantId(restoId);
			address.setCorporateAddress("Y");
			list.add(address);
		}
		new DeliveryAddressDBHandler(context).replaceCorporateRows(restoId, list);
		return list;
	}

	/**
	 * Downloads the logged-in person's own addresses for the selected restaurant and stores them.
	 */
	public void syncDelAddressList_sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "addressList");
		DeliveryAddressDBHandler handler = new DeliveryAddressDBHandler(context);
		for (RowVO row : response.getTable().getRows()) {
			handler.save(row.toVO(DelAddressData.class));
		}
	}

	/**
	 * The delivery address screen; in the order flow the picked address comes back as a result of
	 * requestCode (when > 0) with "deliveryAddressId" and "delCharges".
	 */
	public void navigate2DelAddressActivity(Activity activity, boolean orderFlow, int deliveryAddressId, int requestCode, float delCharges) {
		Intent intent = new Intent(activity, OrderDeliveryAddressActivity.class);
		intent.putExtra("isOrderProcessFlow", orderFlow);
		intent.putExtra("deliveryAddressId", deliveryAddressId);
		intent.putExtra("delCharges", delCharges);
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Creates the address on the server (or updates it when it has a server id) for the logged-in
	 * person or the guest, writes back the server's delAddressId and delCharges and stores it.
	 */
	public boolean createDelieryAddress_sync(DelAddressData addressData) throws ApplicationException {
		if (addressData.getRestaurantId() <= 0) {
			addressData.setRestaurantId(RestoAppCache.getAppState(context).getSelectedRestoId());
		}
		addressData.setCorporateAddress("N");
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.putAll(RowVO.fromVO(addressData).getCols());
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "saveAddress");
		RowVO row = response.getTable().getRow(0);
		addressData.setDelAddressId(AppUtil.parseInt(row.getColVal("delAddressId")));
		addressData.setDelCharges(AppUtil.parseFloat(row.getColVal("delCharges")));
		if (addressData.getDelAddressId() <= 0) {
			return false;
		}
		new DeliveryAddressDBHandler(context).save(addressData);
		return true;
	}

	/**
	 * Tells the server about an address that was refused, with the reason.
	 */
	public boolean reportInvalidAddress_sync(DelAddressData addressData, String errorMsg) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.putAll(RowVO.fromVO(addressData).getCols());
		postData.put("restaurantId", String.valueOf(addressData.getRestaurantId() > 0 ? addressData.getRestaurantId()
				: RestoAppCache.getAppState(context).getSelectedRestoId()));
		postData.put("errorMsg", errorMsg == null ? "" : errorMsg);
		processServerRequestInSyncMode(postData, "menu", "invalidAddress");
		return true;
	}

	/**
	 * Checks that the restaurant delivers to the address; blank when it does, else the reason.
	 * Locates the address when it has no coordinates and sets distanceToRestaurant (in
	 * DISTANCE_UNIT_Label units). By distance ("DD") the distance must fall in a band; by zip code
	 * ("ZC") the zip must be listed; an address that can't be located is checked by zip when the
	 * restaurant lists zips. The matching entry's charge goes into delCharges, and with
	 * checkOrderAmount the order in progress must meet its minimum/maximum amount. Without any
	 * entry the restaurant's own delivery charge and minimum apply.
	 */
	public String validateDelAddress(DelAddressData addressData, boolean checkOrderAmount) {
		AppState appState = RestoAppCache.getAppState(context);
		int restoId = addressData.getRestaurantId() > 0 ? addressData.getRestaurantId() : appState.getSelectedRestoId();
		RestaurantData restaurant = new RestaurantDBHandler(context).getByKey(restoId);

		if (addressData.getLat() == 0 && addressData.getLng() == 0) {
			String[] latLng = AndroidAppUtil.convertToLatLong(context, getAddressText(addressData), addressData.getAddressPin());
			addressData.setLat(AppUtil.parseDouble(latLng[1]));
			addressData.setLng(AppUtil.parseDouble(latLng[2]));
		}
		boolean located = (addressData.getLat() != 0 || addressData.getLng() != 0) && restaurant != null
				&& (restaurant.getLat() != 0 || restaurant.getLng() != 0);
		double distance = 0;
		if (located) {
			distance = AndroidAppUtil.getDistance(restaurant.getLat(), restaurant.getLng(), addressData.getLat(), addressData.getLng()) / DISTANCE_UNIT;
			addressData.setDistanceToRestaurant(distance);
		}

		String zip = addressData.getAddressPin() == null ? "" : addressData.getAddressPin().trim();
		ArrayList<DelAddressConfigData> configs = new DelAddressConfigDBHandler(context).getConfigList(restoId);
		DelAddressConfigData match = null;
		boolean byDistance = false, byZip = false;
		float maxDistance = 0;
		for (DelAddressConfigData config : configs) {
			if (DelChargeByDistance.equals(config.getChargeType())) {
				byDistance = true;
				maxDistance = Math.max(maxDistance, config.getDistanceTo());
				if (match == null && located && distance >= config.getDistanceFrom() && distance <= config.getDistanceTo()) {
					match = config;
				}
			} else if (DelChargeByZipCode.equals(config.getChargeType())) {
				byZip = true;
				if (match == null && zip.equalsIgnoreCase(config.getZipCode() == null ? "" : config.getZipCode().trim())) {
					match = config;
				}
			}
		}

		float charge, minimum, maximum;
		if (configs.isEmpty()) {
			charge = restaurant == null ? 0 : restaurant.getDeliveryCharges();
			minimum = restaurant == null ? 0 : restaurant.getMinimumDelAmount();
			maximum = 0;
		} else if (match == null) {
			if (byDistance && located) {
				return "This address is " + AppUtil.formatNumber((float) distance) + " " + DISTANCE_UNIT_Label
						+ " away. We deliver within " + AppUtil.formatNumber(maxDistance) + " " + DISTANCE_UNIT_Label + ".";
			}
			if (byZip) {
				return "We do not deliver to zip code " + zip + ".";
			}
			return "The address could not be located. Please check the address and zip code.";
		} else {
			charge = match.getDelCharges();
			minimum = match.getMinimumAmount();
			maximum = match.getMaximumAmount();
		}
		addressData.setDelCharges(charge);

		if (checkOrderAmount) {
			OrderData orderData = new OrderDBHandler(context).getByKey(appState.getCurrentAppOrderIdInProgess());
			if (orderData != null) {
				if (minimum > 0 && orderData.getTotalAmount() < minimum) {
					return "Minimum order amount for delivery to this address is " + AppUtil.formatWithCurrency(minimum, appState.getCurrency()) + ".";
				}
				if (maximum > 0 && orderData.getTotalAmount() > maximum) {
					return "Maximum order amount for delivery to this address is " + AppUtil.formatWithCurrency(maximum, appState.getCurrency()) + ".";
				}
			}
		}
		return "";
	}

	private String getAddressText(DelAddressData addressData) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { addressData.getAddressLine1(), addressData.getAddressCity(), addressData.getAddressState() }) {
			if (!AndroidAppUtil.isBlank(part)) {
				text.append(text.length() > 0 ? ", " : "").append(part.trim());
			}
		}
		return text.toString();
	}
}
