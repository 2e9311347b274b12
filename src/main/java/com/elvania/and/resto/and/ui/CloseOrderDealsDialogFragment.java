/*
 * onCreate builds dealList once from the closing deals, keeping those whose menu id has no line in
 * the current order. An empty list turns off the dialog window, and onCreateView and onStart then
 * end the fragment without a callback. onClick turns the ticked list positions back into dealList
 * entries and adds them to the order. It then reports to the host activity, which must implement
 * CloseOrderDealDialogClosed.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.OrderDetailDBHandler;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Offers the restaurant's closing deals that the order in progress doesn't hold yet, before the
 * summary. The ticked deals are added to the order (one of each) and the host activity is told
 * (CloseOrderDealDialogClosed) whether the order changed and must be checked again. With no deal
 * to offer the dialog closes at once without telling anyone.
 */
public class CloseOrderDealsDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface CloseOrderDealDialogClosed {
		void onCloseOrderDealDialogClosed(boolean isValidateRequired);
	}

	ArrayList<CouponData> dealList;
	ListView listViewDeals;

	public CloseOrderDealsDialogFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int appOrderId = RestoAppCache.getAppState(getActivity()).getCurrentAppOrderIdInProgess();
		OrderDetailDBHandler orderDetailDBHandler = new OrderDetailDBHandler(getActivity());
		dealList = new ArrayList<CouponData>();
		for (CouponData deal : new MenuItemService(getActivity()).getCouponListClosingDeals()) {
			// A deal is offered only when no order line has its menu id, so a deal already in the
			// order is not offered twice.
			if (orderDetailDBHandler.getOrderDetailList(appOrderId, deal.getMenuId(), null).isEmpty()) {
				dealList.add(deal);
			}
		}
		// With nothing to offer no dialog window is created at all.
		setShowsDialog(!dealList.isEmpty());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Nothing to offer, so the fragment has no view.
		if (dealList.isEmpty()) {
			return null;
		}
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View rootView = inflater.inflate(R.layout.dialog_close_order_deals, container, false);
		rootView.findViewById(R.id.txtViewHeaderTitle).setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR"));
		ArrayList<String> descriptions = new ArrayList<String>();
		for (CouponData deal : dealList) {
			descriptions.add(deal.getDealDescription());
		}
		listViewDeals = (ListView) rootView.findViewById(R.id.listViewDeals);
		// Descriptions were added in dealList order, so list position i is dealList index i;
		// onClick relies on this.
		listViewDeals.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, descriptions));
		rootView.findViewById(R.id.btnAddDeals).setOnClickListener(this);
		rootView.findViewById(R.id.btnSkipDeals).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (dealList.isEmpty()) {
			// dismissAllowingStateLoss avoids the exception dismiss() raises once the host's state
			// has been saved.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays false for Skip and for Add with nothing ticked, so the host is told no check is
		// needed.
		boolean added = false;
		if (v.getId() == R.id.btnAddDeals) {
			MenuItemService menuItemService = new MenuItemService(getActivity());
			OrderDetailService orderDetailService = new OrderDetailService(getActivity());
			SparseBooleanArray checked = listViewDeals.getCheckedItemPositions();
			for (int i = 0; i < dealList.size(); i++) {
				// Unticked rows give null, as does a deal whose menu item isn't found; for three
				// deals with rows 0 and 2 ticked, at most two items are added.
				MenuItemData item = checked.get(i) ? menuItemService.getMenuItemData_app(dealList.get(i).getMenuId(), null) : null;
				if (item != null) {
					// One of each deal, at the item's first price label and price.
					orderDetailService.addItemToOrder(item, 1, item.getPriceLbl1Name(), item.getPrice1(), "", null);
					added = true;
				}
			}
		}
		CloseOrderDealDialogClosed callback = (CloseOrderDealDialogClosed) getActivity();
		dismiss();
		// isValidateRequired is true only if at least one deal was added to the order.
		callback.onCloseOrderDealDialogClosed(added);
	}
}
