/*
 * Drives a step-by-step review of the order in progress. The steps are time, tip or operations
 * fee, discounts, details, gift a meal, summary and payment. Each step is shown as a fragment in
 * one container and marked by a radio tab. Tab clicks and the steps' continue callbacks both end
 * in the load methods, which set currentAction, mark and scroll the tab, and swap the fragment
 * through loadFragment. The tab handler and onClickOfContinue open steps other than time only when
 * currentSelectedTime is above 0. One dialog callback serves several prompts, so
 * currentDialogAction must be set before a dialog is shown, and it is cleared after the answer.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.CreditService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

public class FinalizeOrderActivity extends AppCompatActivity implements RestoCustomListener,
										OnClickOfContinueListener, ApplyCreditOrGCDialogFragment.CreditApplyListener, GiftCardCodeDialogFragment.GiftcardCodeReceiver,
										CloseOrderDealsDialogFragment.CloseOrderDealDialogClosed, TimeSelectorFragment.TimeSelectorCallback {

	/**
	 * Values for currentDialogAction, which tells the shared onDialogButtonClicked which prompt
	 * was answered; 0 means none.
	 */
	private static final int DIALOG_ACTION_BackKeyPress = 1;
	private static final int DIALOG_ACTION_HomeButtonClicked = 2;
	private static final int DIALOG_ACTION_AttachGiftCard = 3;
	
	int headerTxtColor;
	int themeColor;
	int alterThemeColor;
	RadioButton radioBtnTimeSelector;
	RadioButton radioBtnTip;
	RadioButton radioBtnDiscounts; 
	RadioButton radioBtnDetails; 
	RadioButton radioBtnGiftMeal;
	RadioButton radioBtnSummary; 
	RadioButton radioBtnPayment;
	
	RadioButton lastSelectedRadioBtn;
	String currency;
	/**
	 * The step last loaded; the tip, discounts and payment tab listeners ignore a click on the
	 * step already shown.
	 */
	Action currentAction;
	/**
	 * Both fields point at the shown step; a null fragment makes loadFragment add rather than
	 * replace.
	 */
	Fragment fragment;
	Object currentFragment;
	HorizontalScrollView horizontalScrollView;
	boolean isLoggedInUser = false;
	int currentDialogAction = 0;
	/**
	 * Position of the last loaded step, 0 for time and 1 for every other step, compared in
	 * loadFragment to pick the slide direction.
	 */
	int lastIndex = 0;
	/**
	 * Resource id of the tab to mark at the end of onClickSelectOptions; reset to 0 once used.
	 */
	int lastVisitedId = 0;
	OrderData orderData;
	String gcCode;
	/**
	 * Chosen order time; 0 means none, and it is kept across recreation through
	 * onSaveInstanceState.
	 */
	long currentSelectedTime = 0L;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizeorder);
        isLoggedInUser = (AndroidAppUtil.getUserLogInStatus(getApplication()) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn)?true:false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Review Order");
        
        // Only non-master apps tint the toolbar with the configured theme and header text colours.
        if(!AndroidAppUtil.isMasterApp()) {
        	toolbar.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(FinalizeOrderActivity.this, "APP_CUST_THEME_COLOR"));
        	toolbar.setTitleTextColor(AppCustomizationUtil.getAppConfigMapValue(FinalizeOrderActivity.this, "APP_CUST_HEADER_TEXT_COLOR"));
        }
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The order in progress is read here; the payment tab reads it again for its zero-total
        // check.
        orderData = new OrderService(FinalizeOrderActivity.this).getOrderData(RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
        currency = RestoAppCache.getAppState(this).getCurrency();
        
        headerTxtColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_HEADER_TEXT_COLOR");
        themeColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_THEME_COLOR");
        alterThemeColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_THEME_COLOR_ALT");
        initializeView();
        // The time step loads only on a fresh start. After recreation the fragment manager
        // restores the shown fragment, which is taken up again with the selected time.
        if(savedInstanceState == null) {
        	loadTimeSloatFragment();
        } else {
        	fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        	currentFragment = fragment;
        	currentSelectedTime = savedInstanceState.getLong("currentSelectedTime");
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("currentSelectedTime", currentSelectedTime);
	}
    
	 public void initializeView() {
			horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonatalView);
			//Time selector
			radioBtnTimeSelector = (RadioButton) findViewById(R.id.txtViewSelectTime);
			//Add tip/Operation fees
			radioBtnTip = (RadioButton) findViewById(R.id.txtViewAddTip);
			//Benefits
			radioBtnDiscounts = (RadioButton) findViewById(R.id.txtViewAddBenefit);
			//Add details
			radioBtnDetails = (RadioButton) findViewById(R.id.txtViewAddDetails);
			//Gift a meal
			radioBtnGiftMeal = (RadioButton) findViewById(R.id.txtViewGiftaMeal);
			//Summary
			radioBtnSummary = (RadioButton) findViewById(R.id.txtViewSummary);
			//Payment
			radioBtnPayment =  (RadioButton) findViewById(R.id.txtViewPayment);
			
			// The time tab starts as the remembered tab, so a failed time check scrolls back to
			// it.
			lastSelectedRadioBtn = (RadioButton) findViewById(R.id.txtViewSelectTime);
			
			radioBtnTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a radio tab checks it at once, so when a discounts or payment step
					// is open its tab is checked again. The open step's continueClick then gets
					// TIP as the target. Other steps go through the common handler.
					if( currentAction != Action.TIP) {
						if(currentFragment instanceof BenefitsFragment) {
							radioBtnDiscounts.setChecked(true);
							((BenefitsFragment)currentFragment).continueClick(Action.TIP);	
						} else if(currentFragment instanceof PaymentFragmentNew) {
							radioBtnPayment.setChecked(true);
							((PaymentFragmentNew)currentFragment).continueClick(Action.TIP);
						} else {
							onClickSelectOptions.onClick(v);
						}
					}
				}
			});
			
			radioBtnDiscounts.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same hand-off as the tip tab: an open tip or payment step gets continueClick
					// with BENEFIT, with its own tab checked again, and other steps go through the
					// common handler.
					if(currentAction != Action.BENEFIT) {
						if(currentFragment instanceof TipFragment) {
							radioBtnTip.setChecked(true);
							((TipFragment)currentFragment).continueClick(Action.BENEFIT);
						} else if(currentFragment instanceof PaymentFragmentNew) {
							radioBtnPayment.setChecked(true);
							((PaymentFragmentNew)currentFragment).continueClick(Action.BENEFIT);
						} else {
							onClickSelectOptions.onClick(v);
						}
					}
				}
			});
			
			// With tips treated as a service charge, the tip tab is labelled as an operations fee.
			if("Y".equals(RestoAppCache.getAppState(getApplication()).getTipAsService())) {
				radioBtnTip.setText("Operations Fee");
			}
			
			radioBtnPayment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentAction != Action.PAYMENT) {
						if(currentFragment instanceof TipFragment) {
							radioBtnTip.setChecked(true);
							((TipFragment)currentFragment).continueClick(Action.PAYMENT);
						} else if(currentFragment instanceof BenefitsFragment) {
							radioBtnDiscounts.setChecked(true);
							((BenefitsFragment)currentFragment).continueClick(Action.PAYMENT);
						}
					}
				}
			});
			initializeTabs();
	   }  
	
	    @Override
		public void onDialogButtonClicked(boolean isPositive) {
	    	// A Yes to the back or up prompt discards this visit's checkout state before leaving.
	    	// The order is re-read, available credits and the time slot are cleared, and credits
	    	// applied to the order are set to 0. An order already given a server id above 0 has
	    	// that id reset to 0. A No leaves the user on the screen.
	    	if (currentDialogAction == DIALOG_ACTION_BackKeyPress || currentDialogAction == DIALOG_ACTION_HomeButtonClicked) {
	    		if (isPositive) {
	    			orderData = new OrderService(this).getOrderData(orderData.getAppOrderId(), null, -1, false, 0);
	    			new OrderService(getApplicationContext()).saveAvailableCredits(0F);
	    			new OrderService(FinalizeOrderActivity.this).setSelectTimeSloat(0L);
	    			new CreditService(FinalizeOrderActivity.this).applyCredits(orderData, 0F);
	    			if(orderData.getOrderId() > 0) {
	    				orderData.setOrderId(0);
	    				new OrderService(FinalizeOrderActivity.this).resetOrderInfo(orderData, true);
	    			}
	    			if(currentDialogAction == DIALOG_ACTION_BackKeyPress) {
	    				super.onBackPressed();
	    			} else {
	    				// The parent is told through isSyncData to resync its data after the order
	    				// was reset.
	    				Intent upIntent = NavUtils.getParentActivityIntent(this);
	    				upIntent.putExtra("isSyncData", true);
	    				NavUtils.navigateUpTo(this, upIntent);
	    			}
	    		}
	    	} else if (currentDialogAction == DIALOG_ACTION_AttachGiftCard) {
	    		((PaymentFragmentNew)currentFragment).onGetGiftCardCode(gcCode, isPositive);
	    	}
	    	// Cleared so a later dialog answer does not repeat this action.
	    	currentDialogAction = 0;
	    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		getMenuInflater().inflate(R.menu.finalizeorder, menu);
		View view = getLayoutInflater().inflate(R.layout.actionview_finalizeorder, null);
		// The steps menu item shows a custom layout in place of a plain icon or title.
		MenuItemCompat.setActionView(menu.findItem(R.id.menu_steps), view);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public void onClickOfContinue(Action action) {
		// Called by the steps' continue buttons. Only the time step opens without a chosen time.
		// The summary also opens the closing-deals dialog first.
		switch (action) {
		case TIMESELECTOR:
				loadTimeSloatFragment();
			break;
		case TIP:
			// Without a time nothing happens here; unlike the tab handler, no prompt is shown.
			if(isOrderTimeSelected()) {
				loadTipFragment();
			}
			break;
		case BENEFIT:
			if(isOrderTimeSelected()) {
				loadBenefitFragment();
			}
			break;
		case DETAILS:
			if(isOrderTimeSelected()) {
				loadDetails();
			}
			break;
		case GIFTAMEAL:
			if(isOrderTimeSelected()) {
				loadGiftAMeal();
			}
			break;
		case SUMMARY:
			if(isOrderTimeSelected()) {
				showAddonMenuDialog();
				loadSummary();
			}
			break;
		case PAYMENT:
			if(isOrderTimeSelected()) {
				loadPaymentFragment();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the button and scrolls the tab strip to the view with currentId.
	 */
	public void selectTab(final RadioButton radioButton, int currentId) {
		radioButton.setChecked(true);
		scrollSmooth(findViewById(currentId));
	}
	
	@Override
    public void onBackPressed() {
		// Back does not leave at once: a confirmation is shown, and onDialogButtonClicked performs
		// the reset and back navigation on Yes.
		currentDialogAction = DIALOG_ACTION_BackKeyPress;
		showCommonDialog(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo),  R.drawable.ic_review_order);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// The toolbar up arrow uses the same confirmation as back; only the navigation
            	// after Yes differs.
            	currentDialogAction = DIALOG_ACTION_HomeButtonClicked;
        		showCommonDialog(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo),  R.drawable.ic_review_order);
                return true;
            }
        	return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onApplyCredit(String creditRef, float creditAmt) {
		// Credit callbacks are acted on only while the payment step is shown; otherwise they are
		// dropped.
		if(currentFragment instanceof PaymentFragmentNew) {
			((PaymentFragmentNew)currentFragment).onApplyCredit(creditRef, creditAmt);
		}
	}
	
	@Override
	public void onPaymentTokenCreated(String token, String errorMsg) { }
	
	@Override
	public void onShowApplyGiftCardDialog() {
		if(currentFragment instanceof PaymentFragmentNew) {
			((PaymentFragmentNew)currentFragment).showGiftCardDialog();
		}
	}

	@Override
	public void onGiftcardCodeRead(String code) {
		if(currentFragment instanceof PaymentFragmentNew) {
			gcCode = code;
			// Logged-in users are asked whether to attach the card, and the answer arrives in
			// onDialogButtonClicked. Guests pass the code on at once with false.
			if (AndroidAppUtil.getUserLogInStatus(this) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn) {
				currentDialogAction = DIALOG_ACTION_AttachGiftCard;
				CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this, false, true, true);
				commonAlertDialog.showDialog(this, getString(R.string.lblAttachGCMsg), "Yes", "No");
			} else {
				((PaymentFragmentNew)currentFragment).onGetGiftCardCode(code, false);
			}
		}
	}

	@Override
	public void onItemSelected(int itemId, int selectPos, int value) { //NOT REQUIRED

	}

	@Override
	public void onPaymentCompleted(boolean submitSuccess, String message) { //NOT REQUIRED

	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData selectedAddress) { //NOT REQUIRED
	}

	@Override
	public void onDateTimeSelected(long dateTime) { //NOT REQUIRED
	}

	public void showAddonMenuDialog() {
		// Its close is reported to onCloseOrderDealDialogClosed, where validation may run before
		// the summary is refreshed.
		new CloseOrderDealsDialogFragment().show(getSupportFragmentManager(), "");
	}
	
	@Override
	public void onCloseOrderDealDialogClosed(boolean isValidateRequired) {
		if(isValidateRequired) {
			// The order is re-read so the background validation works on the state left by the
			// deals dialog.
			orderData = new OrderService(this).getOrderData(RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
			new ValidateOrderAfterClosedDealTask(this).execute();
		} else {
			navigate2PaymentAfterClosedDeal();
		}
	}
	
	private void navigate2PaymentAfterClosedDeal() {
		// When the summary step is already shown, detaching and attaching it in one transaction
		// rebuilds its view, so it picks up the changed order.
		radioBtnSummary.setChecked(true);
		if(currentFragment instanceof OrderSummaryFragment) {
			 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			 ft.detach((Fragment) currentFragment);
			 ft.attach((Fragment) currentFragment);
			 ft.commit();
		}
	}
	
	/**
	 * Runs the closed-deal validation off the UI thread. onPostExecute then reads the result
	 * messages from the same orderData object.
	 */
	public class ValidateOrderAfterClosedDealTask extends RestoCommonTask {
		 
	    public ValidateOrderAfterClosedDealTask(Activity activity) {
	        super(activity, false);
	    }
	 
	    // automatically done on worker thread (separate from UI thread)
	    @Override
	    protected Void doInBackground(Void... params) {
	    	new OrderDetailService(appContext).validateOrderAfterClosedDeal(orderData);
	        return null;
	    }
	 
	    // can use UI thread here
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// A delivery-address message is checked first and stops here without refreshing the
	    	// summary. With the back-key action set, a confirming answer runs the same reset and
	    	// back navigation as a back press.
	    	if(!AndroidAppUtil.isBlank(orderData.getClosedDeal_DelAddressValMsg())) {
	    		currentDialogAction = DIALOG_ACTION_BackKeyPress;
	        	showCommonDialog(getResources().getString(R.string.lblDeals), orderData.getClosedDeal_DelAddressValMsg(), getResources().getString(R.string.lblOk), null,  R.drawable.ic_deltag); 
	    	}  else if(!AndroidAppUtil.isBlank(orderData.getClosedDeal_CouponValMsg())) {
	    		// Zero makes the answer to the coupon message a no-op in onDialogButtonClicked;
	    		// the summary shown is rebuilt without the coupon.
	    		currentDialogAction = 0;
	    		showCommonDialog(getResources().getString(R.string.lblDeals), orderData.getClosedDeal_CouponValMsg(), getResources().getString(R.string.lblOk), null,  R.drawable.ic_deltag); 
	    		// A shown discounts step reloads its order object so it no longer reflects the
	    		// removed coupon.
	    		if(currentFragment instanceof BenefitsFragment) {
	    			((BenefitsFragment)currentFragment).reloadOrderDataObj();
	    		}
	    		navigate2PaymentAfterClosedDeal();
	    	} else {
	    		navigate2PaymentAfterClosedDeal();
	    	}
	    }
	}

	@Override
	public void onTimeSelected(long time) {
		loadTipFragment();
		// A time above 0 unlocks every other step through isOrderTimeSelected.
		this.currentSelectedTime = time;
	}

	public void initializeTabs() {
		// The gift-meal flag read here decides the tab's visibility below, with the same rule
		// isGiftMealDetail applies.
		new PersonService(getApplication()).isPersonMobileAndEmailAvailable();
		String giftAMeal = new OrderService(getApplication()).getGiftAMeal();
		
		// The tip and discounts tabs keep the listeners set in initializeView, which save the open
		// step first.
		findViewById(R.id.txtViewSelectTime).setOnClickListener(onClickSelectOptions);
		findViewById(R.id.txtViewAddDetails).setVisibility(View.VISIBLE);
		findViewById(R.id.txtViewAddDetails)
				.setOnClickListener(onClickSelectOptions);
		
		findViewById(R.id.txtViewGiftaMeal).setOnClickListener(onClickSelectOptions);
		// The gift-meal tab shows only for logged-in users when the gift-a-meal flag is "Y" in any
		// letter case.
		findViewById(R.id.txtViewGiftaMeal).setVisibility(isLoggedInUser && "Y".equalsIgnoreCase(giftAMeal) ? View.VISIBLE : View.GONE);

		findViewById(R.id.txtViewSummary).setOnClickListener(onClickSelectOptions);
		findViewById(R.id.txtViewPayment).setOnClickListener(onClickSelectOptions);
	}

	/**
	 * Slide direction comes from the index: moving from time (0) to a step (1) enters from the
	 * right, and 1 to 0 enters from the left. Between two steps of index 1 no animation is set.
	 * The first load adds to the empty container and later loads replace; after recreation the
	 * restored fragment makes this a replace.
	 */
	public void loadFragment(Fragment fragment, int index) {
		AndroidAppUtil.hideKeyboard(this);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if(lastIndex < index ) {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
		} else if(lastIndex != index ) {
			fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
		}
		
		if (this.fragment != null) {	
			fragmentTransaction.replace(R.id.fragmentContainer, fragment).commit();
		} else {
			fragmentTransaction.add(R.id.fragmentContainer, fragment).commit();
		}
		this.fragment = fragment;
		this.currentFragment = this.fragment;
		this.lastIndex = index;
	}
	
	/**
	 * Common handler for the tabs. It loads the chosen step if its checks pass. It then scrolls to
	 * the clicked tab, and brings the user back to the time tab when no time is set. Last, it
	 * marks the tab held in lastVisitedId.
	 */
	View.OnClickListener onClickSelectOptions = new View.OnClickListener() {
	 
	    @Override
	    public void onClick(View v) {
	
	    	switch (v.getId()) {
			// Each load stores the clicked id, so the tab is marked at the end; a failed check
			// leaves it 0 and no tab is re-marked here.
			case R.id.txtViewAddDetails:
				if(isOrderTimeSelected()) {
					loadDetails();
					lastVisitedId = v.getId();
				}
				break;
			case R.id.txtViewAddTip:
				if(isOrderTimeSelected()) {
					loadTipFragment();
					lastVisitedId = v.getId();
				}
				break;
			case R.id.txtViewSelectTime:
					loadTimeSloatFragment();
					lastVisitedId = v.getId();
				break;
			case R.id.txtViewAddBenefit:
				if(isOrderTimeSelected()) {
					loadBenefitFragment();
					lastVisitedId = v.getId();
				}
				break;
			case R.id.txtViewGiftaMeal:
				if(isOrderTimeSelected()) {
					loadGiftAMeal();
					lastVisitedId = v.getId();
				}
				break;
			case R.id.txtViewSummary:
				// Each check shows its own dialog, and && stops at the first failure, so only one
				// message appears. isGiftAMealDetailMissing returns true when gift-meal details are
				// missing, which is why it is negated.
				if(isOrderTimeSelected() && !isGiftAMealDetailMissing(R.id.txtViewAddDetails) && isPersonDetailAvailable()) {
					loadSummary();
					lastVisitedId = v.getId();
				}
				break;
			case R.id.txtViewPayment:
				if(isOrderTimeSelected() && !isGiftAMealDetailMissing(R.id.txtViewAddDetails) && isPersonDetailAvailable()) {
					// A zero total never opens payment. The summary tab is re-checked instead, and
					// the return skips the scrolling and time check below. The order is read again,
					// since tip and discounts change its total.
					orderData = new OrderService(FinalizeOrderActivity.this).getOrderData(orderData.getAppOrderId(), null, -1, false, 0);
					if (orderData.getTotalBill() == 0) {
						radioBtnPayment.setChecked(false);
						radioBtnSummary.setChecked(true);
						return;
					} else {
						if (currentFragment instanceof OrderSummaryFragment) {
							((OrderSummaryFragment)currentFragment).resetGiftCardCredit();
						}
						// An open tip or discounts step is saved through its continue handler, which
						// then opens payment.
						if (currentFragment instanceof TipFragment) {
							radioBtnTip.setChecked(true);
							((TipFragment)currentFragment).continueClick(Action.PAYMENT);
						} else if (currentFragment instanceof BenefitsFragment) {
							radioBtnDiscounts.setChecked(true);
							((BenefitsFragment)currentFragment).continueClick(Action.PAYMENT);
						} else {
							loadPaymentFragment();
							lastVisitedId = v.getId();
						}
					}
				}
				break;
			default:
				break;
			}
	    	// Runs for every click except the zero-total payment case, which returns early.
	    	scrollSmooth(v);
	    	
	    	// Example: tapping Summary with no time fails the first check, so lastVisitedId stays
	    	// 0. It is then set to the time tab, which is scrolled to, and a prompt asks for a
	    	// time. The block below checks the time tab.
	    	if(!isOrderTimeSelected()) {
	    		lastVisitedId = R.id.txtViewSelectTime;
	    		scrollSmooth(lastSelectedRadioBtn);
	    		showCommonDialog("Select time", "Please select order time to food prepration.", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
	    	}
	    	
	    	// 0 means no tab to re-check, for example when a check failed. isGiftAMealDetailMissing sets
	    	// it to the details tab, which marks that tab without loading its step.
	    	if(lastVisitedId > 0) {
				lastSelectedRadioBtn = (RadioButton) findViewById(lastVisitedId);
				selectTab(lastSelectedRadioBtn, lastVisitedId);
				lastVisitedId = 0;
			}
	    	
	    	if(!AppUtil.isBlank("")) {
				CommonAlertDialog commonAlertDialog = new CommonAlertDialog(FinalizeOrderActivity.this, false);
				commonAlertDialog.showDialog(FinalizeOrderActivity.this, "", getString(R.string.lblOk), null);
			}
	    }
	};
    
	private void loadTipFragment() {
    	currentAction = Action.TIP;
    	selectTab(radioBtnTip, R.id.txtViewAddTip);
       	// A new TipFragment is created on every visit; the step keeps no fragment instance between
       	// loads.
       	Fragment fragment = new TipFragment(); 
       	loadFragment(fragment, 1);
    }
    
    /**
     * LoadBenefitFragment method is used to navigate user on Discounts step.
     */
    private void loadBenefitFragment() {
    	currentAction = Action.BENEFIT;
    	selectTab(radioBtnDiscounts, R.id.txtViewAddBenefit);
    	Fragment fragment = new BenefitsFragment(); 
       	loadFragment(fragment, 1);
 	}
    
   /**
    * LoadGiftAMeal method is used to navigate user on GiftAMeal step.
    */
    private void loadGiftAMeal() {
    	currentAction = Action.GIFTAMEAL;
    	RadioButton radioButton = (RadioButton) findViewById(R.id.txtViewGiftaMeal);
    	selectTab(radioButton, R.id.txtViewGiftaMeal);
    	Fragment fragment = new GiftAMealFragment(); 
       	loadFragment(fragment, 1);
    }
    
    /**
     * loadPaymentFragment method is used to navigate user on Payment Process step.
     */
    private void loadPaymentFragment() {
    	currentAction = Action.PAYMENT;
    	selectTab(radioBtnPayment, R.id.txtViewPayment);
    	Fragment fragment = new PaymentFragmentNew();
    	Bundle args = new Bundle();
        // The payment step is told it is paying for an order, through the paymentType argument.
        args.putInt("paymentType", AndroidAppConstants.PAYMENT4ORDER);
        fragment.setArguments(args);
    	loadFragment(fragment, 1);
	}
    
    /**
     * loadTimeSloatFragment method is used to navigate user on TimeSloat step.
     */
     private void loadTimeSloatFragment() {
    	currentAction = Action.TIMESELECTOR;
    	selectTab(radioBtnTimeSelector, R.id.txtViewSelectTime);
    	// Unlike the other steps, the time step comes from TimeSelectorFragment.getInstance and
    	// loads at index 0, so leaving it slides forward.
    	Fragment fragment = TimeSelectorFragment.getInstance();
       	loadFragment(fragment, 0);
    }
    
    /**
     * LoadDetails method is used to navigate user on EnterDetails step.
    */
    private void loadDetails() {
    	currentAction = Action.DETAILS;
    	selectTab(radioBtnDetails, R.id.txtViewAddDetails);
    	Fragment fragment = new UserDetailFragment(); 
       	loadFragment(fragment, 1);
    }
    
   /**
    * LoadSummary method is used to navigate user on ReviewOrder step
    */
    public void loadSummary() {
    	currentAction = Action.SUMMARY;
    	selectTab(radioBtnSummary, R.id.txtViewSummary);
    	Fragment fragment = new OrderSummaryFragment(); 
       	loadFragment(fragment, 1);
    }
    
    /**
     * scrollSmooth method is used to attach smoothScrolling on TabsView.
     */
   private void scrollSmooth(View view){
	   // Scrolls the strip so the tab's left edge plus its left padding sits at the start of the
	   // visible area.
	   horizontalScrollView.smoothScrollTo(view.getLeft() + view.getPaddingLeft(), view.getTop());
    }

    /**
     * isPersonDetailAvailable method is used to check availability of user details 
     * which are used for placed order.
     */
    public boolean isPersonDetailAvailable() {
    	// With no stored person, the user is told and moved to the details step. A person whose
    	// phone number is blank also fails, but with no dialog.
    	PersonData personData = new PersonService(getApplication()).getPersonDetail();
    	if(personData == null) {
    		showCommonDialog("Details", "Please enter user details.", getResources().getString(R.string.lblOk), null,  R.drawable.ic_delphone);
    		setLastSelected();
    	}
    	return personData != null && !AppUtil.isBlank(personData.getPhoneNumber());
    }
    
    /**
     * isGiftMealDetail method is used to check availability of gift meal details 
     * which are used for placed order.
     */
    public boolean isGiftMealDetail() {
    	String giftAMeal = new OrderService(getApplication()).getGiftAMeal();
    	boolean isAvailable = true;
	   	// Details are required only for logged-in users with gift-a-meal set to "Y". Guests and
	   	// orders without the flag always pass. Example: a logged-in user with a friend email but a
	   	// blank mobile fails.
	   	if(isLoggedInUser && "Y".equalsIgnoreCase(giftAMeal)) {
	    	String frdEmil = new OrderService(getApplication()).getGiftMealFrdEmail();
	    	String frdMobile = new OrderService(getApplication()).getGiftMealFrdMobileNo();
	    	if(AppUtil.isBlank(frdEmil) || AppUtil.isBlank(frdMobile)) {
	    		isAvailable = false;
	    	}
	    }
    	return isAvailable;
    }
    
    /**
     * isGiftAMealDetailMissing method returns true and shows a dialog when the gift meal
     * details are missing at the time of place order.
     */
    public boolean isGiftAMealDetailMissing(int id) {
    	boolean status = false;
    	if(!isGiftMealDetail()) {
    		status = true;
    		showCommonDialog(getResources().getString(R.string.lblGiftMeal), getResources().getString(R.string.lblGiftMealDetails), getResources().getString(R.string.lblOk), null,  R.drawable.im_giftmeal);
    		// Storing the id lets onClickSelectOptions mark that tab after the dialog is shown.
    		lastVisitedId = id;
    	}
    	return status;
    }
    
    public boolean isOrderTimeSelected(){
    	// The time step reports its pick through onTimeSelected; until then the value is 0 and
    	// this returns false.
    	return currentSelectedTime > 0;
    }
   
   /**
    * setLastSelected method selects the details tab and opens the details step.
    */
   public void setLastSelected() {
	   RadioButton lastRadioBtn = (RadioButton) findViewById(R.id.txtViewAddDetails);
	   lastRadioBtn.setChecked(true);
	   scrollSmooth(lastRadioBtn);
	   // Also loads the details step, so a failed person check on the summary or payment tab shows
	   // the form to fill in.
	   loadDetails();
   }

	public void showCommonDialog(String title, String message,  String rightBtntext, String gravity, int drawableRes) {
		// The gravity parameter is passed in the position of the left-button text. Every caller in
		// this class gives null, so these dialogs show only the right button.
		AndroidAppUtil.showBottomSheetDialog(this, title, message, rightBtntext, gravity, drawableRes);
	}
	   
}
