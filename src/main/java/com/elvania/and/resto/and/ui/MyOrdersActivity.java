/*
 * Lists the person's placed orders from the local store and keeps the list in step with the
 * server. onCreate reads the extras, clears the order-status notification and draws the stored
 * orders at once. When the person is signed in and online, it then runs SyncOrdersTask, whose
 * onPostExecute redraws. renderOrders rebuilds orderList and the adapter on each call, and the
 * row-click, share and favourite callbacks read that field when they fire. The activity is its own
 * RestoCustomListener: the adapter's share icon arrives through onItemSelected and the favourite
 * dialog's result through onDialogButtonClicked.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.RestaurantService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.and.resto.vo.RestaurantData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The person's placed orders (extra "favouriteOrders": only the favourites), newest first. The
 * local list shows at once; a logged-in person's orders are then fetched from the server. A row
 * opens its comments or marks/unmarks it favourite; the share icon sends the receipt as text.
 * Opened from notification 1001, the order of extra "orderId" is highlighted and scrolled to.
 */
public class MyOrdersActivity extends CommonActionBarActivity implements RestoCustomListener {

	ListView listView;
	ArrayList<OrderData> orderList;
	boolean favouritesOnly;
	/**
	 * This is 0 when there is no "orderId" extra, which turns off both the highlight and the
	 * scroll.
	 */
	int highlightOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		setUpToolbar();
		favouritesOnly = getIntent().getBooleanExtra("favouriteOrders", false);
		highlightOrderId = getIntent().getIntExtra("orderId", 0);
		setCustomTitle4ActionBar(getString(favouritesOnly ? R.string.lblFavouriteOrders : R.string.lblMyOrders));

