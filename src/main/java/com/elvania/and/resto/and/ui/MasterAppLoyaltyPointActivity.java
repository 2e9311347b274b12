/*
 * Shows the person's loyalty points and how each restaurant lets them be earned and redeemed.
 * onCreate starts LoyaltyPointTask. Its doInBackground asks LoyaltyPointService once for each
 * restaurant in the stored name map and collects one text row per answer. Its onPostExecute then
 * shows the points line and the rows. The rows and the error message live in the task and are read
 * only after the background work ends.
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
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.LoyaltiPointResult;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The logged-in person's loyalty points and how each restaurant with loyalty points lets them be
 * earned and redeemed (master app). Extra "isFromRestaurantSelection"
 * (LoyaltyPointService.navigate2LP4MAsterApp).
 */
public class MasterAppLoyaltyPointActivity extends CommonActivity4MasterApp {

	TextView txtViewAvailablePoints;
	ListView listViewLoyalty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_app_loyalty_point);
		setUpToolbar();
		setCustomTitleWithoutRestName(getString(R.string.lblLoyaltiPoint));

		txtViewAvailablePoints = (TextView) findViewById(R.id.txtViewAvailablePoints);
		listViewLoyalty = (ListView) findViewById(R.id.listViewLoyalty);
		new LoyaltyPointTask(this).execute();
	}

	/**
	 * Each stored restaurant's loyalty formula; a restaurant without loyalty points is left out.
	 */
	class LoyaltyPointTask extends RestoCommonTask {

		/**
		 * Each row is the restaurant name, a line break, then that restaurant's formula
		 * description.
		 */
		ArrayList<String> rows = new ArrayList<String>();
		int availablePoints;
		String errorMsg;

		LoyaltyPointTask(Activity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			LoyaltyPointService service = new LoyaltyPointService(appContext);
			// Copying into a TreeMap walks the restaurants in ascending id order, so the rows come
			// out in that order on every run.
			Map<Integer, String> names = new TreeMap<Integer, String>(new RestaurantDeploymentService(appContext).getRestaurantNameMap());
			for (Map.Entry<Integer, String> entry : names.entrySet()) {
				try {
					LoyaltiPointResult result = service.getLoyaltyPoints4Restaurant_sync(entry.getKey());
					// This is overwritten on each successful lookup, so the screen shows the value
					// from the last restaurant, in id order, that answered.
					availablePoints = result.getAvailablePoints();
					rows.add(entry.getValue() + "\n" + result.getLpFormulaDescription());
				} catch (ApplicationException e) {
					errorMsg = e.getMessage();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The message appears only when no restaurant produced a row; when there are rows, any
			// error is not displayed.
			if (rows.isEmpty()) {
				txtViewAvailablePoints.setText(AndroidAppUtil.isBlank(errorMsg) ? getString(R.string.msgNoResultFound) : errorMsg);
				return;
			}
			// The count is shown only when signed in; otherwise a prompt to sign in replaces it,
			// while the formulas are still listed.
			txtViewAvailablePoints.setText(AndroidAppUtil.isUserLoggedIn(appContext) ? getString(R.string.msgAvailablePoints, availablePoints)
					: getString(R.string.msgLogin4LoyaltyPoints));
			listViewLoyalty.setAdapter(new ArrayAdapter<String>(actContext, android.R.layout.simple_list_item_1, rows));
			listViewLoyalty.setVisibility(View.VISIBLE);
		}
	}
}
