package com.elvania.and.resto.service;

import android.content.Context;
import android.os.Bundle;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;

import java.util.Map;

/**
 * Restaurant vouchers bought with a card token from the payment gateway; the server charges the
 * token and issues the voucher.
 */
public class VoucherService extends CommonService {

	public VoucherService(Context context) {
		super(context);
	}

	/**
	 * Buys a voucher of args "totalAmt" at the selected restaurant for the buyer in args
	 * ("buyerName", "buyerEmail", "buyerMobile"). The answer holds "paymentStatus" ("D" = paid),
	 * "voucherCode" and "amount".
	 */
	public Bundle processPayment4BuyVoucher(OrderData orderData, String token, Bundle args) throws ApplicationException {
		Map<String, String> postData = createRequestObject(RestoAppCache.getAppConfig(context));
		int restoId = RestoAppCache.getAppState(context).getSelectedRestoId();
		if (restoId > 0) {
			postData.put("restaurantId", String.valueOf(restoId));
		}
		postData.put("token", nz(token));
		postData.put("receiptEmail", orderData != null ? nz(orderData.getReceiptEmail()) : "");
		postData.put("totalAmt", String.valueOf(args.getFloat("totalAmt", 0)));
		postData.put("buyerName", nz(args.getString("buyerName")));
		postData.put("buyerEmail", nz(args.getString("buyerEmail")));
		postData.put("buyerMobile", nz(args.getString("buyerMobile")));
		RowVO row = processServerRequestInSyncMode(postData, "voucher", "buy").getTable().getRow(0);

		Bundle response = new Bundle();
		response.putString("paymentStatus", row.getColVal("paymentStatus"));
		response.putString("voucherCode", row.getColVal("voucherCode"));
		response.putFloat("amount", AppUtil.parseFloat(row.getColVal("amount")));
		return response;
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}
}
