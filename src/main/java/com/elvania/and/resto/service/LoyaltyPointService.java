package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.and.ui.MasterAppLoyaltyPointActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.LoyaltiPointResult;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loyalty points of the logged-in person at the selected restaurant. The restaurant's formula:
 * redeemPoints points are worth redeemAmount; points are redeemed in steps of minRedeemPoint, for
 * at most maxRedeemPercent of the order (0 = no limit); its tiers say how many points an order of at
 * least minOrderAmount may use (maxRedeemPoints; no tiers = no limit).
 */
public class LoyaltyPointService extends CommonService {

	public LoyaltyPointService(Context context) {
		super(context);
	}

	/**
	 * What the person may redeem on an order of this total. The result's minRedeemPoint is the step
	 * and maxRedeemAmount the worth of one step; redemablePoints/redemableDiscount are the largest
	 * redemption allowed (0 with an errorMessage when none).
	 */
	public LoyaltiPointResult getRedemableLoyaltyPoints4Order_sync(float orderTotal) throws ApplicationException {
		return getLoyaltyPoints(RestoAppCache.getAppState(context).getSelectedRestoId(), orderTotal);
	}

	/**
	 * The person's points and the formula of this restaurant (master app's loyalty screen). A
	 * restaurant without a loyalty program comes back as an ApplicationException.
	 */
	public LoyaltiPointResult getLoyaltyPoints4Restaurant_sync(int restoId) throws ApplicationException {
		return getLoyaltyPoints(restoId, 0);
	}

	/**
	 * The master app's loyalty points screen.
	 */
	public void navigate2LP4MAsterApp(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(context, MasterAppLoyaltyPointActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private LoyaltiPointResult getLoyaltyPoints(int restoId, float orderTotal) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		if (restoId > 0) {
			postData.put("restaurantId", String.valueOf(restoId));
		}
		ResponseVO vo = processServerRequestInSyncMode(postData, "loyalty", "redeemInfo");
		RowVO config = null;
		ArrayList<RowVO> tiers = new ArrayList<RowVO>();
		for (RowVO row : vo.getTable().getRows()) {
			if (row.hasCol("maxRedeemPoints")) {
				tiers.add(row);
			} else {
				config = row;
			}
		}
		if (config == null) {
			throw new ApplicationException("Loyalty points are not available now.");
		}

		String currency = RestoAppCache.getAppState(context).getCurrency();
		int available = AppUtil.parseInt(config.getColVal("availablePoints"));
		int redeemPoints = Math.max(1, AppUtil.parseInt(config.getColVal("redeemPoints")));
		float redeemAmount = AppUtil.parseFloat(config.getColVal("redeemAmount"));
		int minRedeemPoint = AppUtil.parseInt(config.getColVal("minRedeemPoint"));
		minRedeemPoint = minRedeemPoint > 0 ? minRedeemPoint : redeemPoints;
		float maxRedeemPercent = AppUtil.parseFloat(config.getColVal("maxRedeemPercent"));
		float stepAmount = round(minRedeemPoint * redeemAmount / redeemPoints);

		LoyaltiPointResult result = new LoyaltiPointResult();
		result.setAvailablePoints(available);
		result.setMinRedeemPoint(minRedeemPoint);
		result.setMaxRedeemAmount(stepAmount);
		result.setSuccessMessage("");
		result.setErrorMessage("");

		// The tier of the order: the one with the highest minimum the total reaches.
		int tierPoints = tiers.isEmpty() ? Integer.MAX_VALUE : -1;
		float tierMin = -1, lowestTierMin = Float.MAX_VALUE;
		StringBuilder tierText = new StringBuilder();
		for (RowVO tier : tiers) {
			float min = AppUtil.parseFloat(tier.getColVal("minOrderAmount"));
			int points = AppUtil.parseInt(tier.getColVal("maxRedeemPoints"));
			lowestTierMin = Math.min(lowestTierMin, min);
			if (orderTotal >= min && min > tierMin) {
				tierMin = min;
				tierPoints = points;
			}
			tierText.append(tierText.length() == 0 ? " Orders from " : "; from ").append(AppUtil.formatWithCurrency(min, currency))
					.append(": up to ").append(points).append(" points");
		}

		result.setLpFormulaDescription("Earn " + AppUtil.formatQuantity(AppUtil.parseFloat(config.getColVal("pointsPerDollar")))
				+ " loyalty points for every " + AppUtil.formatWithCurrency(1, currency) + " spent. " + redeemPoints + " points = "
				+ AppUtil.formatWithCurrency(redeemAmount, currency) + ". Points are redeemed in steps of " + minRedeemPoint + " points"
				+ (maxRedeemPercent > 0 ? ", for up to " + AppUtil.formatQuantity(maxRedeemPercent) + "% of the order." : ".")
				+ (tierText.length() > 0 ? tierText.append(".").toString() : ""));

		if (!"Y".equals(config.getColVal("loggedIn"))) {
			result.setErrorMessage("Login to collect and redeem loyalty points.");
			return result;
		}
		if (available < minRedeemPoint) {
			// The screen tells how many points are missing.
			return result;
		}
		if (tierPoints < 0) {
			result.setErrorMessage("Loyalty points can be redeemed on orders of " + AppUtil.formatWithCurrency(lowestTierMin, currency) + " or more.");
			return result;
		}
		int steps = Math.min(available, tierPoints) / minRedeemPoint;
		if (maxRedeemPercent > 0) {
			steps = Math.min(steps, (int) Math.floor(orderTotal * maxRedeemPercent / 100 / stepAmount + 0.0001));
		}
		if (steps <= 0) {
			result.setErrorMessage("This order is too small to redeem " + minRedeemPoint + " loyalty points.");
			return result;
		}
		result.setRedemablePoints(steps * minRedeemPoint);
		result.setRedemableDiscount(round(Math.min(steps * stepAmount, orderTotal)));
		result.setSuccessMessage("Redeem up to " + result.getRedemablePoints() + " loyalty points for a "
				+ AppUtil.formatWithCurrency(result.getRedemableDiscount(), currency) + " discount on this order.");
		return result;
	}

	private static float round(float value) {
		return Math.round(value * 100) / 100f;
	}
}
