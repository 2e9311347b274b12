package com.elvania.and.resto.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.and.ui.MasterAppCreditsActivity;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;

import java.util.ArrayList;
import java.util.Map;

/**
 * Store credit (or a gift card balance) used on the order in progress.
 */
public class CreditService extends CommonService {

	public CreditService(Context context) {
		super(context);
	}

	/**
	 * Applies up to credit to the order: never more than the bill nor than the credit available
	 * (OrderService.saveAvailableCredits); 0 removes it. The totals are recalculated and saved.
	 */
	public void applyCredits(OrderData od, float credit) {
		OrderService orderService = new OrderService(context);
		od.setCreditApplied(0);
		orderService.calculateOrderTotals(od);
		float available = RestoAppCache.getAppState(context).getAvailableCredits();
		od.setCreditApplied(OrderService.round(Math.max(0, Math.min(credit, Math.min(available, od.getTotalBill())))));
		orderService.calculateOrderTotals(od);
	}

	/**
	 * The credit the order in progress may use: {creditRef, amount}. A blank gcCode asks for the
	 * logged-in person's store credit ("CREDIT"), otherwise for that gift card's balance (the card's
	 * code); attachGiftCard keeps the card on the person's account. creditRef goes to
	 * OrderService.saveSelectedCredits, so the placed order debits that source.
	 */
	public String[] getCredit4Apply_sync(String gcCode, boolean attachGiftCard) throws ApplicationException {
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		request.put("gcCode", gcCode == null ? "" : gcCode.trim());
		request.put("attachGiftCard", attachGiftCard ? "Y" : "N");
		ResponseVO response = processServerRequestInSyncMode(request, "credit", "available");
		RowVO row = response.getTable().getRow(0);
		return new String[] { row.getColVal("creditRef"), row.getColVal("amount") };
	}

	/**
	 * The logged-in person's credits from the server, each {creditRef, amount}: the store credit
	 * ("CREDIT") first, then the gift cards on the account (their codes).
	 */
	public ArrayList<String[]> getCreditList_sync() throws ApplicationException {
		Map<String, String> request = createRequestObject(RestoAppCache.getAppConfig(context));
		ResponseVO response = processServerRequestInSyncMode(request, "credit", "creditList");
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (RowVO row : response.getTable().getRows()) {
			list.add(new String[] { row.getColVal("creditRef"), row.getColVal("amount") });
		}
		return list;
	}

	/**
	 * The master app's store credit screen.
	 */
	public void navigate2Credits4MasterApp(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(context, MasterAppCreditsActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
