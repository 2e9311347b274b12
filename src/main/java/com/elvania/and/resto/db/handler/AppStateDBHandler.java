/*
 * Binds AppState to the APP_STATE table through CommonDBHandler; RestoAppCache reads its first row
 * and replaces every row on save.
 */
package com.elvania.and.resto.db.handler;

import android.content.Context;

import com.elvania.and.resto.vo.AppState;

/**
 * Owns the APP_STATE table.
 */
public class AppStateDBHandler extends CommonDBHandler<AppState> {

	public AppStateDBHandler(Context context) {
		super(context, "APP_STATE", AppState.class, null, false);
	}
}
