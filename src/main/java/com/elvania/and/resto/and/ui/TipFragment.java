/*
 * Builds the tip choices when the activity is created, from the order in progress and AppState,
 * and writes the chosen tip back through OrderService when continueClick runs. The percent choices
 * are radio buttons created at runtime and inserted at the start of the group, ahead of the views
 * the layout already holds. Each carries its percent as its tag, which showSavedTip and
 * continueClick read back to compute amounts. With the operations fee the group is hidden and
 * never set up, so continueClick uses the default tip amount and does not read it. The hosting
 * activity must implement OnClickOfContinueListener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.AppState;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Tip step of checkout: a percentage of the order total (10, 15, 20 and the restaurant's default),
 * another amount or none, added to the bill or paid in cash. With tip as a service
 * (AppState.tipAsService "Y") it is the operations fee, from the default tip and not optional.
 */
public class TipFragment extends Fragment {

	View rootView;
	OrderData orderData;
	String currency;
	/**
	 * When true, onActivityCreated returns before radioGroupTip and editTxtTipAmount are assigned,
	 * so both stay null.
	 */
	boolean isOperationsFee;
	RadioGroup radioGroupTip;
	EditText editTxtTipAmount;
	/**
	 * The runtime percent buttons in display order; the first one is the fallback of
	 * getPercentButton.
	 */
	ArrayList<RadioButton> percentButtons = new ArrayList<RadioButton>();
	OnClickOfContinueListener callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails when the host activity does not implement OnClickOfContinueListener.
		callback = (OnClickOfContinueListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tip, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppState appState = RestoAppCache.getAppState(getActivity());
		// The order is read once here; every amount shown or saved later comes from its total
		// amount as read now.
		orderData = new OrderService(getActivity()).getOrderData(appState.getCurrentAppOrderIdInProgess(), null, -1, false, 0);
		currency = appState.getCurrency();
		isOperationsFee = "Y".equals(appState.getTipAsService());

		rootView.findViewById(R.id.btnTipContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueClick(Action.BENEFIT);
			}
		});

		if (isOperationsFee) {
			rootView.findViewById(R.id.layoutTip).setVisibility(View.GONE);
			TextView txtViewOperationsFee = (TextView) rootView.findViewById(R.id.txtViewOperationsFee);
			// The fee text shows the default tip setting as written, e.g. "15%", next to its
			// amount.
			txtViewOperationsFee.setText(getString(R.string.lblOperationsFee, appState.getDefaultTip(), currency + AppUtil.formatNumber(getDefaultTipAmount())));
			txtViewOperationsFee.setVisibility(View.VISIBLE);
			if (!AndroidAppUtil.isBlank(appState.getServiceChargeMessage())) {
				TextView txtViewServiceMessage = (TextView) rootView.findViewById(R.id.txtViewServiceMessage);
				txtViewServiceMessage.setText(appState.getServiceChargeMessage());
				txtViewServiceMessage.setVisibility(View.VISIBLE);
			}
			// Returning here skips the whole radio group setup.
			return;
		}

		radioGroupTip = (RadioGroup) rootView.findViewById(R.id.radioGroupTip);
		editTxtTipAmount = (EditText) rootView.findViewById(R.id.editTxtTipAmount);
		float defaultPercent = getDefaultTipPercent();
		ArrayList<Float> percents = new ArrayList<Float>();
		percents.add(10f);
		percents.add(15f);
		percents.add(20f);
		// The default percent joins the list only when it is not already 10, 15 or 20, so there
		// are at most four percent buttons; e.g. a default of 18% gives 10, 15, 20, 18, while 15%
		// adds none.
		if (defaultPercent > 0 && !percents.contains(defaultPercent)) {
			percents.add(defaultPercent);
		}
		for (int i = 0; i < percents.size(); i++) {
			float percent = percents.get(i);
			RadioButton radioButton = new RadioButton(getActivity());
			// Runtime ids let check and getCheckedRadioButtonId handle these buttons like the ones
			// in the layout.
			radioButton.setId(View.generateViewId());
			radioButton.setTag(percent);
			radioButton.setText(getString(R.string.lblTipPercent, AppUtil.formatQuantity(percent), currency + AppUtil.formatNumber(getPercentAmount(percent))));
			// Inserting at index i keeps the list's order at the top of the group.
			radioGroupTip.addView(radioButton, i);
			percentButtons.add(radioButton);
		}
		radioGroupTip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The amount field shows only for the custom choice, and the cash or bill choice
				// is hidden for no tip.
				editTxtTipAmount.setVisibility(checkedId == R.id.radioBtnTipCustom ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.radioGroupTipPayment).setVisibility(checkedId == R.id.radioBtnNoTip ? View.GONE : View.VISIBLE);
			}
		});
		// Runs after the listener is set, so the first check also sets the visibility of the field
		// and of the payment group.
		showSavedTip(defaultPercent);
	}

	/**
	 * The tip on the order; an order that has had no tip chosen yet starts with the default tip.
	 */
	private void showSavedTip(float defaultPercent) {
		float tipAmount = orderData.getTipAmount();
		// A blank tipInCash marks an order that has had no tip chosen yet; a saved "N" is not
		// blank, so a saved tip of 0 shows as no tip rather than as the default.
		if (AndroidAppUtil.isBlank(orderData.getTipInCash())) {
			if (defaultPercent > 0) {
				// The list always holds the default percent when it is above 0, so
				// getPercentButton finds its button.
				radioGroupTip.check(getPercentButton(defaultPercent).getId());
			} else if (getDefaultTipAmount() > 0) {
				radioGroupTip.check(R.id.radioBtnTipCustom);
				editTxtTipAmount.setText(AppUtil.formatNumber(getDefaultTipAmount()));
			} else {
				radioGroupTip.check(R.id.radioBtnNoTip);
			}
			return;
		}
		((RadioButton) rootView.findViewById("Y".equals(orderData.getTipInCash()) ? R.id.radioBtnTipInCash : R.id.radioBtnTipOnBill)).setChecked(true);
		if (tipAmount <= 0) {
			radioGroupTip.check(R.id.radioBtnNoTip);
			return;
		}
		for (RadioButton radioButton : percentButtons) {
			// Matches within half a cent, so a saved 3.83 on a total of 25.50 checks the 15%
			// button; when no button matches, the amount goes into the custom field.
			if (Math.abs(getPercentAmount((Float) radioButton.getTag()) - tipAmount) < 0.005f) {
				radioGroupTip.check(radioButton.getId());
				return;
			}
		}
		radioGroupTip.check(R.id.radioBtnTipCustom);
		editTxtTipAmount.setText(AppUtil.formatNumber(tipAmount));
	}

	private RadioButton getPercentButton(float percent) {
		for (RadioButton radioButton : percentButtons) {
			// Compares the tag's float with ==; the default percent passed in is the same value
			// the tag was built from.
			if (((Float) radioButton.getTag()) == percent) {
				return radioButton;
			}
		}
		// With no match the first button, 10%, is returned.
		return percentButtons.get(0);
	}

	/**
	 * The default tip as a percentage ("15%" gives 15), or 0 when it is a flat amount.
	 */
	private float getDefaultTipPercent() {
		String defaultTip = RestoAppCache.getAppState(getActivity()).getDefaultTip();
		// Any text containing "%" is read as a percent with the signs removed; null or text
		// without "%" gives 0, which getDefaultTipAmount then reads as a flat amount.
		return defaultTip != null && defaultTip.contains("%") ? AppUtil.parseFloat(defaultTip.replace("%", "")) : 0f;
	}

	/**
	 * The default tip in money: its percentage of the order total, or the flat amount.
	 */
	private float getDefaultTipAmount() {
		float percent = getDefaultTipPercent();
		// A flat default that parses below 0 counts as 0.
		return percent > 0 ? getPercentAmount(percent) : Math.max(0f, AppUtil.parseFloat(RestoAppCache.getAppState(getActivity()).getDefaultTip()));
	}

	private float getPercentAmount(float percent) {
		// Rounds to cents: a total of 25.50 at 15% gives round(382.5) = 383, so 3.83.
		return Math.round(orderData.getTotalAmount() * percent) / 100f;
	}

	/**
	 * Saves the tip chosen (or the operations fee) on the order, with its totals, and moves on to
	 * the step given.
	 */
	public void continueClick(Action action) {
		// Start as no tip, not in cash; a checked id of -1, nothing checked, keeps these values.
		float tipAmount = 0f;
		String tipInCash = "N";
		if (isOperationsFee) {
			tipAmount = getDefaultTipAmount();
		} else {
			int checkedId = radioGroupTip.getCheckedRadioButtonId();
			if (checkedId == R.id.radioBtnTipCustom) {
				String amount = editTxtTipAmount.getText().toString().trim();
				tipAmount = AppUtil.parseFloat(amount);
				// A blank field or a negative amount stops here with a toast and leaves the order
				// as it is; 0 is accepted.
				if (AndroidAppUtil.isBlank(amount) || tipAmount < 0) {
					Toast.makeText(getActivity(), getString(R.string.msgInvalidTip), Toast.LENGTH_SHORT).show();
					return;
				}
				// Rounds the entry to cents, e.g. 1.006 gives round(100.6) = 101, so 1.01.
				tipAmount = Math.round(tipAmount * 100) / 100f;
			} else if (checkedId != R.id.radioBtnNoTip && checkedId != -1) {
				// Any other checked id is a percent button, whose tag holds its percent.
				tipAmount = getPercentAmount((Float) rootView.findViewById(checkedId).getTag());
			}
			// In cash only when the choice is not no tip and the cash button is on; otherwise it
			// stays "N".
			if (checkedId != R.id.radioBtnNoTip && ((RadioButton) rootView.findViewById(R.id.radioBtnTipInCash)).isChecked()) {
				tipInCash = "Y";
			}
		}
		// Written before the call-back, so the order holds the tip by the time the host moves on.
		new OrderService(getActivity()).updateTipAmount(orderData.getAppOrderId(), tipAmount, tipInCash);
		AndroidAppUtil.hideKeyboard(getActivity());
		callback.onClickOfContinue(action);
	}
}
