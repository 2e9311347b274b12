/*
 * Switches between a buy form and a recharge form, checks what was typed and packs it into a
 * Bundle of payment arguments, then puts PaymentFragmentNew over the forms in paymentContainer as
 * one back stack entry. The forms stay hidden while that entry exists. PaymentFragmentNew calls
 * onPaymentDone with a result Bundle, which pops the entry and writes the card codes or the
 * recharge message into txtViewResult. RechargeOptionsTask loads the recharge offers into
 * rechargeOptions and adds one radio button per offer, and each button's tag holds the offer that
 * continueRecharge reads.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.GiftCardService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.GiftCardRechargeOptionData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * Buys a gift card (one for each e-mail id it is sent to) or recharges one, with a recharge offer
 * or an amount, then pays on PaymentFragmentNew (paymentType PAYMENT4GIFTCARD or
 * PAYMENT4RECHARGEGIFTCARD) and shows the new card codes or balance. Extra
 * "isFromRestaurantSelection" (CommonActivity4MasterApp.navigateToGiftCardActivity).
 */
public class GiftCardActivity extends CommonActivity4MasterApp implements OnClickOfContinueListener, PaymentFragmentNew.onPaymentDone {

	Button btnBuyGiftCard, btnRechargeGiftCard;
	EditText editTxtGCAmount, editTxtBuyerEmail, editTxtToEmailIds, editTxtGCCode, editTxtRechargeAmount;
	RadioGroup radioGroupRechargeOptions;
	TextView txtViewResult;
	ArrayList<GiftCardRechargeOptionData> rechargeOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_card);
		setUpToolbar();
		setCustomTitleWithoutRestName(getString(R.string.lblGiftCard));

		btnBuyGiftCard = (Button) findViewById(R.id.btnBuyGiftCard);
		btnRechargeGiftCard = (Button) findViewById(R.id.btnRechargeGiftCard);
		editTxtGCAmount = (EditText) findViewById(R.id.editTxtGCAmount);
		editTxtBuyerEmail = (EditText) findViewById(R.id.editTxtBuyerEmail);
		editTxtToEmailIds = (EditText) findViewById(R.id.editTxtToEmailIds);
		editTxtGCCode = (EditText) findViewById(R.id.editTxtGCCode);
		editTxtRechargeAmount = (EditText) findViewById(R.id.editTxtRechargeAmount);
		radioGroupRechargeOptions = (RadioGroup) findViewById(R.id.radioGroupRechargeOptions);
		txtViewResult = (TextView) findViewById(R.id.txtViewResult);

		PersonData personData = new PersonService(this).getPersonDetail();
		if (personData != null) {
			editTxtBuyerEmail.setText(personData.getEmailId());
		}

		btnBuyGiftCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForm(false);
			}
		});
		btnRechargeGiftCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForm(true);
			}
		});
		findViewById(R.id.btnContinueBuyGiftCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueBuy();
			}
		});
		findViewById(R.id.btnContinueRecharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueRecharge();
			}
		});

		// An amount typed in replaces the chosen offer, and an offer replaces the amount.
		editTxtRechargeAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a non-empty text clears the offer. When the radio listener below empties
				// this field, afterTextChanged sees length 0 and leaves the check alone, so the
				// two listeners never undo each other.
				if (s.length() > 0) {
					radioGroupRechargeOptions.clearCheck();
				}
			}
		});
		radioGroupRechargeOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports checkedId -1, and that must not empty the typed amount; only
				// a real selection does.
				if (checkedId != -1) {
					editTxtRechargeAmount.setText("");
				}
			}
		});

		// The forms show again when the payment is left.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A count of 0 means the payment fragment was popped (by the back key,
				// onPaymentDone or onClickOfContinue), so the forms show; any entry hides them.
				findViewById(R.id.layoutGiftCardForm).setVisibility(
						getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		showForm(false);
	}

	/**
	 * The buy form, or the recharge form (its offers are fetched the first time).
	 */
	private void showForm(boolean recharge) {
		// The button for the form on screen is disabled, so showForm(true) leaves only Buy
		// clickable, and showForm(false) the reverse.
		btnBuyGiftCard.setEnabled(recharge);
		btnRechargeGiftCard.setEnabled(!recharge);
		findViewById(R.id.layoutBuyGiftCard).setVisibility(recharge ? View.GONE : View.VISIBLE);
		findViewById(R.id.layoutRechargeGiftCard).setVisibility(recharge ? View.VISIBLE : View.GONE);
		// rechargeOptions is set only by a successful load, so a failed load is tried again the
		// next time this form opens.
		if (recharge && rechargeOptions == null) {
			new RechargeOptionsTask(this).execute();
		}
	}

	private void continueBuy() {
		float amount = AppUtil.parseFloat(editTxtGCAmount.getText().toString().trim());
		String buyerEmail = editTxtBuyerEmail.getText().toString().trim();
		if (amount <= 0) {
			showError(editTxtGCAmount, getString(R.string.msgEnterAmount));
			return;
		}
		if (!AndroidAppUtil.isvalidEmailAddress(buyerEmail)) {
			showError(editTxtBuyerEmail, getString(R.string.msgInvalidEmailId));
			return;
		}
		StringBuilder toEmailIds = new StringBuilder();
		int count = 0;
		for (String email : editTxtToEmailIds.getText().toString().split("[,; ]+")) {
			if (email.isEmpty()) {
				continue;
			}
			if (!AndroidAppUtil.isvalidEmailAddress(email)) {
				showError(editTxtToEmailIds, getString(R.string.msgInvalidEmailIds));
				return;
			}
			// Rebuilds the ids comma-separated with no leading comma, whatever separators were
			// typed; count becomes the number of cards bought.
			toEmailIds.append(count == 0 ? "" : ",").append(email);
			count++;
		}
		// Without other e-mail ids the card is for the buyer.
		if (count == 0) {
			toEmailIds.append(buyerEmail);
			count = 1;
		}
		Bundle args = new Bundle();
		args.putInt("paymentType", PAYMENT4GIFTCARD);
		args.putFloat("gcAmount", amount);
		// One card is charged per recipient: 25.0 sent to three ids gives totalAmt 75.0, while
		// gcAmount stays the value of each card.
		args.putFloat("totalAmt", amount * count);
		args.putString("buyerEmail", buyerEmail);
		args.putString("toEmailIds", toEmailIds.toString());
		showPayment(args);
	}

	private void continueRecharge() {
		String gcCode = editTxtGCCode.getText().toString().trim();
		if (AndroidAppUtil.isBlank(gcCode)) {
			showError(editTxtGCCode, getString(R.string.msgEnterGiftCardCode));
			return;
		}
		// A checked offer wins over the typed amount, and the two listeners in onCreate keep only
		// one of them filled.
		GiftCardRechargeOptionData selectedDeal = null;
		int checkedId = radioGroupRechargeOptions.getCheckedRadioButtonId();
		if (checkedId != -1) {
			// The tag is the GiftCardRechargeOptionData set by RechargeOptionsTask, and the
			// generated id is unique, so the checked id finds exactly that button.
			selectedDeal = (GiftCardRechargeOptionData) radioGroupRechargeOptions.findViewById(checkedId).getTag();
		}
		float rechargeAmount = selectedDeal != null ? selectedDeal.getRechargeAmount()
				: AppUtil.parseFloat(editTxtRechargeAmount.getText().toString().trim());
		if (rechargeAmount <= 0) {
			showError(editTxtRechargeAmount, getString(R.string.msgEnterAmount));
			return;
		}
		Bundle args = new Bundle();
		args.putInt("paymentType", PAYMENT4RECHARGEGIFTCARD);
		args.putString("gcCode", gcCode);
		args.putFloat("rechargeAmount", rechargeAmount);
		// selectedDeal is null when the amount was typed, so the payment gets the amount and which
		// offer, if any, was chosen.
		args.putParcelable("selectedDeal", selectedDeal);
		showPayment(args);
	}

	private void showPayment(Bundle args) {
		AndroidAppUtil.hideKeyboard(this);
		txtViewResult.setVisibility(View.GONE);
		PaymentFragmentNew fragment = new PaymentFragmentNew();
		fragment.setArguments(args);
		// This single entry is what the back key, onPaymentDone and onClickOfContinue pop to
		// return to the forms.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.paymentContainer, fragment)
				.addToBackStack("PAYMENT")
				.commit();
	}

	/**
	 * The card is bought or recharged: back to the forms, which show the result.
	 */
	@Override
	public void onPaymentDone(Bundle result) {
		// Popping the payment makes the back stack listener show the forms again before the result
		// is written.
		getSupportFragmentManager().popBackStack();
		// Only a recharge result carries rechargemsg. Without it the result is read as a purchase,
		// with gcCode, gcAmount and toEmailIds.
		String rechargeMsg = result.getString("rechargemsg");
		if (rechargeMsg != null) {
			txtViewResult.setText(rechargeMsg);
			// The amount and offer are cleared while the card code keeps its text.
			editTxtRechargeAmount.setText("");
			radioGroupRechargeOptions.clearCheck();
		} else {
			String currency = RestoAppCache.getAppState(getApplicationContext()).getCurrency();
			txtViewResult.setText(getString(R.string.msgGiftCardBought, result.getString("gcCode"),
					AppUtil.formatWithCurrency(result.getFloat("gcAmount"), currency), result.getString("toEmailIds")));
			// The amount and recipients are cleared; the buyer e-mail stays filled.
			editTxtGCAmount.setText("");
			editTxtToEmailIds.setText("");
		}
		txtViewResult.setVisibility(View.VISIBLE);
	}

	/**
	 * There are no checkout steps here: leaving the payment goes back to the forms.
	 */
	@Override
	public void onClickOfContinue(Action action) {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Fetches the recharge offers and lists them as choices above the amount.
	 */
	class RechargeOptionsTask extends RestoCommonTask {

		ArrayList<GiftCardRechargeOptionData> list;
		String errorMsg;

		RechargeOptionsTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On an ApplicationException, list stays null and errorMsg keeps the message;
				// onPostExecute reads both.
				list = new GiftCardService(appContext).getRechargeOptions_sync();
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null list means the load failed: a toast shows the server message or a general
			// one, and rechargeOptions stays null.
			if (list == null) {
				Toast.makeText(actContext, AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgErrorOccured) : errorMsg, Toast.LENGTH_LONG).show();
				return;
			}
			rechargeOptions = list;
			String currency = RestoAppCache.getAppState(appContext).getCurrency();
			// Earlier buttons are removed before one per offer is added, so a reload never lists
			// an offer twice.
			radioGroupRechargeOptions.removeAllViews();
			for (GiftCardRechargeOptionData option : list) {
				RadioButton radioButton = new RadioButton(actContext);
				// RadioGroup needs a unique id per button to track the checked one, and
				// continueRecharge uses that id to reach the tag.
				radioButton.setId(View.generateViewId());
				radioButton.setTag(option);
				radioButton.setText(getString(R.string.lblRechargeOption, AppUtil.formatWithCurrency(option.getRechargeAmount(), currency),
						AppUtil.formatWithCurrency(option.getSaleAmount(), currency)));
				radioGroupRechargeOptions.addView(radioButton);
			}
			findViewById(R.id.txtViewRechargeOffers).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
}
