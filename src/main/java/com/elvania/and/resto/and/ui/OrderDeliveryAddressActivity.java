/*
 * Shows the delivery-address list and the new-address form as a bottom panel over a transparent
 * window. The panel starts invisible, slides up after a short delay and takes 60% of the screen
 * height. Tapping outside it slides it away and closes the activity. The list and the form swap
 * inside one container: the form's creation callback returns to the list, the list's add action
 * opens an empty form, and a map-pick result reopens the form with the picked address.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.maps.model.LatLng;

public class OrderDeliveryAddressActivity extends CommonActionBarActivity implements RestoCustomListener, NewDeliveryAddressFragment.OnNewAddressCreated,
		DeliveryAddressListFragment.DeliveryAddressActionListener {

	protected int currentDialogAction = 0;
	RelativeLayout relativeLayoutFragment, relativeLayout;
	Animation animationShow;
	LatLng latlng;
	/**
	 * Read from the launching intent; only when it is true does the up button return
	 * RESULT_CANCELED instead of leaving the item to the superclass.
	 */
	boolean isOrderProcessFlow = false;
	OrderData orderData;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_deliveryaddress);
		setUpToolbar();

		// The transparent window background lets the screen behind show around the panel.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		animationShow = AnimationUtils.loadAnimation(this, R.anim.slide_up_fragment);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// Tapping the area outside the panel hides it, then after 400 ms plays the slide-out
		// animation and finishes the activity.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayoutFragment.setVisibility(RelativeLayout.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						Context context = getApplicationContext();
						animationShow = AnimationUtils.loadAnimation(context, R.anim.slide_out_fragment);
						animationShow.setDuration(400);
						relativeLayoutFragment.setAnimation(animationShow);
						relativeLayoutFragment.setVisibility(RelativeLayout.VISIBLE);
						finish();
					}
				}, 400);// end of postDelayed
			}
		});

		relativeLayoutFragment = (RelativeLayout) findViewById(R.id.fragmentContainer);
		relativeLayoutFragment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The panel's own listener consumes no touch event.
				return false;
			}
		});
		// Stays hidden until the delayed slide-up below.
		relativeLayoutFragment.setVisibility(RelativeLayout.INVISIBLE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 300 ms the panel appears with a 600 ms slide-up, pinned to the bottom and
				// sized to 60% of the display height; a 1920 px display gives 1152 px.
				animationShow.setDuration(600);
				relativeLayoutFragment.setAnimation(animationShow);
				relativeLayoutFragment.setVisibility(RelativeLayout.VISIBLE);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (displaymetrics.heightPixels * 0.6));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relativeLayoutFragment.setLayoutParams(params);

			}
		}, 300);// end of postDelayed

		// Missing extras give false, -1 and 0, and the id and charges are passed unchanged to the
		// list fragment.
		isOrderProcessFlow = getIntent().getBooleanExtra("isOrderProcessFlow", false);
		int deliveryAddressId = getIntent().getIntExtra("deliveryAddressId", -1);
		float delCharges = getIntent().getFloatExtra("delCharges", 0);

		getSupportActionBar().hide();
		// After a recreation the fragment manager restores the fragment that was shown.
		if (savedInstanceState == null) {
			loadDelListFragment(false, deliveryAddressId, delCharges);
		}
	}

	/**
	 * Builds a list fragment whose arguments carry the address id and the charges. It is added
	 * into the empty container at startup and replaces the current fragment otherwise.
	 */
	public void loadDelListFragment(boolean isReplace, int deliveryAddressId, float delCharges) {
		getSupportActionBar().setTitle(getResources().getText(R.string.lblDelAddress));
		DeliveryAddressListFragment deliveryAddressListFragment = new DeliveryAddressListFragment();

		final Bundle bundle = new Bundle();
		bundle.putInt("deliveryAddressId", deliveryAddressId);
		bundle.putFloat("delCharges", delCharges);
		deliveryAddressListFragment.setArguments(bundle);
		FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
		if (!isReplace) {
			fragTran.add(R.id.fragmentContainer, deliveryAddressListFragment).commit();
		} else {
			fragTran.replace(R.id.fragmentContainer, deliveryAddressListFragment).commit();
		}
	}

	/**
	 * A null bundle starts empty. deliveryAddressId is always written and overrides any id already
	 * in the given bundle.
	 */
	public void loadNewDelAddressFragment(boolean isReplace, Bundle bundle, int deliveryAddressId) {

		NewDeliveryAddressFragment deliveryAddressAddFragmnet = new NewDeliveryAddressFragment();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("deliveryAddressId", deliveryAddressId);
		deliveryAddressAddFragmnet.setArguments(bundle);
		FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
		if (!isReplace) {
			fragTran.add(R.id.fragmentContainer, deliveryAddressAddFragmnet).commit();
		} else {
			fragTran.replace(R.id.fragmentContainer, deliveryAddressAddFragmnet).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 155 returns a map-picked address; the form opens with its fields and pickFromMap
		// true, with the id of the address the form had (0 for a new one), and the picked
		// coordinates as latlng.
		if (requestCode == ACTIVITY_RequestCode4PickAddress) {
			if (resultCode == Activity.RESULT_OK) {
				String addressState = data.getStringExtra("addressState");
				String addressPin = data.getStringExtra("addressPin");
				String addressCity = data.getStringExtra("addressCity");
				String addressLine = data.getStringExtra("addressLine");;
				latlng = (LatLng) data.getParcelableExtra("latlng");

				Bundle bundle = new Bundle();
				bundle.putString("addressState", addressState);
				bundle.putString("addressPin", addressPin);
				bundle.putString("addressCity", addressCity);
				bundle.putString("addressLine", addressLine);
				bundle.putBoolean("pickFromMap",true);
				bundle.putParcelable("latlng", latlng);
				// The id comes from the arguments of whichever fragment fills the container now;
				// both loaders store it there, and a missing key gives 0.
				loadNewDelAddressFragment(true, bundle, getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getArguments().getInt("deliveryAddressId"));
			}
		}

	}

	/**
	 * These RestoCustomListener callbacks have no effect on this screen.
	 */
	@Override
	public void onPaymentTokenCreated(String token, String clientSecret) {
	}

	@Override
	public void onDateTimeSelected(long miliSecond) {
	}

	@Override
	public void onPaymentCompleted(boolean status, String transactionId) {
	}

	@Override
	public void onDialogButtonClicked(boolean status) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData deliveryAddressData) {
	}

	@Override
	public void onItemSelected(int first, int second, int third) {
		
	}
	
	@Override
	public void onNewAddressCreated(int deliveryAddressId, float delCharges) {
		// After a new address is saved, the list replaces the form and receives the new address id
		// and charges.
		loadDelListFragment(true, deliveryAddressId, delCharges);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null for a missing id, so the menu must contain both items.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(isOrderProcessFlow){
			switch (item.getItemId()) {
			case android.R.id.home:
				// Only the up button is handled here; every other item falls through to the
				// superclass.
				setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void addNewAddress(int deliveryAddressId) {
		// Opens an empty form in place of the list; its arguments hold only the given address id.
		loadNewDelAddressFragment(true, null, deliveryAddressId);
	}

}
