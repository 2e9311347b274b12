/*
 * Confirms a placed order: shows the order number, any loyalty points earned and any limit
 * messages taken from the extras, and sends the user to the menu home from its button or from
 * Back.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;

/**
 * Shown once an order is placed. Extras: "orderId" (the server's order id), "loyaltyPointEarned",
 * "maxOrderPerTimeSlotLimitMsg" and "maxQtyPerDayLimitMsg" (blank when no limit was hit).
 */
public class OrderPlacedActivity extends CommonActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_placed);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblOrderPlaced));

		// The displayed number is the stored order's display id when orderId is above 0 and that
		// id is above 0, else the server orderId; for example orderId 5120 with display id 37
		// shows 37, with no stored order it shows 5120, and orderId 0 hides the line.
		int orderId = getIntent().getIntExtra("orderId", 0);
		// The number the restaurant knows the order by, when the placed order is kept here.
		OrderData orderData = orderId > 0 ? new OrderService(this).getOrderData(0, null, orderId, false, 0) : null;
		int orderNo = orderData != null && orderData.getDisplayOrderId() > 0 ? orderData.getDisplayOrderId() : orderId;
		TextView txtViewOrderNo = (TextView) findViewById(R.id.txtViewOrderNo);
		txtViewOrderNo.setText(getString(R.string.lblOrderNo, String.valueOf(orderNo)));
		txtViewOrderNo.setVisibility(orderNo > 0 ? View.VISIBLE : View.GONE);

		int loyaltyPointEarned = getIntent().getIntExtra("loyaltyPointEarned", 0);
		// Only a positive point count fills and shows this line; otherwise its visibility stays as
		// the layout sets it.
		if (loyaltyPointEarned > 0) {
			TextView txtViewLoyaltyPoints = (TextView) findViewById(R.id.txtViewLoyaltyPoints);
			txtViewLoyaltyPoints.setText(getString(R.string.msgLoyaltyPointsEarned, loyaltyPointEarned));
			txtViewLoyaltyPoints.setVisibility(View.VISIBLE);
		}

		// Missing or blank messages are skipped and a newline goes only between two present ones,
		// so when only the daily limit message is set it is shown alone.
		StringBuilder limitMsg = new StringBuilder();
		for (String msg : new String[] { getIntent().getStringExtra("maxOrderPerTimeSlotLimitMsg"), getIntent().getStringExtra("maxQtyPerDayLimitMsg") }) {
			if (!AndroidAppUtil.isBlank(msg)) {
				limitMsg.append(limitMsg.length() > 0 ? "\n" : "").append(msg);
			}
		}
		if (limitMsg.length() > 0) {
			TextView txtViewLimitMsg = (TextView) findViewById(R.id.txtViewLimitMsg);
			txtViewLimitMsg.setText(limitMsg);
			txtViewLimitMsg.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.btnBackToMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMenu();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The checkout screens are gone; Back also leads to the menu.
	 */
	@Override
	public void onBackPressed() {
		backToMenu();
	}

	/**
	 * The button and Back both end here; finish() takes this screen off the back stack, so Back
	 * from the menu home does not return to it.
	 */
	private void backToMenu() {
		new OrderService(this).navigate2MenuHomeActivity();
		finish();
	}
}
