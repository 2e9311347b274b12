/*
 * Shows one order's cart and leads it to checkout. loadOrder rereads the order and its items on
 * create, on resume, after the address screen returns and after each change, then rebuilds the
 * list, the order type line and the totals rows. Checkout can need two things first: an order
 * type, from the order type dialog, and, for home delivery that is not corporate, an address, from
 * the address screen opened for a result. isCheckoutPending remembers the request, so
 * onDeliveryTypeChaged and onActivityResult call checkout again once the missing piece arrives.
 * currentDialogAction tells onDialogButtonClicked which dialog answered, since the
 * remove-last-item dialog and the order type dialog share that call-back.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.OrderDetailData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * The cart of the order in progress (extra "appOrderId", else the one in AppState): its items
 * (edit, remove), order type, totals and checkout. "DeliveryTypeChanged" (from the summary) means
 * the order type or the delivery address is to be changed before checking out again.
 */
public class ReviewOrderActivity extends CommonActionBarActivity implements RestoCustomListener, DeliveryTypeListener {

	/**
	 * Values of currentDialogAction for the two dialogs this screen opens; the handlers reset it
	 * to 0 once the answer is handled.
	 */
	private static final int DIALOG_ACTION_RemoveLastItem = 1;
	private static final int DIALOG_ACTION_OrderType = 2;
	/**
	 * Request code of the address screen, matched in onActivityResult.
	 */
	private static final int REQUEST_DelAddress = 157;

