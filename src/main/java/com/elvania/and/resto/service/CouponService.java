package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.and.ui.MasterAppCouponsActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.CouponDBHandler;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Coupons: lists and look-ups from the server, kept in the COUPON table; checks and discounts on
 * the order in progress. couponType FD = free delivery (the delivery charge is the discount), BG =
 * an offer described in words (e.g. buy one, get one), other types discount the order; discountType
 * P = percentage of the order's items, F = flat amount. usageType C = registered users only.
 */
public class CouponService extends CommonService {

	public CouponService(Context context) {
		super(context);
	}

	/**
	 * Coupons from the server, kept on this device; null when there are none. restaurantId null
	 * means the selected restaurant (its coupons and those usable at any restaurant). allRestaurants
	 * "Y" gives every restaurant's coupons (the master app's list). withUpcoming "Y" also gives
	 * coupons that start later (offers); "N" only coupons usable now (checkout). Expired coupons are
	 * never listed.
	 */
	public ArrayList<CouponData> getCouponList_sync(Integer restaurantId, String allRestaurants, String withUpcoming) throws ApplicationException {
		int restoId = restaurantId != null ? restaurantId : RestoAppCache.getAppState(context).getSelectedRestoId();
		boolean allRestos = "Y".equalsIgnoreCase(allRestaurants);
		Map<String, String> postData = createRequest(restoId);
		postData.put("allRestaurants", allRestos ? "Y" : "N");
		postData.put("withUpcoming", "Y".equalsIgnoreCase(withUpcoming) ? "Y" : "N");
		ResponseVO vo = processServerRequestInSyncMode(postData, "coupon", "couponList");

		ArrayList<CouponData> list = vo.getTable().toVOList(CouponData.class);
		CouponDBHandler handler = new CouponDBHandler(context);
		if (allRestos) {
			handler.replaceAll(list);
		} else {
			handler.replaceRestaurantCoupons(restoId, list);
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * The coupon with this code, looked up by the server for the selected restaurant. An unknown,
	 * expired, not yet started, used up or registered-users-only code (for a guest whose mobile is
	 * not registered) comes back as an ApplicationException with the reason.
	 */
	public CouponData getCoupon4Apply(String couponCode, String mobile) throws ApplicationException {
		Map<String, String> postData = createRequest(RestoAppCache.getAppState(context).getSelectedRestoId());
		postData.put("couponCode", couponCode == null ? "" : couponCode.trim());
		postData.put("mobile", mobile == null ? "" : mobile);
		ResponseVO vo = processServerRequestInSyncMode(postData, "coupon", "couponByCode");
		if (vo.getTable().getRowCount() == 0) {
			return null;
		}
		CouponData couponData = vo.getTable().getRow(0).toVO(CouponData.class);
		new CouponDBHandler(context).insert(couponData);
		return couponData;
	}

	/**
	 * The coupon offered for liking the restaurant on Facebook; kept on this device when save is
	 * set. None on offer comes back as an ApplicationException.
	 */
	public CouponData getFBLikeCouponData_sync(boolean save) throws ApplicationException {
		Map<String, String> postData = createRequest(RestoAppCache.getAppState(context).getSelectedRestoId());
		ResponseVO vo = processServerRequestInSyncMode(postData, "coupon", "fbLikeCoupon");
		if (vo.getTable().getRowCount() == 0) {
			throw new ApplicationException("There is no Facebook coupon at the moment.");
		}
		CouponData couponData = vo.getTable().getRow(0).toVO(CouponData.class);
		if (save) {
			new CouponDBHandler(context).insert(couponData);
		}
		return couponData;
	}

	/**
	 * Null when the coupon may be used on the order; otherwise why not.
	 */
	public String validateCoupon(CouponData couponData, OrderData orderData) {
		AppState appState = RestoAppCache.getAppState(context);
		long now = DateUtil.getCurrentTime(context).getTime();
		if (couponData.getEndDate() > 0 && couponData.getEndDate() < now) {
			return "This coupon expired on " + DateUtil.getDateFormatter(context, "dd MMM yyyy").format(couponData.getEndDate()) + ".";
		}
		if (couponData.getStartDate() > now) {
			return "This coupon can be used from " + DateUtil.getDateFormatter(context, "dd MMM yyyy").format(couponData.getStartDate()) + ".";
		}
		if (couponData.getRemainningUsage() <= 0) {
			return "This coupon has no usage left.";
		}
		if ("C".equalsIgnoreCase(couponData.getUsageType()) && !AndroidAppUtil.isUserLoggedIn(context)) {
			return "This coupon is for registered users only. Please login to use it.";
		}
		if (orderData == null) {
			return null;
		}
		if (couponData.getMasterCouponLinkId() <= 0 && orderData.getRestaurantId() > 0 && couponData.getRestoId() != orderData.getRestaurantId()) {
			return "This coupon is not valid at this restaurant.";
		}
		if ("FD".equalsIgnoreCase(couponData.getCouponType()) && !("H".equalsIgnoreCase(orderData.getDeliveryType()) && orderData.getDeliveryCharges() > 0)) {
			return "This coupon is for home delivery orders with a delivery charge.";
		}
		if (couponData.getMinOrderAmount() > 0 && orderData.getTotalAmount() < couponData.getMinOrderAmount()) {
			return "Minimum order amount for this coupon is " + AppUtil.formatWithCurrency(couponData.getMinOrderAmount(), appState.getCurrency()) + ".";
		}
		if (!"Y".equalsIgnoreCase(appState.getAllowCouponAndLoyaltyPoint()) && orderData.getLoyaltiAmtApplied() > 0) {
			return "A coupon can not be used together with loyalty points. Remove the loyalty points discount to use this coupon.";
		}
		return null;
	}

	/**
	 * Puts the coupon and its discount on the order (null removes them) and recalculates the
	 * order's totals. The applied coupon is kept as the saved coupon (getCouonData).
	 */
	public void applyCoupon(CouponData couponData, OrderData orderData) {
		if (orderData == null) {
			return;
		}
		OrderService orderService = new OrderService(context);
		orderData.setAppliedCouponId(0);
		orderData.setDiscountAmt(0);
		orderService.calculateOrderTotals(orderData);
		if (couponData == null) {
			setCouponData(null);
			return;
		}
		orderData.setAppliedCouponId(couponData.getCouponId());
		orderData.setDiscountAmt(getDiscount(couponData, orderData));
		orderService.calculateOrderTotals(orderData);
		setCouponData(couponData);
	}

	/**
	 * The coupon's discount on the order: the delivery charge for FD, a percentage of the items'
	 * total for P, else the flat amount; never more than the items' total.
	 */
	private float getDiscount(CouponData couponData, OrderData orderData) {
		float discount;
		if ("FD".equalsIgnoreCase(couponData.getCouponType())) {
			discount = orderData.getDeliveryCharges();
		} else if ("P".equalsIgnoreCase(couponData.getDiscountType())) {
			discount = orderData.getTotalAmount() * couponData.getDiscountValue() / 100;
		} else {
			discount = Math.min(couponData.getDiscountValue(), orderData.getTotalAmount());
		}
		return Math.round(Math.max(0, discount) * 100) / 100f;
	}

	/**
	 * Keeps the coupon the user chose for the order, for the later checkout steps (null forgets it).
	 */
	public void setCouponData(CouponData couponData) {
		if (couponData != null) {
			new CouponDBHandler(context).insert(couponData);
		}
		AppState appState = RestoAppCache.getAppState(context);
		appState.setSavedCouponId(couponData != null ? couponData.getCouponId() : 0);
		RestoAppCache.saveAppState(context, appState);
	}

	/**
	 * The coupon kept by setCouponData or applyCoupon, or null.
	 */
	public CouponData getCouonData() {
		int couponId = RestoAppCache.getAppState(context).getSavedCouponId();
		return couponId > 0 ? new CouponDBHandler(context).getByKey(couponId) : null;
	}

	/**
	 * Keeps a coupon picked outside checkout for the next order (null clears it); apply tells
	 * whether it is to be applied to the order right away.
	 */
	public void setInProgressCoupon(CouponData couponData, boolean apply) {
		if (couponData != null) {
			new CouponDBHandler(context).insert(couponData);
		}
		AppState appState = RestoAppCache.getAppState(context);
		appState.setInProgressCouponId(couponData != null ? couponData.getCouponId() : 0);
		appState.setApplyInProgressCoupon(couponData != null && apply);
		RestoAppCache.saveAppState(context, appState);
	}

	/**
	 * Puts the coupon kept by setInProgressCoupon on the order (the cart it was kept for) and
	 * forgets it. Null when none is kept, "" when it was applied, else why it can't be used.
	 */
	public String applyInProgressCoupon(OrderData orderData) {
		int couponId = RestoAppCache.getAppState(context).getInProgressCouponId();
		CouponData couponData = couponId > 0 ? new CouponDBHandler(context).getByKey(couponId) : null;
		if (couponData == null || orderData == null) {
			return null;
		}
		setInProgressCoupon(null, false);
		String errorMsg = validateCoupon(couponData, orderData);
		if (errorMsg != null) {
			return errorMsg;
		}
		applyCoupon(couponData, orderData);
		return "";
	}

	/**
	 * The master app's screen of every restaurant's coupons.
	 */
	public void navigate2Coupons4MasterApp(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(context, MasterAppCouponsActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private Map<String, String> createRequest(int restoId) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		if (restoId > 0) {
			postData.put("restaurantId", String.valueOf(restoId));
		}
		return postData;
	}
}
