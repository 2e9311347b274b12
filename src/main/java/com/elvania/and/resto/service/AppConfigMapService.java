package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.db.handler.AppConfigMapDBHandler;

/**
 * Key/value settings of each restaurant (feature switches, button labels, payment configs), kept
 * locally from the restaurant sync.
 */
public class AppConfigMapService extends CommonService {

	public AppConfigMapService(Context context) {
		super(context);
	}

	/**
	 * The stored value of the key, or "" when none is stored; never null.
	 */
	public String getRawValue4AppConfig(int organizationId, int facilityId, int restoId, String key) {
		String value = new AppConfigMapDBHandler(context).getConfigValue(organizationId, facilityId, restoId, key);
		return value == null ? "" : value;
	}
}
