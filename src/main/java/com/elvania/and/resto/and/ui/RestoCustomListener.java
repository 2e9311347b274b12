package com.elvania.and.resto.and.ui;

import com.elvania.and.resto.vo.DelAddressData;

/**
 * Call-backs that dialogs, adapters, tasks and the payment gateway send to the screen that opened them.
 */
public interface RestoCustomListener {

	void onItemSelected(int first, int second, int third);

	void onDialogButtonClicked(boolean isPositiveBtnClicked);

	void onDeliveryOptionSelected(DelAddressData delAddressData);

	void onDateTimeSelected(long selectedTime);

	void onPaymentCompleted(boolean isSuccess, String message);

	/**
	 * The card token from the payment gateway, or a null token and the error the user sees.
	 */
	void onPaymentTokenCreated(String token, String errorMsg);
}
