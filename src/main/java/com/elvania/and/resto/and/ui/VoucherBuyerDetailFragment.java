package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * The voucher buyer's details above the voucher payment (PaymentFragmentNew, paymentType 1). It
 * shares the payment's arguments: "totalAmt" is shown, and each valid "buyerName", "buyerEmail"
 * and "buyerMobile" (optional) typed is written back there for the purchase; an invalid value is
 * marked on its field and left out.
 */
public class VoucherBuyerDetailFragment extends Fragment {

	View rootView;

	public VoucherBuyerDetailFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_voucher_buyer_detail, container, false);
		((TextView) rootView.findViewById(R.id.txtViewVoucherAmount)).setText(getString(R.string.lblVoucherAmount,
				AppUtil.formatWithCurrency(getArguments().getFloat("totalAmt", 0), RestoAppCache.getAppState(getActivity()).getCurrency())));
		bind((EditText) rootView.findViewById(R.id.editTxtBuyerName), "buyerName");
		bind((EditText) rootView.findViewById(R.id.editTxtBuyerEmail), "buyerEmail");
		bind((EditText) rootView.findViewById(R.id.editTxtBuyerMobile), "buyerMobile");
		return rootView;
	}

	private void bind(final EditText editText, final String key) {
		editText.setText(getArguments().getString(key));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString().trim();
				String error = validate(key, value);
				editText.setError(error);
				getArguments().putString(key, error == null ? value : "");
			}
		});
	}

	/**
	 * Why the value can't be used, or null.
	 */
	private String validate(String key, String value) {
		if ("buyerName".equals(key)) {
			return AndroidAppUtil.isBlank(value) ? getString(R.string.msgEnterName) : null;
		} else if ("buyerEmail".equals(key)) {
			return AndroidAppUtil.isvalidEmailAddress(value) ? null : getString(R.string.msgInvalidEmailId);
		}
		String error = AndroidAppUtil.isBlank(value) ? null : AndroidAppUtil.validatePhoneNumber(value);
		return AndroidAppUtil.isBlank(error) ? null : error;
	}
}
