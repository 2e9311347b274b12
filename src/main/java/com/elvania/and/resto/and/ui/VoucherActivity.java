package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Buys a voucher: the amount here, then PaymentFragmentNew (paymentType PAYMENT4VOUCHER) with the
 * buyer's details (VoucherBuyerDetailFragment, filled in from the logged-in person) above the
 * payment; shows the voucher code. Extra "isFromRestaurantSelection"
 * (CommonActivity4MasterApp.navigatetoVoucherActivity).
 */
public class VoucherActivity extends CommonActivity4MasterApp implements OnClickOfContinueListener, PaymentFragmentNew.onPaymentDone {

	EditText editTxtVoucherAmount;
	TextView txtViewResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);
		setUpToolbar();
		setCustomTitleWithoutRestName(getString(R.string.lblBuyVoucher));

		editTxtVoucherAmount = (EditText) findViewById(R.id.editTxtVoucherAmount);
		txtViewResult = (TextView) findViewById(R.id.txtViewResult);
		findViewById(R.id.btnContinueVoucher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueVoucher();
			}
		});

		// The amount form shows again when the payment is left.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				findViewById(R.id.layoutVoucherForm).setVisibility(
						getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void continueVoucher() {
		float amount = AppUtil.parseFloat(editTxtVoucherAmount.getText().toString().trim());
		if (amount <= 0) {
			editTxtVoucherAmount.setError(getString(R.string.msgEnterAmount));
			editTxtVoucherAmount.requestFocus();
			return;
		}
		Bundle args = new Bundle();
		args.putInt("paymentType", PAYMENT4VOUCHER);
		args.putFloat("totalAmt", amount);
		PersonData personData = new PersonService(this).getPersonDetail();
		if (personData != null) {
			args.putString("buyerName", personData.getCustomerName());
			args.putString("buyerEmail", personData.getEmailId());
			args.putString("buyerMobile", personData.getPhoneNumber());
		}

		AndroidAppUtil.hideKeyboard(this);
		txtViewResult.setVisibility(View.GONE);
		PaymentFragmentNew fragment = new PaymentFragmentNew();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.paymentContainer, fragment)
				.addToBackStack("PAYMENT")
				.commit();
	}

	/**
	 * The voucher is bought: back to the amount form, which shows the voucher code.
	 */
	@Override
	public void onPaymentDone(Bundle result) {
		getSupportFragmentManager().popBackStack();
		String currency = RestoAppCache.getAppState(getApplicationContext()).getCurrency();
		txtViewResult.setText(getString(R.string.msgVoucherBought, result.getString("voucherCode"),
				AppUtil.formatWithCurrency(result.getFloat("amount"), currency)));
		txtViewResult.setVisibility(View.VISIBLE);
		editTxtVoucherAmount.setText("");
	}

	/**
	 * There are no checkout steps here: leaving the payment goes back to the amount form.
	 */
	@Override
	public void onClickOfContinue(Action action) {
		getSupportFragmentManager().popBackStack();
	}
}
