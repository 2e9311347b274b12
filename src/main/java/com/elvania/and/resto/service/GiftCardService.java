package com.elvania.and.resto.service;

import android.content.Context;
import android.os.Bundle;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.GiftCardRechargeOptionData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gift cards bought and recharged with a card token from the payment gateway; the server charges
 * the token and keeps the cards and their balances.
 */
public class GiftCardService extends CommonService {

	public GiftCardService(Context context) {
		super(context);
	}

	/**
	 * Buys one gift card of args "gcAmount" for each address in args "toEmailIds" (the buyer's
	 * "buyerEmail" when none); args "totalAmt" is the amount the buyer was shown. The answer holds
	 * "paymentStatus" ("D" = paid), "gcCode" (the new codes, comma separated) and "amountCharged".
	 */
	public Bundle processPayment4BuyGiftCard(OrderData orderData, String token, Bundle args) throws ApplicationException {
		Map<String, String> postData = createRequest(orderData, token);
		postData.put("gcAmount", String.valueOf(args.getFloat("gcAmount", 0)));
		postData.put("totalAmt", String.valueOf(args.getFloat("totalAmt", 0)));
		postData.put("buyerEmail", nz(args.getString("buyerEmail")));
		postData.put("toEmailIds", nz(args.getString("toEmailIds")));
		RowVO row = processServerRequestInSyncMode(postData, "giftcard", "buy").getTable().getRow(0);

		Bundle response = new Bundle();
		response.putString("paymentStatus", row.getColVal("paymentStatus"));
		response.putString("gcCode", row.getColVal("gcCode"));
		response.putFloat("amountCharged", AppUtil.parseFloat(row.getColVal("amountCharged")));
		return response;
	}

	/**
	 * Loads a gift card: with a recharge offer (selectedDeal), the server's offer decides the price
	 * and the value loaded; otherwise rechargeAmount is paid and loaded. Answers "Y~balance".
	 */
	public String processPayment4GiftcardRecharge(OrderData orderData, String token, String gcCode, float rechargeAmount,
			GiftCardRechargeOptionData selectedDeal) throws ApplicationException {
		Map<String, String> postData = createRequest(orderData, token);
		postData.put("gcCode", nz(gcCode).trim());
		postData.put("rechargeAmount", String.valueOf(rechargeAmount));
		postData.put("optionId", String.valueOf(selectedDeal != null ? selectedDeal.getOptionId() : 0));
		ResponseVO vo = processServerRequestInSyncMode(postData, "giftcard", "recharge");
		RowVO row = vo.getTable().getRow(0);
		return row.getColVal("result") + "~" + row.getColVal("balance");
	}

	/**
	 * The recharge offers: pay getRechargeAmount, the card is loaded with getSaleAmount.
	 */
	public ArrayList<GiftCardRechargeOptionData> getRechargeOptions_sync() throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		ResponseVO vo = processServerRequestInSyncMode(postData, "giftcard", "rechargeOptions");
		return vo.getTable().toVOList(GiftCardRechargeOptionData.class);
	}

	private Map<String, String> createRequest(OrderData orderData, String token) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		if (restoId > 0) {
			postData.put("restaurantId", String.valueOf(restoId));
		}
		postData.put("token", nz(token));
		postData.put("receiptEmail", orderData != null ? nz(orderData.getReceiptEmail()) : "");
		return postData;
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}
}
