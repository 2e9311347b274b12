package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.DelAddressConfigDBHandler;
import com.elvania.and.resto.vo.DelAddressConfigData;
import com.elvania.and.resto.vo.ResponseVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * How the restaurant charges for delivery: by zip code (chargeType "ZC", zipCode) or by distance
 * band (chargeType "DD", distanceFrom to distanceTo in DISTANCE_UNIT_Label units), each with its
 * charge and minimum/maximum order amounts (0 = none).
 */
public class DelAddressConfigService extends CommonService {

	public DelAddressConfigService(Context context) {
		super(context);
	}

	/**
	 * Downloads the selected restaurant's delivery charge config and replaces the stored one.
	 */
	public ArrayList<DelAddressConfigData> getDelAddrConfigList_sync() throws ApplicationException {
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		postData.put("restaurantId", String.valueOf(restoId));
		ResponseVO response = processServerRequestInSyncMode(postData, "menu", "delAddressConfig");
		ArrayList<DelAddressConfigData> list = response.getTable().toVOList(DelAddressConfigData.class);
		new DelAddressConfigDBHandler(context).replaceRestaurantRows(restoId, list);
		return list;
	}
}
