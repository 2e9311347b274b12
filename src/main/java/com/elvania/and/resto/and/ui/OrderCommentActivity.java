/*
 * Shows and edits the comment thread of one order. renderLayout first fills the list from the
 * local store. A SyncAll OrderCommentTask then asks the server and, on success, reloads the list
 * and installs a new adapter. Posting, editing and deleting each run an OrderCommentTask whose
 * onPostExecute changes the shared listOrderComments and refreshes listBaseAdapter; an edit relies
 * on selectedIndex, which the last row tap sets. While the activity is resumed, a local broadcast
 * appends comments that arrive for this order.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.OrderCommentService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderCommentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class OrderCommentActivity extends CommonActionBarActivity implements AndroidAppConstants,RestoCustomListener {

	/**
	 * Shared by reference with listBaseAdapter, so changes made here appear after
	 * notifyDataSetChanged; the SyncAll result replaces both at once.
	 */
	ArrayList<OrderCommentData> listOrderComments;
	OrderCommentListBaseAdapter listBaseAdapter;
	/**
	 * selectedIndex holds the position of the last tapped row and is -1 until a row is tapped; a
	 * successful Edit writes the edited comment back at this position.
	 */
	int orderId, selectedIndex = -1;;
	/**
	 * Kept so that both the task result and onStop can dismiss the edit popup; it stays null until
	 * the first popup is shown.
	 */
	PopupWindow popupWindow = null;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderLayout();
		// Starts after renderLayout, so the local list is already on screen while the server sync
		// runs without a progress indicator; this sync never shows a result message.
		new OrderCommentTask(OrderCommentActivity.this, false, null, ITEM_ACTION_SyncAll).execute();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any pending comment notification, since the user is now looking at the comments.
		notificationManager.cancel(NOTIFICATION_ID_ORDER_Comment);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed and removed again in onPause, so broadcasts sent while the
		// screen is hidden are not applied to the list.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("RefreshList"));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	private void renderLayout() {
		setContentView(R.layout.activity_order_comment_layout);
		setUpToolbar();

		View mainLayout = findViewById(R.id.parentLayout);
		int bkgrdColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_BACKGROUND_COLOR");
		mainLayout.setBackgroundColor(bkgrdColor);
		
		// Both ids default to 0 when absent, and the title prefers the display id: displayOrderId
		// 0 with orderId 42 gives "Comments for OrderId- 42".
		orderId = getIntent().getIntExtra("orderId", 0);
		int displayOrderId = getIntent().getIntExtra("displayOrderId", 0);
		setCustomTitle4ActionBar("Comments for OrderId- " + (displayOrderId > 0 ? displayOrderId : orderId));
		selectedIndex = -1;
		ListView listViewOrderComments = (ListView) findViewById(R.id.listViewOrderComment);
		OrderCommentService orderCommentService = new OrderCommentService(this.getApplicationContext());
		listOrderComments = orderCommentService.getOrderCommentList(orderId);
		listBaseAdapter = new OrderCommentListBaseAdapter(listOrderComments, this, this);
		listViewOrderComments.setAdapter(listBaseAdapter);

		listViewOrderComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
				selectedIndex = pos;
				OrderCommentData orderCommData = (OrderCommentData) parent.getItemAtPosition(pos);
				// Only comments whose origin is "CS", in any letter case, open the edit popup;
				// tapping any other row only updates selectedIndex.
				if ("CS".equalsIgnoreCase(orderCommData.getCommentFrom())) {
					editCommentPopup(orderCommData);
				}
			}
		});
	}

	/**
	 * Builds a new comment with origin "CS" and the current time, then posts it with a progress
	 * indicator. The input field is cleared as soon as the task starts, before the server answers.
	 * Blank input only shows a toast.
	 */
	public void onClickOfPostCommentButton(View view) {
		EditText editTxtComment = (EditText) findViewById(R.id.editTxtComment);
		String commentText = editTxtComment.getText().toString();
		if (!AndroidAppUtil.isBlank(commentText)) {
			OrderCommentData orderCommData = new OrderCommentData();
			orderCommData.setComments(commentText);
			orderCommData.setOrderId(orderId);
			orderCommData.setCreatedTime(DateUtil.getCurrentTime(this));
			orderCommData.setCommentFrom("CS");
			new OrderCommentTask(this, true, orderCommData, ITEM_ACTION_Add).execute();
			editTxtComment.setText("");
			AndroidAppUtil.hideEditTextKeyboard(OrderCommentActivity.this, editTxtComment);
		} else {
			Toast.makeText(this, "Please enter the comment", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows a centered popup that is prefilled with the comment's text and offers update and
	 * delete. Both actions use the same OrderCommentData instance taken from the list. A delete
	 * can therefore remove it by equality, and an edit calls setComments on the listed object
	 * before the server call.
	 */
	public void editCommentPopup(final OrderCommentData orderCommentData) {

		LayoutInflater layoutInflater = getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.popup_edit_comment_layout, null);

		int bkgrdColor = AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR");
		popupView.setBackgroundColor(bkgrdColor);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, on older platform versions, the popup reacts to
		// outside touches and to the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		final EditText editTextComment = (EditText) popupView.findViewById(R.id.editTextComment);
		editTextComment.setText(orderCommentData.getComments());

		ImageButton headerImageButton = (ImageButton) popupView.findViewById(R.id.btnQuitPopup);
		headerImageButton.setVisibility(View.VISIBLE);
		headerImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		int headerTextColor = AppCustomizationUtil.getAppConfigMapValue(OrderCommentActivity.this, "APP_CUST_HEADER_TEXT_COLOR");
		int themeColor = AppCustomizationUtil.getAppConfigMapValue(OrderCommentActivity.this, "APP_CUST_THEME_COLOR");

		TextView headerTittle = (TextView) popupView.findViewById(R.id.txtViewHeaderTitle);
		// In the master app the title is always white; otherwise it takes the configured header
		// text color.
		headerTittle.setTextColor(AndroidAppUtil.isMasterApp() ? Color.WHITE : headerTextColor);
		headerTittle.setText(getResources().getString(R.string.lblUpdateComment));

		Button btnUpdate = (Button) popupView.findViewById(R.id.btnUpdateComment);
		btnUpdate.setTextColor(headerTextColor);
		btnUpdate.setBackgroundColor(themeColor);
		btnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentText = editTextComment.getText().toString();
				AndroidAppUtil.hideEditTextKeyboard(OrderCommentActivity.this, editTextComment);
				if (!AndroidAppUtil.isBlank(commentText)) {
					orderCommentData.setComments(commentText);
					new OrderCommentTask(OrderCommentActivity.this, true, orderCommentData, ITEM_ACTION_Edit).execute();
				} else {
					Toast.makeText(OrderCommentActivity.this, "Please enter the comment", Toast.LENGTH_LONG).show();
				}
			}

		});

		Button btnDelete = (Button) popupView.findViewById(R.id.btnDeleteComment);
		btnDelete.setTextColor(headerTextColor);
		btnDelete.setBackgroundColor(themeColor);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderCommentTask(OrderCommentActivity.this, true, orderCommentData, ITEM_ACTION_Delete).execute();
			}
		});

		// If touch anywhere outside the Popup Window
		// , dismiss it
		popupWindow.setOutsideTouchable(true);
		// Making the popup focusable lets its EditText receive keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the popup window from staying attached after the activity leaves
		// the screen.
		if (popupWindow != null)
			popupWindow.dismiss();
		super.onStop();
	}
	
	/**
	 * These RestoCustomListener callbacks have no effect on this screen.
	 */
	@Override
	public void onPaymentCompleted(boolean status, String message) {
	}

	@Override
	public void onDateTimeSelected(long miliSecond) {
	}
	
	@Override
	public void onDialogButtonClicked(boolean okClicked) {
	}
	
	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData deliveryAddressData) {
	}
	
	@Override
	public void onItemSelected(int first, int second, int third) {
		
	}
	
	
	
	

	/** Broadcast receiver **/
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only objectType "CM" is handled. The comment is read again from the local store by
			// its id, which defaults to 0 when absent. It is appended only when it exists and
			// belongs to the order shown.
			String type = intent.getStringExtra("objectType");
			if (("CM").equalsIgnoreCase(type)) {
				int orderCommId = intent.getIntExtra("commentId", 0);
				OrderCommentData orderCommData = new OrderCommentService(context).getOrderCommentData_app(orderCommId);
				if (orderCommData != null && orderId == orderCommData.getOrderId()) {
					listOrderComments.add(orderCommData);
					listBaseAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	/** Broadcast receiver end here**/

	public class OrderCommentTask extends RestoCommonTask {

		boolean status;
		String errorMsg = null;
		/**
		 * For Add, the background step replaces this with the object the server call returns, and
		 * that object's id decides success.
		 */
		OrderCommentData orderCommentData;
		int action;

		public OrderCommentTask(Activity context, boolean showProgress, OrderCommentData orderCommentData, int action) {
			super(context, showProgress);
			this.orderCommentData = orderCommentData;
			this.action = action;
		}

		/**
		 * The onPostExecute parameter has the same name and hides this field, which is why that
		 * method reads this.result.
		 */
		boolean result;

		@Override
		protected Void doInBackground(Void... args) {
			// An ApplicationException leaves result false and keeps its message, which
			// onPostExecute then shows.
			try {
				if (action == ITEM_ACTION_Add) {
					orderCommentData = new OrderCommentService(appContext).postComment_sync(orderCommentData);
					result = orderCommentData.getOrderCommentId() > 0;
				} else if (action == ITEM_ACTION_Edit) {
					result = new OrderCommentService(appContext).editComment_sync(orderCommentData);
				} else if(action == ITEM_ACTION_SyncAll){
					result = new OrderCommentService(appContext).getAllComment_sync(orderId);
				} else {
					// Any action other than Add, Edit or SyncAll is handled as a delete of the
					// comment's id.
					result = new OrderCommentService(appContext).deleteComment_sync(orderCommentData.getOrderCommentId());
				}
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String finalMsg = errorMsg;
			// There are three outcomes. Success updates the list and dismisses any popup. A
			// failure that threw shows the exception's message. A failure that did not throw picks
			// a message for its action.
			if (this.result) {
				switch (action) {

				case ITEM_ACTION_Delete:
					// The server delete is repeated in the local store. remove matches by equals
					// against the instance that the popup took from the list.
					new OrderCommentService(appContext).deleteComment_app(orderCommentData.getOrderCommentId());
					listOrderComments.remove(orderCommentData);
					finalMsg = "Comment removed successfully";
					break;

				case ITEM_ACTION_Edit:
					new OrderCommentService(appContext).updateComment_app(orderCommentData);
					// Uses selectedIndex from the last row tap, which is the row whose popup
					// started this edit.
					listOrderComments.set(selectedIndex, orderCommentData);
					finalMsg = "Comment updated successfully";
					break;

				case ITEM_ACTION_Add:
					// Here only the in-memory list gains the comment; this method makes no
					// local-store write for Add.
					listOrderComments.add(orderCommentData);
					finalMsg = "Comment posted successfully";
					break;
				case ITEM_ACTION_SyncAll: 
					OrderCommentService orderCommentService = new OrderCommentService(OrderCommentActivity.this.getApplicationContext());
					// Reads the local store again after the sync and installs a new adapter on the
					// same ListView, so the fields point to the new list.
					listOrderComments = orderCommentService.getOrderCommentList(orderId);
					listBaseAdapter = new OrderCommentListBaseAdapter(listOrderComments, OrderCommentActivity.this, OrderCommentActivity.this);
					((ListView) findViewById(R.id.listViewOrderComment)).setAdapter(listBaseAdapter);
					finalMsg = "Order Comment synced successfully";
					break;
				default:
					finalMsg = "";
				}

				// For SyncAll this call notifies the adapter that was just created.
				listBaseAdapter.notifyDataSetChanged();
				if (popupWindow != null)
					popupWindow.dismiss();
			} else if (finalMsg == null) {
				switch (action) {
				case ITEM_ACTION_Edit:
					finalMsg = "Comment could not edited.Try Again!!";
					break;
				case ITEM_ACTION_Add:
					finalMsg = "Comment could not post.Try Again!!";
					break;
				case ITEM_ACTION_SyncAll:
					finalMsg = "Comments are not available";
					break;	
				case ITEM_ACTION_Delete:
				default:
					finalMsg = "Comment could not delete.Try Again!!";
					break;
				}
			}
			// SyncAll never shows a toast, whether it succeeds or fails.
			if(action != ITEM_ACTION_SyncAll)
				Toast.makeText(actContext, finalMsg, Toast.LENGTH_LONG).show();
		}
	}

}
