/*
 * Shows the signed-in person's store credit and gift card balances. onCreate binds the views and
 * starts CreditListTask. Its doInBackground fetches the list from CreditService off the main
 * thread. Its onPostExecute, back on the main thread, fills the store-credit line and the
 * gift-card list. The task writes only its own fields in the background and touches views only in
 * onPostExecute.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CreditService;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

/**
 * The logged-in person's store credit and gift cards with their balances, from the server (master
 * app). Extra "isFromRestaurantSelection" (CreditService.navigate2Credits4MasterApp).
 */
public class MasterAppCreditsActivity extends CommonActivity4MasterApp {

	TextView txtViewStoreCredit, txtViewGiftCards;
	ListView listViewGiftCards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_app_credits);
		setUpToolbar();
		setCustomTitleWithoutRestName(getString(R.string.lblStoreCredit));

		txtViewStoreCredit = (TextView) findViewById(R.id.txtViewStoreCredit);
		txtViewGiftCards = (TextView) findViewById(R.id.txtViewGiftCards);
		listViewGiftCards = (ListView) findViewById(R.id.listViewGiftCards);
		new CreditListTask(this).execute();
	}

	class CreditListTask extends RestoCommonTask {

		/**
		 * Each entry is read as [0] the kind or card name and [1] the amount; null means the fetch
		 * failed.
		 */
		ArrayList<String[]> credits;
		String errorMsg;

		CreditListTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				credits = new CreditService(appContext).getCreditList_sync();
			} catch (ApplicationException e) {
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the store-credit line shows the server's message, or a generic error when
			// the message is blank. The gift-card heading and list then stay as the layout left
			// them.
			if (credits == null) {
				txtViewStoreCredit.setText(AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgErrorOccured) : errorMsg);
				return;
			}
			String currency = RestoAppCache.getAppState(appContext).getCurrency();
			ArrayList<String> giftCards = new ArrayList<String>();
			for (String[] credit : credits) {
				// The amount is read as a float from index 1 and formatted with the currency
				// cached in the app state.
				String amount = AppUtil.formatWithCurrency(AppUtil.getFloatValAtIndex(credit, 1), currency);
				// An entry whose first value is "CREDIT" is the store credit. If several entries
				// are, the last one's amount stays on screen, and with none the line keeps the
				// layout's text. Every other entry becomes a gift-card row named by its first
				// value.
				if ("CREDIT".equals(AppUtil.getValAtIndex(credit, 0))) {
					txtViewStoreCredit.setText(getString(R.string.msgStoreCredit, amount));
				} else {
					giftCards.add(getString(R.string.msgGiftCardBalance, AppUtil.getValAtIndex(credit, 0), amount));
				}
			}
			// The heading is made visible only after a successful fetch; an empty row list shows
			// the no-gift-cards text instead of the heading.
			txtViewGiftCards.setText(giftCards.isEmpty() ? getString(R.string.msgNoGiftCards) : getString(R.string.lblMyGiftCards));
			txtViewGiftCards.setVisibility(View.VISIBLE);
			listViewGiftCards.setAdapter(new ArrayAdapter<String>(actContext, android.R.layout.simple_list_item_1, giftCards));
		}
	}
}
