package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.BannerDBHandler;
import com.elvania.and.resto.service.BannerService;
import com.elvania.and.resto.vo.BannerData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Banners and notifications of the selected restaurant, newest first. The stored ones show at
 * once; they are refreshed from the server, shown again, and then saved as read (this showing
 * still draws the unread ones as unread).
 */
public class NewNotificationActivity extends CommonActionBarActivity {

	RecyclerView recyclerView;
	View txtViewNoNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notification);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblNotifications));

		recyclerView = (RecyclerView) findViewById(R.id.recyclerViewNotifications);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		txtViewNoNotification = findViewById(R.id.txtViewNoNotification);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID_Scheduler_PushCoupon);

		renderNotifications();
		if (AndroidAppUtil.isInternetAvailable(getApplicationContext())) {
			new RefreshNotificationTask(this).execute();
		} else {
			markAsRead(renderNotifications());
		}
	}

	/**
	 * The selected restaurant's rows created up to now (as the unread badge counts them), newest
	 * first.
	 */
	private ArrayList<BannerData> renderNotifications() {
		int restoId = RestoAppCache.getAppState(getApplicationContext()).getSelectedRestoId();
		long now = DateUtil.getCurrentTime(this).getTime();
		ArrayList<BannerData> list = new BannerDBHandler(getApplicationContext()).getList("restaurantId = ? AND createdTime <= ?",
				new String[] { String.valueOf(restoId), String.valueOf(now) }, "createdTime DESC");
		recyclerView.setAdapter(new NotificationListAdapter(list, this));
		txtViewNoNotification.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		return list;
	}

	/**
	 * Saves the shown rows as read, through fresh copies so the rows on screen keep their colour.
	 */
	private void markAsRead(ArrayList<BannerData> shown) {
		BannerDBHandler handler = new BannerDBHandler(getApplicationContext());
		for (BannerData notif : shown) {
			if (!"Y".equals(notif.getReadStatus())) {
				BannerData stored = handler.getByKey(notif.getBannerId());
				if (stored != null) {
					stored.setReadStatus("Y");
					handler.update(stored);
				}
			}
		}
	}

	/**
	 * Downloads the restaurant's notifications (read ones stay read); a failure keeps the stored
	 * ones.
	 */
	class RefreshNotificationTask extends RestoCommonTask {

		RefreshNotificationTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new BannerService(appContext).getBannerList_Sync();
			} catch (ApplicationException e) {
				// The stored notifications are shown instead.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (!isFinishing()) {
				markAsRead(renderNotifications());
			}
		}
	}
}
