/*
 * onReceive ignores every object type except comments and passes the broadcast's extras to
 * CommentPushTask. goAsync keeps the broadcast alive until that task ends. The task syncs the
 * order's comments from the server in the background, then reads the pushed comment back from
 * local data. On the main thread it posts a notification and a local refresh broadcast. A failed
 * sync or a missing comment drops the message silently, but the pending result is still finished.
 */
package com.elvania.and.resto.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.resto.and.ui.SplashActivity;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.OrderCommentService;
import com.elvania.and.resto.vo.OrderCommentData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Messages the restaurant's server pushes to this device; the push service hands each one on as a
 * broadcast whose extras are the message's data (text values). objectType "CM": the restaurant
 * commented on order "orderId" ("objectId" is the comment, "restaurantId", "displayOrderId").
 * The order's comments are fetched and kept here, notification 1002 opens them (through
 * SplashActivity), and an open comment screen appends the comment (local broadcast
 * "RefreshList" with "objectType" "CM" and "commentId").
 */
public class RestoPushReceiver extends BroadcastReceiver implements AndroidAppConstants {

	public static final String ACTION_PushMessage = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is the receiver of equals, so a missing objectType extra is simply ignored.
		if (OBJECT_TYPE_Comments.equals(intent.getStringExtra("objectType"))) {
			// The application context outlives this call; goAsync must be called inside onReceive,
			// and its result must be finished by the task.
			new CommentPushTask(context.getApplicationContext(), intent.getExtras(), goAsync()).execute();
		}
	}

	static class CommentPushTask extends AsyncTask<Void, Void, OrderCommentData> {

		Context context;
		Bundle data;
		/**
		 * Finished once, in onPostExecute, whatever the outcome.
		 */
		PendingResult pendingResult;

		CommentPushTask(Context context, Bundle data, PendingResult pendingResult) {
			this.context = context;
			this.data = data;
			this.pendingResult = pendingResult;
		}

		@Override
		protected OrderCommentData doInBackground(Void... params) {
			OrderCommentService service = new OrderCommentService(context);
			try {
				// The sync must succeed before the local read; on failure null goes to
				// onPostExecute and nothing is shown.
				service.getAllComment_sync(AppUtil.parseInt(data.getString("orderId")));
			} catch (ApplicationException e) {
				return null;
			}
			// The comment is looked up locally by the pushed id, so it has to be among the
			// comments just synced.
			return service.getOrderCommentData_app(AppUtil.parseInt(data.getString("objectId")));
		}

		@Override
		protected void onPostExecute(OrderCommentData comment) {
			// Without a comment there is no notification and no refresh, but the broadcast is
			// still finished below.
			if (comment != null) {
				notifyComment(comment);
				Intent refresh = new Intent(INTENT_FILTER_ACTION_RefreshList);
				refresh.putExtra("objectType", OBJECT_TYPE_Comments);
				refresh.putExtra("commentId", comment.getOrderCommentId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);
			}
			// Ends the async broadcast after the UI work is done.
			pendingResult.finish();
		}

		private void notifyComment(OrderCommentData comment) {
			// Used for both the launch extra and the title; when it isn't positive the title falls
			// back to the comment's order id, e.g. 0 with order 57 gives "Comment on OrderId- 57".
			int displayOrderId = AppUtil.parseInt(data.getString("displayOrderId"));
			Intent launch = new Intent(context, SplashActivity.class);
			launch.putExtra("restaurantId", AppUtil.parseInt(data.getString("restaurantId")));
			launch.putExtra("launch4Notification", true);
			launch.putExtra("notificationId", NOTIFICATION_ID_ORDER_Comment);
			launch.putExtra("orderId", comment.getOrderId());
			launch.putExtra("displayOrderId", displayOrderId);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code equals the notification id, and with FLAG_UPDATE_CURRENT a newer
			// comment replaces the extras of the pending intent; recent Android versions require a
			// mutability flag such as FLAG_IMMUTABLE.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_ORDER_Comment, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String channelId = context.getPackageName();
			// Notification channels exist only from API 26; calling this again with the same id
			// does not create a second channel.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			// A fixed notification id, so a new comment replaces the previous comment notification
			// instead of stacking.
			manager.notify(NOTIFICATION_ID_ORDER_Comment, new NotificationCompat.Builder(context, channelId)
					.setSmallIcon(R.drawable.im_notification)
					.setContentTitle("Comment on OrderId- " + (displayOrderId > 0 ? displayOrderId : comment.getOrderId()))
					.setContentText(comment.getComments())
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.build());
		}
	}
}
