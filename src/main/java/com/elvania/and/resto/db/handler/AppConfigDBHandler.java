/*
 * Binds AppConfig to the APP_CONFIG table through CommonDBHandler; RestoAppCache reads its first
 * row and replaces every row on save.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.AppConfig;

/**
 * Owns the APP_CONFIG table.
 */
public class AppConfigDBHandler extends CommonDBHandler<AppConfig> {

	public AppConfigDBHandler(Context context) {
		super(context, "APP_CONFIG", AppConfig.class, null, false);
	}
}
