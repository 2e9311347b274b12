package com.elvania.and.resto.common.util;

import android.content.Context;

import com.elvania.and.resto.db.handler.AppConfigDBHandler;
import com.elvania.and.resto.db.handler.AppStateDBHandler;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.AppState;

import java.util.Collections;

/**
 * Keeps the app state and the technical config in memory, backed by their one-row tables. The
 * services write through save*, so the cache and the tables never differ.
 */
public class RestoAppCache implements AndroidAppConstants {

	private static AppState appState;
	private static AppConfig appConfig;

	/**
	 * Never null: a fresh install starts from a default state.
	 */
	public static synchronized AppState getAppState(Context context) {
		if (appState == null) {
			appState = new AppStateDBHandler(context).getFirst(null, null);
			if (appState == null) {
				AppState state = new AppState();
				state.setCurrency(MASTERAPP_Currency);
				state.setOnlyCCForGiftCard("N");
				state.setDiscountAllowOnlyCreditCard("N");
				state.setDefaultTip("0%");
				state.setTimeSloatInterval(15);
				state.setFacebookPageURL(MASTERAPP_FacebookPageUrl);
				state.setAppMarketURL(MASTERAPP_MarketURL);
				saveAppState(context, state);
			}
		}
		return appState;
	}

	public static synchronized void saveAppState(Context context, AppState state) {
		appState = state;
		new AppStateDBHandler(context).replaceAll(Collections.singletonList(state));
	}

	/**
	 * A fresh install starts from the configured organization, facility and server.
	 */
	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfigDBHandler(context).getFirst(null, null);
			if (appConfig == null) {
				AppConfig config = new AppConfig();
				config.setOrganizationId(ORGANIZATION_ID);
				config.setFaciltyId(FACILITY_ID);
				config.setServerUrl(SERVER_IP);
				saveAppConfig(context, config);
			}
		}
		return appConfig;
	}

	public static synchronized void saveAppConfig(Context context, AppConfig config) {
		appConfig = config;
		new AppConfigDBHandler(context).replaceAll(Collections.singletonList(config));
	}
}