		listView = (ListView) findViewById(R.id.listViewMyOrders);
		TextView txtViewNoOrders = (TextView) findViewById(R.id.txtViewNoOrders);
		txtViewNoOrders.setText(favouritesOnly ? R.string.lblNoFavouriteOrders : R.string.lblNoOrders);
		listView.setEmptyView(txtViewNoOrders);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showOrderActions(orderList.get(position));
			}
		});

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the list dismisses the order-status notification if one is showing.
		notificationManager.cancel(NOTIFICATION_ID_ORDER_Status);

		renderOrders();
		if (AndroidAppUtil.isUserLoggedIn(getApplicationContext()) && AndroidAppUtil.isInternetAvailable(getApplicationContext())) {
			new SyncOrdersTask(this).execute();
		}
	}

	/**
	 * Lists the orders kept here; the highlighted order gets a coloured row and is scrolled to.
	 */
	private void renderOrders() {
		// The list is reloaded from the local store on every call, replacing the one the click
		// handlers read.
		orderList = new OrderService(getApplicationContext()).getPlacedOrderList_app(favouritesOnly);
		final int highlightColor = getResources().getColor(R.color.defDashDrawerListItemPressedColor);
		listView.setAdapter(new ReceiptOrderListBaseAdapter(orderList, this, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows are recycled, so each row's background is set every time; the transparent
				// branch clears a highlight that a reused view may still carry.
				boolean highlight = highlightOrderId > 0 && orderList.get(position).getOrderId() == highlightOrderId;
				view.setBackgroundColor(highlight ? highlightColor : Color.TRANSPARENT);
				return view;
			}
		});
		// The highlightOrderId test in the loop condition skips the scan when nothing is
		// highlighted; the first matching order is scrolled to.
		for (int i = 0; highlightOrderId > 0 && i < orderList.size(); i++) {
			if (orderList.get(i).getOrderId() == highlightOrderId) {
				listView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Returns null when the id is not in the current list.
	 */
	private OrderData findOrder(int orderId) {
		for (OrderData od : orderList) {
			if (od.getOrderId() == orderId) {
				return od;
			}
		}
		return null;
	}

	/**
	 * Comments of the order, or mark/unmark it as a favourite.
	 */
	private void showOrderActions(final OrderData orderData) {
		// The second choice's label follows the order's flag: "Y" offers removal, and any other
		// value offers marking.
		String favouriteAction = getString("Y".equalsIgnoreCase(orderData.getFavouriteOrder())
				? R.string.lblRemoveFavouriteOrder : R.string.lblMarkFavouriteOrder);
		new AlertDialog.Builder(this)
				.setTitle("OrderId: " + orderData.getDisplayOrderId())
				.setItems(new String[] { getString(R.string.lblComments), favouriteAction }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index in the items array: 0 opens the comments, and
						// 1 opens the favourite dialog, which reports back through
						// onDialogButtonClicked.
						if (which == 0) {
							Intent intent = new Intent(MyOrdersActivity.this, OrderCommentActivity.class);
							intent.putExtra("orderId", orderData.getOrderId());
							intent.putExtra("displayOrderId", orderData.getDisplayOrderId());
							startActivity(intent);
						} else {
							new MarkFavouriteOrderDialog(MyOrdersActivity.this, MyOrdersActivity.this, orderData).showDialog();
						}
					}
				})
				.show();
	}

	/**
	 * The receipt as text: restaurant, order id, expected time, items and total.
	 */
	private void shareOrder(int orderId) {
		OrderData od = findOrder(orderId);
		// An id not in the current list shares nothing.
		if (od == null) {
			return;
		}
		RestaurantData restaurant = new RestaurantService(getApplicationContext()).getRestaurantData(od.getRestaurantId());
		// Without the restaurant record, the name line is left out and the total carries no
		// currency.
		String currency = restaurant != null ? restaurant.getCurrencyType() : "";
		StringBuilder text = new StringBuilder();
		if (restaurant != null) {
			text.append(restaurant.getRestoName()).append("\n");
		}
		text.append("C".equalsIgnoreCase(od.getOrderType()) ? "Catering OrderId: " : "OrderId: ").append(od.getDisplayOrderId()).append("\n");
		// The expected delivery value is treated as epoch milliseconds.
		text.append(DateUtil.getDateFormatter(this, "dd-MMM EE hh:mm aa").format(new Date(od.getExpDelivery()))).append("\n");
		for (OrderDetailData item : new OrderDetailDBHandler(getApplicationContext()).getOrderDetailList(od.getAppOrderId(), 0, null)) {
			// One line per item, written as the quantity, " x ", then the name.
			text.append(AppUtil.formatQuantity(item.getMenuQuantity())).append(" x ").append(item.getItemName()).append("\n");
		}
		text.append(getString(R.string.lblTotalBill)).append(": ").append(AppUtil.formatWithCurrency(od.getTotalBill(), currency));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "OrderId: " + od.getDisplayOrderId());
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The chooser lets the person pick the app that receives the text.
		startActivity(Intent.createChooser(intent, getString(R.string.lblShareOrder)));
	}

	/**
	 * The share icon of a row: (0, 0, orderId).
	 */
	@Override
	public void onItemSelected(int first, int second, int orderId) {
		shareOrder(orderId);
	}

	/**
	 * A favourite was marked or unmarked (MarkFavouriteOrderDialog): the list is redrawn.
	 */
	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClicked) {
		renderOrders();
	}

	/**
	 * These RestoCustomListener callbacks have empty bodies, so this screen ignores them.
	 */
	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	}

	@Override
	public void onDateTimeSelected(long selectedTime) {
	}

	@Override
	public void onPaymentCompleted(boolean isSuccess, String message) {
	}

	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) {
	}

	/**
	 * Fetches the person's orders from the server into the local store, then redraws the list.
	 */
	class SyncOrdersTask extends RestoCommonTask {

		String errorMsg;

		SyncOrdersTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The return value is not used; the fetched orders are read back from the local
				// store by renderOrders.
				new OrderService(appContext).getPlacedOrders_sync();
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The activity may have closed while the fetch ran; its views are then left alone.
			if (isFinishing()) {
				return;
			}
			// A failed fetch shows its message but still redraws, so the stored orders stay
			// listed.
			if (!AndroidAppUtil.isBlank(errorMsg)) {
				Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
			}
			renderOrders();
		}
	}
}
