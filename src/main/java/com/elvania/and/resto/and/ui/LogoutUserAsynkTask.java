/*
 * Runs the server logout with the stored login id and password in doInBackground, keeping the
 * outcome in status and errorMsg. All local clean-up happens in onPostExecute, and only after the
 * server accepted the logout. A failed or refused logout changes nothing locally and only shows a
 * toast.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.restaurant.victorskafe.R;

/**
 * Logs the user out with the server and clears the local user data, as the profile tab does; then
 * restaurant selection starts again (master app) or the login screen opens.
 */
public class LogoutUserAsynkTask extends RestoCommonTask {

	/**
	 * Stays false when the call throws, so an exception takes the failure path.
	 */
	boolean status;
	String errorMsg = null;

	public LogoutUserAsynkTask(Activity activity, boolean showProgressDialog) {
		super(activity, showProgressDialog);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			status = new PersonService(appContext).logoutUser_sync(RestoAppCache.getAppConfig(appContext).getUserLoginId(),
					RestoAppCache.getAppConfig(appContext).getUserLoginPassword());
		} catch (ApplicationException ae) {
			errorMsg = ae.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (!status) {
			// Shows the server's message when there is one, otherwise the general failure text.
			Toast.makeText(actContext, errorMsg != null ? errorMsg : actContext.getString(R.string.msgLogoutFail), Toast.LENGTH_LONG).show();
			return;
		}
		// Notifications already posted are removed together with the user data.
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		new PersonService(appContext).resetAllUserData(true, false, true, false);
		new AppService(appContext).changeFBLikeCouponNotificationPref(false);
		// In the master app the last visited restaurant is cleared too. The user returns to
		// restaurant selection when the context is a CommonActionBarActivity; otherwise the login
		// screen opens.
		if (AndroidAppUtil.isMasterApp()) {
			new RestaurantDeploymentService(appContext).resetLastVisitedRest();
		}
		Toast.makeText(actContext, actContext.getString(R.string.msgLogoutSuccess), Toast.LENGTH_LONG).show();
		if (AndroidAppUtil.isMasterApp() && actContext instanceof CommonActionBarActivity) {
			((CommonActionBarActivity) actContext).navigateToRestaurantSelectionActivity();
		} else {
			new PersonService(actContext).navigateToUserLoginActivity(false);
		}
	}
}
