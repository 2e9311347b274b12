/*
 * Each public check hands one key to isFeatureEnabled. That helper reads the cached AppConfig and
 * AppState and asks AppConfigMapService for the raw value stored for the organization, facility
 * and selected restaurant.
 */
package com.elvania.and.common.util;

import android.content.Context;

import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppConfigMapService;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;

/**
 * Feature switches of the selected restaurant, read from its app configuration map ("Y" = on).
 */
public class FeatureUtil {

	public static boolean isPaymentGatewayFeatureEnabled(Context context) {
		return isFeatureEnabled(context, "PAYMENT_GATEWAY");
	}

	public static boolean isGiftCardFeatureEnabled(Context context) {
		return isFeatureEnabled(context, "GIFT_CARD");
	}

	public static boolean isCreditFeatureEnabled(Context context) {
		return isFeatureEnabled(context, "CREDIT");
	}

	public static boolean isLoyaltyPointFeatureEnabled(Context context) {
		return isFeatureEnabled(context, "LOYALTY_POINT");
	}

	public static boolean isCouponFeatureEnabled(Context context) {
		return isFeatureEnabled(context, "COUPON");
	}

	/**
	 * Any value other than exactly "Y", including null or "y", counts as off, and with no cached
	 * AppConfig the check is off without any lookup.
	 */
	private static boolean isFeatureEnabled(Context context, String key) {
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		if (appConfig == null) {
			return false;
		}
		AppState appState = RestoAppCache.getAppState(context);
		// A new AppConfigMapService is built for every check.
		return "Y".equals(new AppConfigMapService(context).getRawValue4AppConfig(appConfig.getOrganizationId(),
				appConfig.getFaciltyId(), appState.getSelectedRestoId(), key));
	}
}
