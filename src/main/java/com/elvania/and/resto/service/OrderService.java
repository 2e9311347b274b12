package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.db.handler.OrderDetailOptionDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.OrderDetailOptionData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * The order in progress and its checkout state (kept in AppState), its totals, and placing orders
 * with the server. Local orders: orderId 0 = not placed yet, orderId > 0 = placed (the server's id).
 */
public class OrderService extends CommonService {

	public OrderService(Context context) {
		super(context);
	}

	// ---------------------------------------------------------------- local order data

	/**
	 * The order with this app id, or null. With appOrderId 0 or less, orderId > 0 finds a placed
	 * order by its server id (-1 and 0 mean none). orderStatus (null = any) and restoId (> 0) must
	 * match when given; recalculate recomputes and saves the totals first.
	 */
	public OrderData getOrderData(int appOrderId, String orderStatus, int orderId, boolean recalculate, int restoId) {
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderData od = null;
		if (appOrderId > 0) {
			od = handler.getByKey(appOrderId);
		} else if (orderId > 0) {
			od = handler.getOrderByOrderId(orderId);
		}
		if (od == null || (orderStatus != null && !orderStatus.equals(od.getOrderStatus()))
				|| (restoId > 0 && od.getRestaurantId() != restoId)) {
			return null;
		}
		if (recalculate) {
			calculateOrderTotals(od);
		}
		return od;
	}

	/**
	 * Deletes an order with its items and their options (by app id, else by server id). When it
	 * was the order in progress, no order is in progress any more.
	 */
	public void deleteOrderData(int orderId, int appOrderId) {
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderData od = appOrderId > 0 ? handler.getByKey(appOrderId) : handler.getOrderByOrderId(orderId);
		if (od != null) {
			appOrderId = od.getAppOrderId();
			deleteOrderItems(appOrderId);
			handler.delete("appOrderId = ?", new String[] { String.valueOf(appOrderId) });
		}
		AppState state = RestoAppCache.getAppState(context);
		if (appOrderId > 0 && state.getCurrentAppOrderIdInProgess() == appOrderId) {
			state.setCurrentAppOrderIdInProgess(0);
			RestoAppCache.saveAppState(context, state);
		}
	}

	void deleteOrderItems(int appOrderId) {
		OrderDetailDBHandler detailHandler = new OrderDetailDBHandler(context);
		OrderDetailOptionDBHandler optionHandler = new OrderDetailOptionDBHandler(context);
		for (OrderDetailData item : detailHandler.getOrderDetailList(appOrderId, 0, null)) {
			optionHandler.deleteOptions(item.getAppOrderDetailId());
		}
		detailHandler.deleteOrderItems(appOrderId);
	}

	/**
	 * Saves the expected time of the order (and when and whether ASAP it was chosen) and puts it
	 * on the order in progress. reset clears it (0, 0, "N").
	 */
	public void saveOrderInfo(long expTime, long nowMs, String asap, boolean reset) {
		if (reset) {
			expTime = 0;
			nowMs = 0;
			asap = "N";
		}
		AppState state = RestoAppCache.getAppState(context);
		state.setOrderExpTime(expTime);
		state.setOrderInfoTime(nowMs);
		state.setOrderAsapFlag(asap);
		RestoAppCache.saveAppState(context, state);
		if (!reset && state.getCurrentAppOrderIdInProgess() > 0) {
			OrderDBHandler handler = new OrderDBHandler(context);
			OrderData od = handler.getByKey(state.getCurrentAppOrderIdInProgess());
			if (od != null) {
				od.setExpDelivery(expTime);
				od.setAsapFlag(asap);
				handler.update(od);
			}
		}
	}

	public long getOrderExpTimePref() {
		return RestoAppCache.getAppState(context).getOrderExpTime();
	}

	public void setSelectTimeSloat(long time) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectTimeSloat(time);
		RestoAppCache.saveAppState(context, state);
	}

	public long getSelectTimeSloat() {
		return RestoAppCache.getAppState(context).getSelectTimeSloat();
	}

	/**
	 * The store credit or gift card balance the user chose to use on this order.
	 */
	public void saveAvailableCredits(float credits) {
		AppState state = RestoAppCache.getAppState(context);
		state.setAvailableCredits(credits);
		RestoAppCache.saveAppState(context, state);
	}

	public float getAvailableCredits() {
		return RestoAppCache.getAppState(context).getAvailableCredits();
	}

	/**
	 * Where the credit comes from (gift card codes or the person's store credit), sent with the order.
	 */
	public void saveSelectedCredits(String creditRef) {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectedCredits(creditRef);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * Makes an order whose card payment failed an order in progress again (the caller has set its
	 * orderId to 0): payment results, token and card fee are dropped. clearCredit also drops the
	 * credit applied and the chosen credit source.
	 */
	public void resetOrderInfo(OrderData od, boolean clearCredit) {
		od.setPaymentStatus(null);
		od.setPaymentComment(null);
		od.setToken(null);
		od.setIsAndroidPayPayment(null);
		od.setDisplayOrderId(0);
		od.setLoyaltyPointEarned(0);
		od.setCardConvCharges(0);
		if (clearCredit) {
			od.setCreditApplied(0);
			saveSelectedCredits(null);
		}
		calculateOrderTotals(od);
	}

	/**
	 * Clears the checkout state that must not carry over to another restaurant: time slot, credits
	 * and gift-a-meal friend.
	 */
	public void resetNavigation() {
		AppState state = RestoAppCache.getAppState(context);
		state.setSelectTimeSloat(0);
		state.setAvailableCredits(0);
		state.setSelectedCredits(null);
		state.setGiftMealFrdEmail(null);
		state.setGiftMealFrdMobileNo(null);
		RestoAppCache.saveAppState(context, state);
	}

	/**
	 * Set when a restaurant is chosen; the menu home shows its first-visit prompts once.
	 */
	public void setOnlyFirstTime(boolean onlyFirstTime) {
		AppState state = RestoAppCache.getAppState(context);
		state.setOnlyFirstTime(onlyFirstTime);
		RestoAppCache.saveAppState(context, state);
	}

	public boolean getOnlyFirstTime() {
		return RestoAppCache.getAppState(context).getOnlyFirstTime();
	}

	/**
	 * How orders of this delivery type may be paid: "BOT" card or restaurant, "ATO" card only,
	 * "COD" at the restaurant only. From the restaurant's PAYMENT_CONFIG_<type>; "ATO" when unset.
	 */
	public String getPaymentConfigByDelType(String delType) {
		String value = getRestaurantConfig("PAYMENT_CONFIG_" + delType);
		return AppUtil.isBlank(value) ? "ATO" : value.trim();
	}

	/**
	 * The minutes the restaurant needs for this delivery type (its WAIT_TIME_<type>), 0 when unset.
	 */
	public int getWaitTime4DelOption(String delType) {
		return Math.max(0, AppUtil.parseInt(getRestaurantConfig("WAIT_TIME_" + delType)));
	}

	private String getRestaurantConfig(String key) {
		AppConfig config = RestoAppCache.getAppConfig(context);
		return new AppConfigMapService(context).getRawValue4AppConfig(config.getOrganizationId(), config.getFaciltyId(),
				RestoAppCache.getAppState(context).getSelectedRestoId(), key);
	}

	/**
	 * The expected delivery time of an order: for ASAP, ms plus the wait time of the delivery
	 * type; otherwise ms, but never before now plus the wait time.
	 */
	public long getValidExpDelTime4Order(String delType, long ms, boolean asap) {
		long wait = getWaitTime4DelOption(delType) * 60000L;
		if (asap) {
			return ms + wait;
		}
		return Math.max(ms, DateUtil.getCurrentTime(context).getTime() + wait);
	}

	public String getGiftAMeal() {
		return RestoAppCache.getAppState(context).getGiftAMeal();
	}

	public String getGiftMealFrdEmail() {
		return RestoAppCache.getAppState(context).getGiftMealFrdEmail();
	}

	public String getGiftMealFrdMobileNo() {
		return RestoAppCache.getAppState(context).getGiftMealFrdMobileNo();
	}

	/**
	 * Gift-a-meal: the flag ("Y" = this order is a gift) and the friend it goes to.
	 */
	public void saveGiftAMealInfo(String giftAMeal, String frdEmail, String frdMobileNo) {
		AppState state = RestoAppCache.getAppState(context);
		state.setGiftAMeal(giftAMeal);
		state.setGiftMealFrdEmail(frdEmail);
		state.setGiftMealFrdMobileNo(frdMobileNo);
		RestoAppCache.saveAppState(context, state);
	}

	public void changeLoyaltyDiscAndConsumedPoints4Order(int appOrderId, float discount, int points) {
		OrderData od = new OrderDBHandler(context).getByKey(appOrderId);
		if (od != null) {
			od.setLoyaltiAmtApplied(discount);
			od.setLoyaltyPointConsumed(points);
			calculateOrderTotals(od);
		}
	}

	public void updateAdhocDiscount(int appOrderId, float adhocDiscount) {
		OrderData od = new OrderDBHandler(context).getByKey(appOrderId);
		if (od != null) {
			od.setAdhocDiscount(adhocDiscount);
			calculateOrderTotals(od);
		}
	}

	public void updateBussinessName(int appOrderId, String bussinessName) {
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderData od = handler.getByKey(appOrderId);
		if (od != null) {
			od.setBussinessName(bussinessName);
			handler.update(od);
		}
	}

	public void updateSmsEmailPermission(int appOrderId, String smsPermission, String emailPermission) {
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderData od = handler.getByKey(appOrderId);
		if (od != null) {
			od.setSmsPermission(smsPermission);
			od.setEmailPermission(emailPermission);
			handler.update(od);
		}
	}

	/**
	 * The tip (or operations fee); with tipInCash "Y" it is paid in cash and not added to the bill.
	 */
	public void updateTipAmount(int appOrderId, float tipAmount, String tipInCash) {
		OrderData od = new OrderDBHandler(context).getByKey(appOrderId);
		if (od != null) {
			od.setTipAmount(tipAmount);
			od.setTipInCash(tipInCash);
			calculateOrderTotals(od);
		}
	}

	/**
	 * Puts the delivery option chosen in AppState (AppService.changeSelectedDeliveryOption) on the
	 * order: its type and guests, and the delivery address (for corporate delivery the company's
	 * address when none is given; 0 = none).
	 */
	public void updateDeliveryInfo(int appOrderId, int deliveryAddressId) {
		OrderData od = new OrderDBHandler(context).getByKey(appOrderId);
		if (od != null) {
			AppState state = RestoAppCache.getAppState(context);
			od.setDeliveryType(state.getSelectedDeliveryOption());
			od.setNumberOfGuest(state.getSelectedDineInNumberofGuest());
			if (deliveryAddressId <= 0 && "Y".equalsIgnoreCase(state.getCorporateDeliveryFlag())) {
				deliveryAddressId = state.getCorporateDeliveryId();
			}
			od.setDeliveryAddressId(deliveryAddressId);
			calculateOrderTotals(od);
		}
	}

	/**
	 * Recomputes and saves the order's totals from its items and the amounts set on it.
	 */
	public void calculateOrderTotals(OrderData od) {
		float totalAmount = 0;
		OrderDetailOptionDBHandler optionHandler = new OrderDetailOptionDBHandler(context);
		for (OrderDetailData item : new OrderDetailDBHandler(context).getOrderDetailList(od.getAppOrderId(), 0, null)) {
			totalAmount += item.getPrice() * item.getMenuQuantity();
			for (OrderDetailOptionData option : optionHandler.getOptionList(item.getAppOrderDetailId())) {
				totalAmount += option.getPrice() * item.getMenuQuantity();
			}
		}
		RestaurantData restaurant = new RestaurantService(context).getRestaurantData(od.getRestaurantId());
		float tax = restaurant == null ? 0 : restaurant.getTax();
		float deliveryCharges = 0;
		if ("H".equalsIgnoreCase(od.getDeliveryType())) {
			DelAddressData address = od.getDeliveryAddressId() > 0 ? new DelAddressService(context).getAddressData(od.getDeliveryAddressId()) : null;
			if (address != null && address.getDelCharges() > 0) {
				deliveryCharges = address.getDelCharges();
			} else if (restaurant != null) {
				deliveryCharges = restaurant.getDeliveryCharges();
			}
		}
		float discounted = totalAmount - od.getDiscountAmt() - od.getLoyaltiAmtApplied() - od.getAdhocDiscount();
		float taxAmount = round(Math.max(0, discounted) * tax / 100);
		float totalBill = discounted + taxAmount + ("Y".equals(od.getTipInCash()) ? 0 : od.getTipAmount())
				+ deliveryCharges + od.getCardConvCharges() - od.getCreditApplied();
		od.setTotalAmount(round(totalAmount));
		od.setNetOrderSubTotal4LP(round(totalAmount - od.getDiscountAmt() - od.getAdhocDiscount()));
		od.setTaxAmount(taxAmount);
		od.setDeliveryCharges(deliveryCharges);
		od.setTotalBill(round(Math.max(0, totalBill)));
		if (od.getAppOrderId() > 0) {
			new OrderDBHandler(context).update(od);
		}
	}

	static float round(float amount) {
		return Math.round(amount * 100) / 100f;
	}

	/**
	 * The order is placed (or paid for): nothing is in progress any more.
	 */
	private void finishOrderInProgress(OrderData od) {
		AppState state = RestoAppCache.getAppState(context);
		if (state.getCurrentAppOrderIdInProgess() == od.getAppOrderId()) {
			state.setCurrentAppOrderIdInProgess(0);
		}
		state.setOrderExpTime(0);
		state.setOrderInfoTime(0);
		state.setOrderAsapFlag("N");
		state.setSelectTimeSloat(0);
		state.setAvailableCredits(0);
		state.setSelectedCredits(null);
		state.setGiftMealFrdEmail(null);
		state.setGiftMealFrdMobileNo(null);
		RestoAppCache.saveAppState(context, state);
	}

	// ---------------------------------------------------------------- navigation

	/**
	 * Opens the menu home of the selected restaurant, on top of any screen above it.
	 */
	public void navigate2MenuHomeActivity() {
		navigate2MenuHomeActivity(false, false);
	}

	/**
	 * offers opens the menu home on its offers tab; fbLike shows the Facebook-like coupon popup.
	 */
	public void navigate2MenuHomeActivity(boolean offers, boolean fbLike) {
		Intent intent = new Intent(context, MenuListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("isFromNotification", offers);
		intent.putExtra("isFBLikeCouponNotification", fbLike);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------- server

	/**
	 * Places the order with the server: the order with its items and options, the person or guest,
	 * the chosen credit and the gift-a-meal friend. Returns {"Y" when placed, the server's reason
	 * when it refused the order, the time-slot limit message, the per-day limit message}. A placed
	 * order gets its orderId, displayOrderId, paymentStatus ("E" = the card payment failed, then it
	 * stays in progress for a retry), paymentComment and loyaltyPointEarned. validateOnly asks the
	 * server only to check the order.
	 */
	public String[] processOrdersWithServer(OrderData od, boolean validateOnly) throws ApplicationException {
		calculateOrderTotals(od);
		AppState state = RestoAppCache.getAppState(context);
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		request.putAll(RowVO.fromVO(od).getCols());
		request.put("validateOnly", validateOnly ? "Y" : "N");
		request.put("creditRef", nz(state.getSelectedCredits()));
		request.put("giftAMeal", nz(state.getGiftAMeal()));
		request.put("giftMealFrdEmail", nz(state.getGiftMealFrdEmail()));
		request.put("giftMealFrdMobileNo", nz(state.getGiftMealFrdMobileNo()));
		PersonData person = new PersonService(context).getPersonDetail();
		if (person != null) {
			request.put("customerName", nz(person.getCustomerName()));
			request.put("emailId", nz(person.getEmailId()));
			request.put("phoneNumber", nz(person.getPhoneNumber()));
		}
		OrderDetailOptionDBHandler optionHandler = new OrderDetailOptionDBHandler(context);
		ArrayList<OrderDetailData> items = new OrderDetailDBHandler(context).getOrderDetailList(od.getAppOrderId(), 0, null);
		request.put("itemCount", String.valueOf(items.size()));
		for (int i = 0; i < items.size(); i++) {
			putCols(request, "item" + i + ".", RowVO.fromVO(items.get(i)));
			ArrayList<OrderDetailOptionData> options = optionHandler.getOptionList(items.get(i).getAppOrderDetailId());
			request.put("item" + i + ".optionCount", String.valueOf(options.size()));
			for (int j = 0; j < options.size(); j++) {
				putCols(request, "item" + i + ".option" + j + ".", RowVO.fromVO(options.get(j)));
			}
		}

		ResponseVO response = processServerRequestInSyncMode(request, "order", "placeOrder");
		RowVO row = response.getTable().getRow(0);
		String validationMsg = row.getColVal("validationMsg");
		String[] result = { AppUtil.isBlank(validationMsg) ? "Y" : "N", validationMsg,
				row.getColVal("maxOrderPerTimeSlotLimitMsg"), row.getColVal("maxQtyPerDayLimitMsg") };
		if (validateOnly || !AppUtil.isBlank(validationMsg)) {
			return result;
		}
		od.setOrderId(AppUtil.parseInt(row.getColVal("orderId")));
		od.setDisplayOrderId(AppUtil.parseInt(row.getColVal("displayOrderId")));
		od.setPersonId(AppUtil.parseInt(row.getColVal("personId")));
		od.setOrderStatus(row.getColVal("orderStatus"));
		od.setPaymentStatus(row.getColVal("paymentStatus"));
		od.setPaymentComment(row.getColVal("paymentComment"));
		od.setLoyaltyPointEarned(AppUtil.parseInt(row.getColVal("loyaltyPointEarned")));
		new OrderDBHandler(context).update(od);
		if (!"E".equals(od.getPaymentStatus())) {
			finishOrderInProgress(od);
		}
		return result;
	}

	/**
	 * For a placed order whose card payment failed: charges the new token (payByCard), or
	 * switches the order to pay at the restaurant. True when the order is now paid or payable at
	 * the restaurant; false when the card failed again (paymentComment says why).
	 */
	public boolean processRepayment(OrderData od, boolean payByCard) throws ApplicationException {
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		request.put("orderId", String.valueOf(od.getOrderId()));
		request.put("payByCard", payByCard ? "Y" : "N");
		request.put("token", payByCard ? nz(od.getToken()) : "");
		request.put("isAndroidPayPayment", nz(od.getIsAndroidPayPayment()));
		ResponseVO response = processServerRequestInSyncMode(request, "order", "repayment");
		RowVO row = response.getTable().getRow(0);
		od.setPaymentStatus(row.getColVal("paymentStatus"));
		od.setPaymentComment(row.getColVal("paymentComment"));
		od.setLoyaltyPointEarned(AppUtil.parseInt(row.getColVal("loyaltyPointEarned")));
		if (!payByCard) {
			od.setCardConvCharges(0);
			calculateOrderTotals(od);
		} else {
			new OrderDBHandler(context).update(od);
		}
		boolean paid = !"E".equals(od.getPaymentStatus());
		if (paid) {
			finishOrderInProgress(od);
		}
		return paid;
	}

	/**
	 * Marks ("Y", with a tag) or unmarks ("N") a placed order as a favourite, on the server and here.
	 */
	public boolean changeFavouriteOrder_sync(int orderId, int appOrderId, String favouriteOrder, String tag) throws ApplicationException {
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		request.put("orderId", String.valueOf(orderId));
		request.put("favouriteOrder", nz(favouriteOrder));
		request.put("favouriteOrderTag", "Y".equals(favouriteOrder) ? nz(tag).trim() : "");
		processServerRequestInSyncMode(request, "order", "favourite");
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderData od = appOrderId > 0 ? handler.getByKey(appOrderId) : handler.getOrderByOrderId(orderId);
		if (od != null) {
			od.setFavouriteOrder(favouriteOrder);
			od.setFavouriteOrderTag(request.get("favouriteOrderTag"));
			handler.update(od);
		}
		return true;
	}

	/**
	 * Downloads the logged-in person's placed orders with their items and options and keeps them
	 * here (replacing earlier copies); returns them newest first.
	 */
	public ArrayList<OrderData> getPlacedOrders_sync() throws ApplicationException {
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		ResponseVO response = processServerRequestInSyncMode(request, "order", "orderList");
		OrderDBHandler handler = new OrderDBHandler(context);
		OrderDetailDBHandler detailHandler = new OrderDetailDBHandler(context);
		OrderDetailOptionDBHandler optionHandler = new OrderDetailOptionDBHandler(context);
		ArrayList<OrderData> list = new ArrayList<OrderData>();
		OrderData order = null;
		OrderDetailData item = null;
		for (RowVO row : response.getTable().getRows()) {
			String rowType = row.getColVal("rowType");
			if ("order".equals(rowType)) {
				order = row.toVO(OrderData.class);
				OrderData existing = handler.getOrderByOrderId(order.getOrderId());
				order.setAppOrderId(0);
				if (existing != null) {
					order.setAppOrderId(existing.getAppOrderId());
					deleteOrderItems(existing.getAppOrderId());
				}
				handler.insert(order);
				list.add(order);
			} else if ("item".equals(rowType) && order != null) {
				item = row.toVO(OrderDetailData.class);
				item.setAppOrderDetailId(0);
				item.setOrderId(order.getAppOrderId());
				detailHandler.insert(item);
			} else if ("option".equals(rowType) && item != null) {
				OrderDetailOptionData option = row.toVO(OrderDetailOptionData.class);
				option.setAppOrderDetailOptionId(0);
				option.setAppOrderDetailId(item.getAppOrderDetailId());
				optionHandler.insert(option);
			}
		}
		return list;
	}

	/**
	 * The placed orders kept here (paid or payable at the restaurant), newest first; only the
	 * favourites when asked.
	 */
	public ArrayList<OrderData> getPlacedOrderList_app(boolean favouritesOnly) {
		ArrayList<OrderData> list = new ArrayList<OrderData>();
		for (OrderData od : new OrderDBHandler(context).getPlacedOrderList(favouritesOnly)) {
			if (!"E".equals(od.getPaymentStatus())) {
				list.add(od);
			}
		}
		return list;
	}

	private static void putCols(Map<String, String> request, String prefix, RowVO row) {
		for (Map.Entry<String, String> col : row.getCols().entrySet()) {
			request.put(prefix + col.getKey(), col.getValue());
		}
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}
}
