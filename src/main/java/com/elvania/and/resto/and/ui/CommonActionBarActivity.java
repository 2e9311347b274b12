package com.elvania.and.resto.and.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.OrderService;
import com.elvania.restaurant.victorskafe.R;

/**
 * Base of the app's screens: toolbar and title, the application options menu (home, review order,
 * feedback history) and the navigation the screens share. Needs no toolbar of its own, so screens
 * without one (splash, login) can extend it.
 */
public class CommonActionBarActivity extends AppCompatActivity implements AndroidAppConstants {

	protected Toolbar toolbar;
	/**
	 * Which dialog is open, so onDialogButtonClicked knows what an answer means; 0 means none.
	 */
	protected int currentDialogAction = 0;
	protected PopupWindow infoPopupWindow;

	/**
	 * Uses the layout's R.id.toolbar as the action bar. When the theme already gives the window an
	 * action bar, that one stays and the layout's toolbar is hidden.
	 */
	protected void setUpToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (getSupportActionBar() == null) {
			setSupportActionBar(toolbar);
		} else if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public void setCustomTitle4ActionBar(String title) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		} else {
			setTitle(title);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.application_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_home) {
			new OrderService(this).navigate2MenuHomeActivity();
			return true;
		} else if (id == R.id.action_review_order) {
			navigateToReviewOrder();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cart of the order in progress.
	 */
	public void navigateToReviewOrder() {
		Intent intent = new Intent(this, ReviewOrderActivity.class);
		intent.putExtra("appOrderId", RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess());
		startActivity(intent);
	}

	public void navigateToMyOrderActivity() {
		startActivity(new Intent(this, MyOrdersActivity.class));
	}

	public void navigateToFavouriteOrderActivity() {
		Intent intent = new Intent(this, MyOrdersActivity.class);
		intent.putExtra("favouriteOrders", true);
		startActivity(intent);
	}

	public void navigateToFeedbackActivity(boolean isFromNotification) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("isFromNotification", isFromNotification);
		startActivity(intent);
	}

	/**
	 * Starts restaurant selection afresh; every screen open before it is closed.
	 */
	public void navigateToRestaurantSelectionActivity() {
		Intent intent = new Intent(this, RestaurantSelectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the url in the browser. False when the url is blank or nothing can open it.
	 */
	public boolean navigateToNativeBrowser(String url) {
		if (AndroidAppUtil.isBlank(url)) {
			return false;
		}
		url = url.trim();
		if (Uri.parse(url).getScheme() == null) {
			url = "http://" + url;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * This version may no longer be used: the only way on is the upgrade, which opens the market
	 * page and closes the app.
	 */
	public void showForcedUpgradeDialog() {
		if (isFinishing()) {
			return;
		}
		String restoName = RestoAppCache.getAppState(getApplicationContext()).getSelectedRestoName();
		new AlertDialog.Builder(this)
				.setTitle(AndroidAppUtil.isBlank(restoName) ? getString(R.string.app_name) : restoName)
				.setMessage(R.string.msgForceUpgrade)
				.setCancelable(false)
				.setPositiveButton(R.string.lblUpgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String marketUrl = RestoAppCache.getAppState(getApplicationContext()).getAppMarketURL();
						if (AndroidAppUtil.isBlank(marketUrl) && isMasterApp) {
							marketUrl = MASTERAPP_MarketURL;
						}
						navigateToNativeBrowser(marketUrl);
						finishAffinity();
					}
				})
				.show();
	}

	/**
	 * Marks the field with the message and moves the focus there.
	 */
	void showError(EditText editText, String msg) {
		editText.setError(msg);
		editText.requestFocus();
	}

	/**
	 * Checks a person's name, e-mail and phone fields and marks the first one that is wrong.
	 */
	boolean isValidPersonDetails(EditText editTxtName, EditText editTxtEmailId, EditText editTxtMobileNo) {
		String emailId = editTxtEmailId.getText().toString().trim();
		if (AndroidAppUtil.isBlank(editTxtName.getText().toString().trim())) {
			showError(editTxtName, getString(R.string.msgEnterName));
			return false;
		}
		if (AndroidAppUtil.isBlank(emailId)) {
			showError(editTxtEmailId, getString(R.string.msgEnterEmailId));
			return false;
		}
		if (!AndroidAppUtil.isvalidEmailAddress(emailId)) {
			showError(editTxtEmailId, getString(R.string.msgInvalidEmailId));
			return false;
		}
		String phoneError = AndroidAppUtil.validatePhoneNumber(editTxtMobileNo.getText().toString().trim());
		if (!AndroidAppUtil.isBlank(phoneError)) {
			showError(editTxtMobileNo, phoneError);
			return false;
		}
		return true;
	}
}
