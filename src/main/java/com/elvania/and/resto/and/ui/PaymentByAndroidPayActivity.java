package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

/**
 * Pays with Android Pay for the payment screen (started for result, request 1014). Extras:
 * "paymentType" (1 voucher, 2 gift card, 3 order, 4 recharge) and the amount ("buyVoucherAmount",
 * "buyGiftCardAmount" or "rechargeAmount"). Asks Wallet whether the device is ready to pay: not
 * ready finishes with RESULT_CANCELED and a message; ready answers RESULT_OK with the "token" extra,
 * "-1" in the test environment.
 */
public class PaymentByAndroidPayActivity extends CommonActionBarActivity {

	GoogleApiClient googleApiClient;
	boolean isTestEnvironment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_by_android_pay);
		setUpToolbar();
		setCustomTitle4ActionBar(getString(R.string.lblAndroidPay));

		Intent intent = getIntent();
		int paymentType = intent.getIntExtra("paymentType", PAYMENT4ORDER);
		float amount = paymentType == PAYMENT4VOUCHER ? intent.getFloatExtra("buyVoucherAmount", 0)
				: paymentType == PAYMENT4GIFTCARD ? intent.getFloatExtra("buyGiftCardAmount", 0)
				: paymentType == PAYMENT4RECHARGEGIFTCARD ? intent.getFloatExtra("rechargeAmount", 0) : 0;
		if (amount > 0) {
			((TextView) findViewById(R.id.txtViewAndroidPayAmount)).setText(
					AppUtil.formatWithCurrency(amount, RestoAppCache.getAppState(getApplicationContext()).getCurrency()));
		}

		isTestEnvironment = !"PM".equals(RestoAppCache.getAppState(getApplicationContext()).getAndroidPayMode());
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(@Nullable Bundle bundle) {
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
						finishNotReady();
					}
				})
				.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
						.setEnvironment(isTestEnvironment ? WalletConstants.ENVIRONMENT_TEST : WalletConstants.ENVIRONMENT_PRODUCTION)
						.setTheme(WalletConstants.THEME_LIGHT)
						.build())
				.build();
		googleApiClient.connect();

		Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback(new ResultCallback<BooleanResult>() {
			@Override
			public void onResult(@NonNull BooleanResult booleanResult) {
				googleApiClient.disconnect();
				if (isFinishing()) {
					return;
				}
				if (booleanResult.getStatus().isSuccess() && booleanResult.getValue() && isTestEnvironment) {
					// The test environment gives no real payment token.
					Intent result = new Intent();
					result.putExtra("token", "-1");
					setResult(RESULT_OK, result);
					finish();
				} else {
					finishNotReady();
				}
			}
		});
	}

	/**
	 * No Android Pay payment can be made here: the payment screen stays for another option.
	 */
	private void finishNotReady() {
		if (isFinishing()) {
			return;
		}
		googleApiClient.disconnect();
		Toast.makeText(getApplicationContext(), R.string.msgAndroidPayNotReady, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
