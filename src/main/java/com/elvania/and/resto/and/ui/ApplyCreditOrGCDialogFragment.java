/*
 * Runs in a fixed order: onCreateView reads the arguments and wires the buttons, then either shows
 * the login message or starts GetCreditTask. The task's result is parsed into creditRef and
 * creditAmt, and the Apply button is enabled. onClick later passes those two fields to the host
 * activity. The host activity must implement CreditApplyListener, since onClick casts
 * getActivity() to it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CreditService;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Offers the credit the order in progress may use: the logged-in user's store credit, or the
 * balance of the gift card in the argument "gcCode" ("attachGiftCard": also keep the card on the
 * user's account). Apply hands the credit reference and amount to the host activity
 * (CreditApplyListener.onApplyCredit), which applies it to the order; "Use a Gift Card" asks the
 * host for the gift card code dialog instead.
 */
public class ApplyCreditOrGCDialogFragment extends DialogFragment implements View.OnClickListener {

	public interface CreditApplyListener {
		void onApplyCredit(String creditRef, float creditAmt);

		void onShowApplyGiftCardDialog();
	}

	View rootView;
	String gcCode;
	boolean attachGiftCard;
	/**
	 * Written only by GetCreditTask.onPostExecute and read by onClick; until the task succeeds
	 * they are null and 0.
	 */
	String creditRef;
	float creditAmt;

	public ApplyCreditOrGCDialogFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getDialog() is null when the fragment is added as a plain view instead of being shown as
		// a dialog.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Bundle args = getArguments();
		// Without arguments gcCode stays null, so the store credit of the logged-in user is looked
		// up.
		if (args != null) {
			gcCode = args.getString("gcCode");
			attachGiftCard = args.getBoolean("attachGiftCard", false);
		}
		rootView = inflater.inflate(R.layout.dialog_apply_credit_or_gc, container, false);
		rootView.findViewById(R.id.txtViewHeaderTitle).setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getActivity(), "APP_CUST_THEME_COLOR"));
		rootView.findViewById(R.id.btnApplyCredit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

		View btnUseGiftCard = rootView.findViewById(R.id.btnUseGiftCard);
		btnUseGiftCard.setOnClickListener(this);
		// Offered only while no gift card is being checked and the gift card feature is on; with a
		// gcCode the dialog is already about a card.
		btnUseGiftCard.setVisibility(AndroidAppUtil.isBlank(gcCode) && FeatureUtil.isGiftCardFeatureEnabled(getActivity()) ? View.VISIBLE : View.GONE);

		// Store credit needs a logged-in user but a gift card lookup doesn't: blank gcCode and no
		// login shows the message and runs no task, so Apply is never enabled.
		if (AndroidAppUtil.isBlank(gcCode) && !AndroidAppUtil.isUserLoggedIn(getActivity())) {
			((TextView) rootView.findViewById(R.id.txtViewCreditInfo)).setText(R.string.msgCreditNeedsLogin);
		} else {
			new GetCreditTask(getActivity()).execute();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		CreditApplyListener listener = (CreditApplyListener) getActivity();
		switch (v.getId()) {
			case R.id.btnApplyCredit:
				dismiss();
				// GetCreditTask is the only code that enables this button, and only after it finds
				// credit above zero.
				listener.onApplyCredit(creditRef, creditAmt);
				break;
			case R.id.btnUseGiftCard:
				dismiss();
				listener.onShowApplyGiftCardDialog();
				break;
			case R.id.btnCancel:
				dismiss();
				break;
		}
	}

	/**
	 * Asks the server what credit the store credit or the gift card holds.
	 */
	public class GetCreditTask extends RestoCommonTask {

		/**
		 * On success, index 0 is the credit reference and index 1 the amount as text; null when
		 * the lookup failed.
		 */
		String[] credit;
		String errorMsg;

		public GetCreditTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rootView.findViewById(R.id.progressBarCredit).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread and reads gcCode and attachGiftCard as onCreateView
				// left them.
				credit = new CreditService(appContext).getCredit4Apply_sync(gcCode, attachGiftCard);
			} catch (ApplicationException e) {
				// credit stays null, so onPostExecute shows this message, or a generic one when it
				// is blank.
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may have been closed while the request ran; getString and getResources on
			// a detached fragment throw IllegalStateException.
			if (!isAdded()) {
				return;
			}
			rootView.findViewById(R.id.progressBarCredit).setVisibility(View.GONE);
			TextView txtViewCreditInfo = (TextView) rootView.findViewById(R.id.txtViewCreditInfo);
			// Covers both a caught exception and a service that returned null.
			if (credit == null) {
				txtViewCreditInfo.setTextColor(getResources().getColor(R.color.dialogErrorText));
				txtViewCreditInfo.setText(AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgErrorOccured) : errorMsg);
				return;
			}
			creditRef = AppUtil.getValAtIndex(credit, 0);
			creditAmt = AppUtil.getFloatValAtIndex(credit, 1);
			// Zero or negative amounts leave Apply disabled, though creditRef and creditAmt are
			// already set; for example an amount of "0" gives creditAmt 0 and the "no credit"
			// text.
			if (creditAmt <= 0) {
				txtViewCreditInfo.setText(R.string.msgNoCreditAvailable);
				return;
			}
			String amount = AppUtil.formatWithCurrency(creditAmt, RestoAppCache.getAppState(actContext).getCurrency());
			// Uses the same gcCode test as onCreateView, so the text names the card only when one
			// was given.
			txtViewCreditInfo.setText(AndroidAppUtil.isBlank(gcCode) ? getString(R.string.msgStoreCredit, amount)
					: getString(R.string.msgGiftCardBalance, gcCode, amount));
			Button btnApplyCredit = (Button) rootView.findViewById(R.id.btnApplyCredit);
			btnApplyCredit.setEnabled(true);
		}
	}
}
