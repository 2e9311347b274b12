package com.elvania.and.resto.payment;

import android.app.Activity;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.and.ui.RestoCustomListener;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.RestaurantData;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Turns typed card details into a single-use token of the payment gateway. The server charges the
 * token later, with the order or the purchase.
 */
public class PaymentProcessorUtil {

	private static final String PROCESSOR_Stripe = "STRIPE";

	/**
	 * Checks the card and asks the gateway for a token. The answer arrives later on the main thread
	 * at listener.onPaymentTokenCreated(token, null), or (null, error) when the gateway refuses the
	 * card. Adhoc payments (no order, or a voucher/gift card purchase) use the app's adhoc key; orders
	 * use the restaurant's key. The gateway stand-in's Card keeps no holder name or address, so those
	 * are not sent.
	 */
	public static void initiateTransaction(RestaurantData restaurantData, OrderData orderData, final Activity activity,
			final RestoCustomListener listener, String nameOnCard, String cardNumber, int expMonth, int expYear, String cvc,
			String addressLine1, String addressZip) throws PaymentException {

		boolean adhocPayment = orderData == null || orderData.isAdhocPayment();
		String processor = restaurantData != null ? restaurantData.getPaymentProcessor() : null;
		String publishableKey;
		if (adhocPayment) {
			if (AndroidAppUtil.isBlank(processor)) {
				processor = RestoAppCache.getAppConfig(activity).getAdhocPaymentProcessor();
			}
			publishableKey = RestoAppCache.getAppConfig(activity).getAdhocPaymentPublishableKey();
		} else {
			publishableKey = restaurantData != null ? restaurantData.getPublishableKey() : null;
		}

		if (!AndroidAppUtil.isBlank(processor) && !PROCESSOR_Stripe.equalsIgnoreCase(processor.trim())) {
			throw new PaymentException("Card payment through " + processor + " is not supported. Please choose another payment option.");
		}
		if (AndroidAppUtil.isBlank(publishableKey)) {
			throw new PaymentException("Card payment is not set up yet. Please choose another payment option.");
		}

		Card card = new Card(cardNumber, expMonth, expYear, cvc);
		if (!card.validateNumber()) {
			throw new PaymentException("The card number is not valid.");
		}
		if (!card.validateExpiryDate()) {
			throw new PaymentException("The card's expiry date is not valid.");
		}
		if (!card.validateCVC()) {
			throw new PaymentException("The card's security code (CVC) is not valid.");
		}

		new Stripe(publishableKey).createToken(card, new TokenCallback() {
			@Override
			public void onSuccess(Token token) {
				if (activity != null && activity.isFinishing()) {
					return;
				}
				listener.onPaymentTokenCreated(token.getId(), null);
			}

			@Override
			public void onError(Exception error) {
				if (activity != null && activity.isFinishing()) {
					return;
				}
				String message = error.getMessage();
				listener.onPaymentTokenCreated(null, AndroidAppUtil.isBlank(message) ? "Your card could not be processed. Please try again." : message);
			}
		});
	}
}
