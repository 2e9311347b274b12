package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.elvania.restaurant.victorskafe.R;

/**
 * Base of the master app's screens outside a restaurant: its own title view, the gift card and
 * voucher screens, and the set-location action of the options menu.
 */
public class CommonActivity4MasterApp extends CommonActionBarActivity {

	/**
	 * The title shown in the toolbar; the subclass sets it when it sets up its toolbar.
	 */
	protected TextView toolbarTitleView;

	public void setCustomTitleWithoutRestName(String title) {
		if (toolbarTitleView != null) {
			toolbarTitleView.setText(title);
		} else {
			setCustomTitle4ActionBar(title);
		}
	}

	public void navigateToGiftCardActivity(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(this, GiftCardActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		startActivity(intent);
	}

	public void navigatetoVoucherActivity(boolean isFromRestaurantSelection) {
		Intent intent = new Intent(this, VoucherActivity.class);
		intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_setlocation) {
			// The dialog reports the new location to this activity through OnLocationSet.
			new LocationDialogFragment().show(getSupportFragmentManager(), "LocationDialog");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
