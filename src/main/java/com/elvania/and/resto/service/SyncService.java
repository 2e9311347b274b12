package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.db.handler.RestDeploymentDBHandler;
import com.elvania.and.resto.db.handler.RestaurantDBHandler;

/**
 * The markers of the changes-syncs.
 */
public class SyncService extends CommonService {

	public SyncService(Context context) {
		super(context);
	}

	/**
	 * Called after a failed changes-sync: forgets when restaurants and deployments were last
	 * fetched, so the next changes-sync fetches them all again.
	 */
	public void resetAllChangeFlag() {
		new RestaurantDBHandler(context).resetLastModified();
		new RestDeploymentDBHandler(context).resetLastModified();
	}
}
