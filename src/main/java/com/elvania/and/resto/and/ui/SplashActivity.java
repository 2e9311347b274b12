/*
 * Decides, on launch, where the app goes next and prepares local folders before leaving. onCreate
 * picks a path from the intent extras and the cached app state. A notification launch runs
 * Navigate2Rest4Notification. A non-master app either refreshes its already chosen restaurant or
 * fetches the restaurant list and adopts the first entry. A master app goes straight to
 * navigateToDashboard. The background tasks set an errorMsg field in doInBackground and read it in
 * onPostExecute on the UI thread. Every path ends by calling finish(), either after opening the
 * next screen or, on failure, after a toast.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.DelAddressConfigService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.MenuCategoryService;
import com.elvania.and.resto.service.MenuItemOptionService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.service.SyncService;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends CommonActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_splash);
	
		if (!AndroidAppUtil.isBlank("") && AndroidAppUtil.isMasterApp()) {
			findViewById(R.id.txtViewMasterAppTitle).setVisibility(View.VISIBLE);
		}
		// A restaurantId of 0, the default when the extra is absent, keeps a launch on the normal
		// paths even if launch4Notification is set, because the notification path needs an id
		// above 0.
		int restaurantId = getIntent().getIntExtra("restaurantId", 0);

		if(restaurantId > 0 && getIntent().getBooleanExtra("launch4Notification", false)){
			new Navigate2Rest4Notification(this, false, restaurantId).execute();
		}else if(!AndroidAppUtil.isMasterApp()){
			// A selected id above 0 means a restaurant was chosen earlier, so only its changes are
			// refreshed. Otherwise the list is fetched and its first entry is adopted.
			if(RestoAppCache.getAppState(this).getSelectedRestoId() > 0){
				new UpdateRestaurantChangesTask(this, false).execute();
			}else{
				new GetRestaurantListAsynkTask(this, false).execute();
			}
		}else if(RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess() > 0){
				// In the master app with an order in progress, the refresh runs in the background
				// while the dashboard opens at once. The task's onPostExecute skips navigation in
				// the master app, so the screen is not opened twice.
				new UpdateRestaurantChangesTask(this, false).execute();
				navigateToDashboard();
		}else{
			navigateToDashboard();
		}
		// Runs on every path, including those where navigateToDashboard has already called
		// finish(), since finish() does not end the current method.
		createAppFolder();
	}

	/**
	 * Opens the menu home when this is not the master app or when an order is in progress.
	 * Otherwise it clears the saved filters and opens the restaurant selection with fromLaunch
	 * set. Either way the splash is finished, so back does not return to it.
	 */
	public void navigateToDashboard(){
		if(!AndroidAppUtil.isMasterApp() || RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess() > 0){
			new OrderService(this).navigate2MenuHomeActivity();
		}else{
			new AppService(getApplicationContext()).saveFilters(null, null);
			Intent intent = new Intent(this, RestaurantSelectionActivity.class);
			intent.putExtra("fromLaunch", true);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Builds the local folder layout only when the base folder is missing, so it does nothing on
	 * later launches while that folder exists. Failures are not reported: mkdirs results are
	 * ignored and each createNewFile IOException is swallowed.
	 */
	private void createAppFolder()
	{
	 	File baseFolder = new File(AndroidAppUtil.getBaseFolderPath());
	 	if(baseFolder.exists() == false)
	 	{
	 	    new File(AndroidAppUtil.getFacilityFolderPath(getApplicationContext())).mkdirs();
	 	    new File(AndroidAppUtil.getServerFolderPath(getApplicationContext())).mkdirs();
	 	    new File(AndroidAppUtil.getClientFolderPath(getApplicationContext())).mkdirs();
	 	    
	 	    // The .nomedia marker files make the Android media scanner skip the client, server and
	 	    // banner folders.
	 	    File file = new File(AndroidAppUtil.getClientFilePath(getApplicationContext(), ".nomedia"));
	 	    try {
				file.createNewFile();
			} catch (IOException e) {}

	 	    File serverFile = new File(AndroidAppUtil.getServerFilePath(getApplicationContext(), ".nomedia"));
	 	    try {
	 	    	serverFile.createNewFile();
			} catch (IOException e) {}

	 	   File bannerFile = new File(AndroidAppUtil.getBannerFolderPath(getApplicationContext()) , ".nomedia");
	 	   try {
	 		   bannerFile.createNewFile();
			} catch (IOException e) {}
	 	    
	 	}
	}
	 
    /**
     * Fetches the restaurant list off the UI thread and adopts the first restaurant as the
     * selected one.
     */
    public class GetRestaurantListAsynkTask extends  RestoCommonTask{
    	String errorMsg  = null;
    	ArrayList<RestaurantData> restaurantList = null;
	    
		public GetRestaurantListAsynkTask(Activity activity,
				boolean showProgressDialog) {
			super(activity, showProgressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				restaurantList = new RestaurantService(getApplicationContext()).getRestaurantList_appSync();
			}
			catch (ApplicationException ae) 
			{
				errorMsg = ae.getMessage();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	        // The error toast and the network toast can both appear when the fetch fails, since a
	        // failure leaves restaurantList null.
	        if(errorMsg != null){
	        	Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
	        }
	        
	        if(restaurantList != null && restaurantList.size() > 0){
	        	// Example: a list of three restaurants selects the id and name at index 0, and the
	        	// other two are ignored.
	        	RestaurantData restData = restaurantList.get(0);
	        	 
	        	new AppService(getApplicationContext()).changeSelectedRestaurantId(restData.getRestoId());
	        	new AppService(getApplicationContext()).changeSelectedRestaurantName(restData.getRestoName());
	        	
	        	// The download is started before navigateToDashboard finishes this activity, so it
	        	// runs on while the next screen opens.
	        	new DownloadRestoDataAsynkTask(SplashActivity.this, false).execute();
	        	navigateToDashboard();
	        	
	        }else{
	        	Toast.makeText(actContext,getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
	        	finish();
	        }
	        
		}
    }
 
    /**
     * Syncs the selected restaurant's menu, option, calendar, association, delivery address and
     * banner data in one pass.
     */
    public class DownloadRestoDataAsynkTask extends  RestoCommonTask{
    	String errorMsg  = null;

		public DownloadRestoDataAsynkTask(Activity activity,
				boolean showProgressDialog) {
			super(activity, showProgressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// All syncs share one try block, so the first ApplicationException skips every
				// sync after it in this order.
				new MenuCategoryService(getApplicationContext()).getMenuCategoryList_sync();
				new MenuItemService(getApplicationContext()).getMenuItemList_sync(0);
				new MenuItemOptionService(getApplicationContext()).getMenuItemOptionList_sync(0);
				new CalenderService(getApplicationContext()).getCalenderList_sync(RestoAppCache.getAppState(appContext).getSelectedRestoId(), "", false);
				new CalCatAssociationService(getApplicationContext()).getCatCalAssociationList_sync();
				new DelAddressConfigService(getApplicationContext()).getDelAddrConfigList_sync();
				new BannerService(getApplicationContext()).getBannerList_Sync();
				new DelAddressService(getApplicationContext()).getCorporateDelAddList_Sync();
			}
			catch (ApplicationException ae) 
			{
				errorMsg = ae.getMessage();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	        if(errorMsg != null){
	        	Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
	        }
	        // Only after a sync with no error are the files directly inside the server folder
	        // deleted. listFiles returns null when the folder is missing or unreadable, hence the
	        // null check.
	        if(errorMsg == null){
	        	File folder = new File(AndroidAppUtil.getServerFolderPath(getApplicationContext()));
	    	 	File[] files = folder.listFiles();
	    	 	if(files != null){
		    	 	for(File file: files){
		    	 		file.delete();
		    	 	}
	    	 	}
	        }
		}
		
    }
   
    /**
     * Refreshes the selected restaurant's data from the server and, in the non-master app, moves
     * on to the dashboard once done.
     */
    public class UpdateRestaurantChangesTask extends RestoCommonTask
    {
    	String errorMsg  = null;

		public UpdateRestaurantChangesTask(Activity activity,
				boolean showProgressDialog) {
			super(activity, showProgressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new RestaurantService(appContext).updateLastestRestaurantChanges();
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
				// On failure, every change flag is reset through SyncService after the message is
				// kept.
				new SyncService(getApplicationContext()).resetAllChangeFlag();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The master app already navigated in onCreate when it started this task. Navigating
			// here only in the non-master app avoids opening the dashboard twice.
			if(!AndroidAppUtil.isMasterApp()){
				navigateToDashboard();	
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
    }
   
    /**
     * Handles a launch from a notification. It switches the app to the restaurant's deployment and
     * makes the restaurant available locally, then opens the screen that matches the notification
     * id.
     */
    public class Navigate2Rest4Notification extends  RestoCommonTask{
    	String errorMsg  = null;
    	int restIdFrmNotification = 0;
    	boolean result = false;
    	boolean syncRestaurant = false;

    	public Navigate2Rest4Notification(Activity activity, boolean showProgressDialog, int restIdFrmNotification) {
			super(activity, showProgressDialog);
			this.restIdFrmNotification = restIdFrmNotification;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestaurantDeploymentData deploymentData = new RestaurantDeploymentService(appContext).getRestaurantDeploymentData(restIdFrmNotification);
				// With no deployment for the id, result stays false, so onPostExecute shows the
				// network toast and finishes.
				if(deploymentData != null){
					// The app configuration is switched to the deployment's organization, facility
					// and server URL before the restaurant lookups below. The visit is then
					// recorded with the current time and the logged-in person id.
					new AppService(getApplicationContext()).changeAppConfig(deploymentData.getOrgnizationId(), deploymentData.getFacilityId(), deploymentData.getServerUrl());
					new RestaurantDeploymentService(appContext).updateLastVisitedRestInfo(deploymentData.getDeploymentId(), DateUtil.getCurrentTime(actContext).getTime(), 
							RestoAppCache.getAppConfig(appContext).getCurrentLoginPersonId());
					RestaurantData rest = new RestaurantService(appContext).getRestaurantData(deploymentData.getRestaurantId());
					// A restaurant already stored locally is selected directly, and syncRestaurant
					// stays false, so no data download follows.
					if(rest != null){
						result = true;
						syncRestaurant = false;
						new AppService(appContext).changeSelectedRestaurantId(rest.getRestoId());
						new AppService(appContext).changeSelectedRestaurantName(rest.getRestoName());
					}else{
						syncRestaurant = true;
			        	ArrayList<RestaurantData> restaurantList = new RestaurantService(appContext).getRestaurantList_sync(deploymentData.getRestaurantId());
			        	// result is true only when the server returned at least one restaurant for
			        	// the id.
			        	result = (restaurantList != null && restaurantList.size() > 0) ? true : false;
			        	
			        	// Person data is pushed with the GCM registration id only for a logged-in
			        	// user. Any exception there is printed and dropped, so it cannot set
			        	// errorMsg or change result.
			        	if(AndroidAppUtil.getUserLogInStatus(appContext) == USER_LOGIN_STATUS_LoggedIn){
			            	try{
			            		new PersonService(appContext).syncPersonDataToServer(null, false, true, RestoAppCache.getAppConfig(appContext).getGcmAppRegId());
			            	}catch (Exception e) {
								e.printStackTrace();
							}
			            }
					}
				}
			}catch (ApplicationException ae) {
				errorMsg = ae.getMessage();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	        if(errorMsg != null){
	        	Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
	        }
	        
	        if(this.result){
        		// syncRestaurant is true only when the restaurant was just fetched from the
        		// server. In that case its menu and related data download in the background while
        		// navigation goes on.
        		if(syncRestaurant){
        			new DownloadRestoDataAsynkTask(SplashActivity.this, false).execute();
                }
        		
        		// Any coupon left in progress is cleared before the target screen opens.
        		new CouponService(SplashActivity.this).setInProgressCoupon(null, false);
        		
        		int notificationId = getIntent().getIntExtra("notificationId", 0);
        		boolean isCouponLink = getIntent().getBooleanExtra("isCouponLink", false);
        		
        		// Each handled id opens its screen and finishes. Any other id, including 0, opens
        		// the menu home and finishes.
        		switch (notificationId) {
				case NOTIFICATION_ID_ORDER_Status : 	
					Intent intent1 = new Intent(SplashActivity.this,MyOrdersActivity.class);
					// The launch extras are forwarded, so the target screen gets the same
					// notification data, and CLEAR_TOP reuses an existing instance of it in the
					// task.
					intent1.putExtras(getIntent().getExtras());
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
					finish();
					break;
				case NOTIFICATION_ID_ORDER_Comment:
					Intent intent2 = new Intent(SplashActivity.this, OrderCommentActivity.class);
					intent2.putExtras(getIntent().getExtras());
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					finish();
					break;
				case NOTIFICATION_ID_PushCoupon :
					new OrderService(SplashActivity.this).navigate2MenuHomeActivity(true, false);
					finish();
					break;
				case NOTIFICATION_ID_Scheduler_PushCoupon:
					// A scheduled coupon that comes as a coupon link opens the menu home in the
					// same way as a push coupon. Otherwise the notification screen opens with the
					// launch extras.
					if(isCouponLink){
						new OrderService(SplashActivity.this).navigate2MenuHomeActivity(true, false);
						finish();
					}else{
						Intent intent4 = new Intent(SplashActivity.this,NewNotificationActivity.class);
						intent4.putExtras(getIntent().getExtras());
						intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent4);
						finish();
					}
					break;
				case NOTIFICATION_ID_FBLikeCoupon :
					new OrderService(SplashActivity.this).navigate2MenuHomeActivity(false, true);
					finish();
					break;
				case NOTIFICATION_ID_FeedbackReply:
					navigateToFeedbackActivity(true);
					finish();
					break;
				default :
					new OrderService(SplashActivity.this).navigate2MenuHomeActivity();
					finish();
					break;
				}
	        }else{
	        	Toast.makeText(actContext,getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
	        	finish();
	        }
	        
		}
    }
}
