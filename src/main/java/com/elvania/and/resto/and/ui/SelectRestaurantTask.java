/*
 * Runs the switch on a background thread. doInBackground points the app configuration at the
 * deployment's organization, facility and server URL, records the visit, then fetches the
 * restaurant and stores its id and name before pulling the data sets for it. The success flag
 * result is set only after every download has returned. onPostExecute reads result and errorMsg on
 * the main thread to show the failure or to open the menu.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.BannerService;
import com.elvania.and.resto.service.CalCatAssociationService;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.DelAddressConfigService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.MenuCategoryService;
import com.elvania.and.resto.service.MenuItemOptionService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Switches the app to the chosen restaurant's deployment, downloads the restaurant and its data
 * (menu, calendars, addresses, banners) and, with openMenuHome, opens its menu. An error is shown
 * as a Toast and nothing opens.
 */
public class SelectRestaurantTask extends RestoCommonTask {

	RestaurantDeploymentData deploymentData;
	boolean openMenuHome;
	/**
	 * Message of a caught ApplicationException; when it stays null or blank, onPostExecute shows
	 * the network message instead.
	 */
	String errorMsg = null;
	/**
	 * Stays false for an empty restaurant list or an exception, so either case shows a Toast.
	 */
	boolean result = false;

	public SelectRestaurantTask(Activity activity, boolean showProgressDialog, RestaurantDeploymentData deploymentData, boolean openMenuHome) {
		super(activity, showProgressDialog);
		this.deploymentData = deploymentData;
		this.openMenuHome = openMenuHome;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Changed first; a failure after this point leaves the new configuration in place
			// while result stays false.
			new AppService(appContext).changeAppConfig(deploymentData.getOrgnizationId(), deploymentData.getFacilityId(), deploymentData.getServerUrl());
			new RestaurantDeploymentService(appContext).updateLastVisitedRestInfo(deploymentData.getDeploymentId(),
					DateUtil.getCurrentTime(appContext).getTime(), RestoAppCache.getAppConfig(appContext).getCurrentLoginPersonId());

			ArrayList<RestaurantData> restaurantList = new RestaurantService(appContext).getRestaurantList_sync(deploymentData.getRestaurantId());
			if (restaurantList == null || restaurantList.isEmpty()) {
				// No restaurant found: returns with no errorMsg, so the user sees the network
				// message.
				return null;
			}
			// Only the first restaurant in the list is used.
			RestaurantData restData = restaurantList.get(0);
			new AppService(appContext).changeSelectedRestaurantId(restData.getRestoId());
			new AppService(appContext).changeSelectedRestaurantName(restData.getRestoName());

			// The same downloads as at launch; the first failure stops them.
			new MenuCategoryService(appContext).getMenuCategoryList_sync();
			new MenuItemService(appContext).getMenuItemList_sync(0);
			new MenuItemOptionService(appContext).getMenuItemOptionList_sync(0);
			new CalenderService(appContext).getCalenderList_sync(restData.getRestoId(), "", false);
			new CalCatAssociationService(appContext).getCatCalAssociationList_sync();
			new DelAddressConfigService(appContext).getDelAddrConfigList_sync();
			new BannerService(appContext).getBannerList_Sync();
			new DelAddressService(appContext).getCorporateDelAddList_Sync();
			// Set before the cleanup, so deleting files has no effect on success.
			result = true;

			// Files of the server folder belong to the restaurant left behind.
			File[] files = new File(AndroidAppUtil.getServerFolderPath(appContext)).listFiles();
			// listFiles returns null when the folder is missing or cannot be read, and nothing is
			// deleted then; the result of each delete is not checked.
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} catch (ApplicationException ae) {
			errorMsg = ae.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (!result) {
			// A null or blank errorMsg falls back to the generic network message.
			Toast.makeText(actContext, AndroidAppUtil.isBlank(errorMsg) ? actContext.getString(R.string.msgCheckNetworkConnection) : errorMsg,
					Toast.LENGTH_LONG).show();
		} else if (openMenuHome) {
			// With openMenuHome false, a successful task ends without opening anything.
			new OrderService(actContext).navigate2MenuHomeActivity();
		}
	}
}