	/**
	 * Id of the order shown; 0 or less means no order, and loadOrder then shows the empty cart.
	 */
	int appOrderId;
	/**
	 * Replaced on every loadOrder; null when appOrderId is 0 or less.
	 */
	OrderData orderData;
	ReviewOrderListBaseAdapter adapter;
	/**
	 * Row waiting for the answer to the remove-last-item dialog; -1 when no row is waiting.
	 */
	int removePosition = -1;
	/**
	 * Checkout was asked for but needed the order type or the delivery address first.
	 */
	boolean isCheckoutPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblReviewOrder));

		// An id from the caller is used first; a missing or non-positive extra falls back to the
		// order in progress.
		appOrderId = getIntent().getIntExtra("appOrderId", 0);
		if (appOrderId <= 0) {
			appOrderId = RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess();
		}

		findViewById(R.id.btnChangeOrderType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderTypeDialog();
			}
		});
		findViewById(R.id.btnCheckout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkout();
			}
		});
		findViewById(R.id.btnApplyCoupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true lets the dialog apply a coupon; an applied coupon comes back to
				// onItemSelected as ACTION_OrderUpdated, which reloads the cart.
				new ShowCouponDialogTask(ReviewOrderActivity.this, ReviewOrderActivity.this, true).execute();
			}
		});
		findViewById(R.id.btnBrowseMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderService(ReviewOrderActivity.this).navigate2MenuHomeActivity();
				finish();
			}
		});

		// Loaded here, before the DeliveryTypeChanged check, because that check and
		// applyDeliveryType both read orderData.
		loadOrder();
		// From the summary: the type chosen there goes on the order; a home delivery picks its
		// address (again), then checkout goes on.
		if (orderData != null && getIntent().getIntExtra("DeliveryTypeChanged", 0) == OrderSummaryFragment.DELIVERY_CODE_ADDRESS) {
			applyDeliveryType();
			// Corporate delivery needs no address, so only plain home delivery opens the address
			// list; with isCheckoutPending set, onActivityResult goes on to checkout once an
			// address is picked.
			if ("H".equals(orderData.getDeliveryType()) && !"Y".equalsIgnoreCase(RestoAppCache.getAppState(this).getCorporateDeliveryFlag())) {
				isCheckoutPending = true;
				openDeliveryAddress();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after the user comes back from other screens, so changes made there show;
		// onResume also follows onCreate, so the first start loads twice.
		loadOrder();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the cart action while the cart itself is open.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reads the order with fresh totals and shows it; no order or no items shows the empty cart.
	 */
	void loadOrder() {
		OrderService orderService = new OrderService(this);
		orderData = appOrderId > 0 ? orderService.getOrderData(appOrderId, null, -1, false, 0) : null;
		// Items are read only when an order exists; otherwise an empty list selects the empty-cart
		// layout.
		ArrayList<OrderDetailData> items = orderData != null ? new OrderDetailService(this).getOrderDetailList(appOrderId) : new ArrayList<OrderDetailData>();
		boolean isEmpty = items.isEmpty();
		findViewById(R.id.layoutReviewOrder).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		findViewById(R.id.layoutEmptyCart).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		if (isEmpty) {
			// The early return leaves the adapter and totals of the previous load as they were,
			// hidden behind the empty-cart view.
			return;
		}
		orderService.calculateOrderTotals(orderData);
		// A coupon chosen for the next order (coupons, offers) goes on it here.
		String couponMsg = new CouponService(this).applyInProgressCoupon(orderData);
		if (couponMsg != null) {
			// null shows nothing; an empty string shows the standard success text; any other text
			// is shown as it is.
			Toast.makeText(this, couponMsg.isEmpty() ? getString(R.string.msgCouponApplySuccess) : couponMsg, Toast.LENGTH_LONG).show();
		}

		// Passes whether the order's orderId is 0 or less and whether a loyalty amount is applied
		// on it.
		adapter = new ReviewOrderListBaseAdapter(items, this, this, orderData.getOrderId() <= 0, orderData.getLoyaltiAmtApplied() > 0);
		((ListView) findViewById(R.id.listViewReviewOrder)).setAdapter(adapter);
		((TextView) findViewById(R.id.txtViewOrderType)).setText(getString(R.string.lblOrderType) + ": " + getOrderTypeText());
		showTotals();
	}

	/**
	 * Maps the delivery type code to its label: "D" dining, with the guest count when it is above
	 * 0; "T" takeaway; "H" corporate or home delivery depending on the corporate flag; any other
	 * value, null included, shows the prompt to select a type.
	 */
	private String getOrderTypeText() {
		String deliveryType = orderData.getDeliveryType();
		if ("D".equals(deliveryType)) {
			return orderData.getNumberOfGuest() > 0 ? getString(R.string.lblGuests, getString(R.string.DeliveryType_Dining), orderData.getNumberOfGuest())
					: getString(R.string.DeliveryType_Dining);
		} else if ("T".equals(deliveryType)) {
			return getString(R.string.DeliveryType_Takeaway);
		} else if ("H".equals(deliveryType)) {
			return getString("Y".equalsIgnoreCase(RestoAppCache.getAppState(this).getCorporateDeliveryFlag()) ? R.string.DeliveryType_Carporate : R.string.DeliveryType_HomeDelivery);
		}
		return getString(R.string.lblSelectOrderType);
	}

	/**
	 * Rebuilds the rows on each load; removeAllViews keeps rows from an earlier load from piling
	 * up. Order total, tax and total bill appear even at 0, while the optional rows appear only
	 * when above 0. The tip row appears only when the tip is not paid in cash. The three discounts
	 * share one negative row, e.g. discount 2, loyalty 1.5 and ad-hoc 0 give one row of -3.5.
	 */
	private void showTotals() {
		LinearLayout layoutTotals = (LinearLayout) findViewById(R.id.layoutTotals);
		layoutTotals.removeAllViews();
		addTotalRow(layoutTotals, getString(R.string.lblOrderTotal), orderData.getTotalAmount(), false);
		float discount = orderData.getDiscountAmt() + orderData.getLoyaltiAmtApplied() + orderData.getAdhocDiscount();
		if (discount > 0) {
			addTotalRow(layoutTotals, getString(R.string.lblDiscount), -discount, false);
		}
		addTotalRow(layoutTotals, getString(R.string.lblTaxAmount), orderData.getTaxAmount(), false);
		if (orderData.getDeliveryCharges() > 0) {
			addTotalRow(layoutTotals, getString(R.string.lblDeliveryCharges), orderData.getDeliveryCharges(), false);
		}
		if (orderData.getTipAmount() > 0 && !"Y".equals(orderData.getTipInCash())) {
			addTotalRow(layoutTotals, getString(R.string.lblTip), orderData.getTipAmount(), false);
		}
		if (orderData.getCardConvCharges() > 0) {
			addTotalRow(layoutTotals, getString(R.string.lblConvenienceFee), orderData.getCardConvCharges(), false);
		}
		if (orderData.getCreditApplied() > 0) {
			addTotalRow(layoutTotals, getString(R.string.lblUseCredit), -orderData.getCreditApplied(), false);
		}
		addTotalRow(layoutTotals, getString(R.string.lblTotalBill), orderData.getTotalBill(), true);
	}

	/**
	 * The label takes the spare width (weight 1), so the amount sits at the right end. The sign
	 * goes before the currency: -3.5 with currency "$" reads "-$" followed by 3.5 formatted by
	 * AppUtil.
	 */
	private void addTotalRow(LinearLayout layoutTotals, String label, float amount, boolean bold) {
		String currency = RestoAppCache.getAppState(this).getCurrency();
		LinearLayout row = new LinearLayout(this);
		TextView txtLabel = new TextView(this);
		txtLabel.setText(label);
		row.addView(txtLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView txtAmount = new TextView(this);
		txtAmount.setText((amount < 0 ? "-" : "") + currency + AppUtil.formatNumber(Math.abs(amount)));
		row.addView(txtAmount);
		if (bold) {
			txtLabel.setTypeface(null, android.graphics.Typeface.BOLD);
			txtAmount.setTypeface(null, android.graphics.Typeface.BOLD);
		}
		layoutTotals.addView(row);
	}

	void showOrderTypeDialog() {
		// Set before the dialog opens, so a positive answer in onDialogButtonClicked is read as
		// coming from the order type dialog.
		currentDialogAction = DIALOG_ACTION_OrderType;
		new OrderTypeDeliveryDialog(this).showDialog(this);
	}

	/**
	 * Home delivery (not corporate) needs a delivery address on the order.
	 */
	private boolean isAddressRequired() {
		// An address id of 0 or less counts as no address.
		return "H".equals(orderData.getDeliveryType()) && !"Y".equalsIgnoreCase(RestoAppCache.getAppState(this).getCorporateDeliveryFlag())
				&& orderData.getDeliveryAddressId() <= 0;
	}

	/**
	 * The delivery address list in the order flow; the address picked there is put on the order.
	 */
	private void openDeliveryAddress() {
		Intent intent = new Intent(this, OrderDeliveryAddressActivity.class);
		intent.putExtra("isOrderProcessFlow", true);
		intent.putExtra("deliveryAddressId", orderData.getDeliveryAddressId());
		intent.putExtra("delCharges", orderData.getDeliveryCharges());
		// The result comes back to onActivityResult under REQUEST_DelAddress.
		startActivityForResult(intent, REQUEST_DelAddress);
	}

	/**
	 * Checks the prerequisites in order: the type first, because whether an address is needed
	 * depends on it, then the address. Each missing one sets isCheckoutPending and opens its
	 * picker, whose call-back runs checkout again. With both present the flag clears and
	 * FinalizeOrderActivity opens. Reads orderData, so it expects a loaded order.
	 */
	void checkout() {
		if (AndroidAppUtil.isBlank(orderData.getDeliveryType())) {
			isCheckoutPending = true;
			showOrderTypeDialog();
		} else if (isAddressRequired()) {
			isCheckoutPending = true;
			openDeliveryAddress();
		} else {
			isCheckoutPending = false;
			startActivity(new Intent(this, FinalizeOrderActivity.class));
		}
	}

	/**
	 * Puts the order type chosen (AppState) on the order; a home delivery keeps its address.
	 */
	private void applyDeliveryType() {
		String deliveryOption = RestoAppCache.getAppState(this).getSelectedDeliveryOption();
		// Only home delivery keeps the order's address id; any other type passes 0 in its place.
		int deliveryAddressId = "H".equals(deliveryOption) ? orderData.getDeliveryAddressId() : 0;
		new OrderService(this).updateDeliveryInfo(appOrderId, deliveryAddressId);
		// Reloads, so that orderData carries the new type before callers test isAddressRequired or
		// run checkout.
		loadOrder();
	}

	@Override
	public void onDeliveryTypeChaged(String deliveryOption) {
		// The order type dialog has finished, so its action is cleared.
		currentDialogAction = 0;
		if (orderData == null) {
			return;
		}
		applyDeliveryType();
		// A pending checkout resumes, and may still open the address list. Without one, a switch
		// to home delivery that has no address opens the list anyway, but checkout is not started.
		if (isCheckoutPending) {
			checkout();
		} else if (isAddressRequired()) {
			openDeliveryAddress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DelAddress) {
			// Reloaded first, so an address picked on that screen is on orderData before the
			// checks below.
			loadOrder();
			// "Place as Carry Out" on the address screen changed the order type chosen.
			if (orderData != null && "H".equals(orderData.getDeliveryType()) && "T".equals(RestoAppCache.getAppState(this).getSelectedDeliveryOption())) {
				applyDeliveryType();
			}
			// Checkout is retried only after an OK result with a checkout pending; a cancel or any
			// other result drops the pending checkout.
			if (resultCode == Activity.RESULT_OK && isCheckoutPending && orderData != null) {
				checkout();
			} else {
				isCheckoutPending = false;
			}
		}
	}

	/**
	 * From the list: ACTION_ItemDelete (the adapter has confirmed it when the order has more
	 * items) or ACTION_ItemEdit, with the row's position. From CouponDialog: ACTION_OrderUpdated,
	 * a coupon applied.
	 */
	@Override
	public void onItemSelected(int position, int action, int value) {
		if (action == ACTION_OrderUpdated) {
			loadOrder();
		} else if (action == ACTION_ItemDelete) {
			// With more than one row the item is removed at once. The final row needs a yes in the
			// remove-last-item dialog first, and its position waits in removePosition until the
			// answer comes.
			if (adapter.getCount() > 1) {
				removeItem(position);
			} else {
				removePosition = position;
				currentDialogAction = DIALOG_ACTION_RemoveLastItem;
				new CommonAlertDialog(this).showDialog(this, getString(R.string.msgRemoveLastItem), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
			}
		} else if (action == ACTION_ItemEdit) {
			// position indexes the adapter's current list, so it has to come from the adapter
			// built by the latest loadOrder.
			OrderDetailData orderDetail = adapter.getOrderDetailList().get(position);
			MenuItemData menuItem = new MenuItemService(this).getMenuItemData_app(orderDetail.getMenuId(), null);
			// An item that is no longer on the menu cannot be edited; the toast says so and the
			// row stays as it is.
			if (menuItem == null) {
				Toast.makeText(this, getString(R.string.msgItemNotOnMenu), Toast.LENGTH_LONG).show();
				return;
			}
			// The Runnable passed in reloads the cart whenever the dialog runs it.
			MenuListFragment.showMenuItemDialog(this, menuItem, orderDetail, new Runnable() {
				@Override
				public void run() {
					loadOrder();
				}
			});
		}
	}

	/**
	 * Removes the item; the last one takes the order with it (and its chosen time).
	 */
	private void removeItem(int position) {
		OrderDetailData orderDetail = adapter.getOrderDetailList().get(position);
		new OrderDetailService(this).deleteOrderDetailData(orderDetail.getAppOrderDetailId(), appOrderId, true);
		// When no order is in progress after the delete, which is the case after the last item,
		// the saved order info is reset with zeros and "N".
		if (RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess() <= 0) {
			new OrderService(this).saveOrderInfo(0, 0, "N", true);
		}
		loadOrder();
	}

	@Override
	public void onDialogButtonClicked(boolean isPositive) {
		if (currentDialogAction == DIALOG_ACTION_RemoveLastItem) {
			currentDialogAction = 0;
			// removePosition is -1 when no row is waiting; it is cleared after either answer.
			if (isPositive && removePosition >= 0) {
				removeItem(removePosition);
			}
			removePosition = -1;
		} else if (currentDialogAction == DIALOG_ACTION_OrderType && isPositive) {
			// The order type dialog asks here whether to go to the delivery partner's site.
			String thirdPartyDelURL = RestoAppCache.getAppState(this).getThirdPartyDelURL();
			// A blank URL opens nothing.
			if (!AndroidAppUtil.isBlank(thirdPartyDelURL)) {
				navigateToNativeBrowser(thirdPartyDelURL);
			}
		}
	}

	/**
	 * The other RestoCustomListener call-backs have nothing to do on this screen.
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
}
