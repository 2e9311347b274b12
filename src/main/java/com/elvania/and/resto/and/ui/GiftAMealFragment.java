/*
 * Shows the friend's e-mail and mobile number saved for the order in progress and validates the
 * edits. It then saves them with the order's current gift-a-meal value and asks the host to move
 * to the summary step.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.service.OrderService;
import com.elvania.restaurant.victorskafe.R;

/**
 * Gift-a-meal step of checkout: the e-mail and mobile number of the friend the meal goes to, kept
 * with the order in progress; then on to the summary.
 */
public class GiftAMealFragment extends Fragment {

	View rootView;
	EditText editTxtFrdEmail;
	EditText editTxtFrdMobile;
	OnClickOfContinueListener callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnClickOfContinueListener; if it does not, this cast throws
		// ClassCastException when the fragment attaches.
		callback = (OnClickOfContinueListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_gift_a_meal, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OrderService orderService = new OrderService(getActivity());
		editTxtFrdEmail = (EditText) rootView.findViewById(R.id.editTxtFrdEmail);
		editTxtFrdMobile = (EditText) rootView.findViewById(R.id.editTxtFrdMobile);
		// Pre-fills the fields from the order, so returning to this step shows what was saved
		// before.
		editTxtFrdEmail.setText(orderService.getGiftMealFrdEmail());
		editTxtFrdMobile.setText(orderService.getGiftMealFrdMobileNo());
		rootView.findViewById(R.id.btnGiftMealContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveGiftAMeal();
			}
		});
	}

	private void saveGiftAMeal() {
		String frdEmail = editTxtFrdEmail.getText().toString().trim();
		String frdMobile = editTxtFrdMobile.getText().toString().trim();
		// The e-mail is checked first, and the phone is checked only when the e-mail is valid. For
		// example, a bad e-mail gives msgInvalidFrdEmail whatever the phone holds. A blank result
		// from validatePhoneNumber means the number passed.
		String error = AndroidAppUtil.isvalidEmailAddress(frdEmail) ? AndroidAppUtil.validatePhoneNumber(frdMobile) : getString(R.string.msgInvalidFrdEmail);
		if (!AndroidAppUtil.isBlank(error)) {
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			// Nothing is saved and the step does not advance until both fields pass.
			return;
		}
		OrderService orderService = new OrderService(getActivity());
		// The order's existing gift-a-meal value is passed back unchanged, and only the friend's
		// details are replaced.
		orderService.saveGiftAMealInfo(orderService.getGiftAMeal(), frdEmail, frdMobile);
		// The keyboard is hidden before moving on so that it does not stay over the summary
		// screen.
		AndroidAppUtil.hideKeyboard(getActivity());
		callback.onClickOfContinue(Action.SUMMARY);
	}
}
