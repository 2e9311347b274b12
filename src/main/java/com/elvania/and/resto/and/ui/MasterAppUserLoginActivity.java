/*
 * Login screen for the master app. On create it reads whether it was opened from restaurant
 * selection, runs a reveal animation once after the first layout, and wires the forgot-password,
 * social sign-in and show-password controls. The login button hands off to the inherited
 * validateUser(). navigate() uses the same intent flag and the app state's order in progress to
 * pick the next screen, then closes this one. A wrong-password dialog either clears the password
 * field for another try or starts a forgot-password request.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.restaurant.victorskafe.R;

public class MasterAppUserLoginActivity extends CommonLoginActivity implements RestoCustomListener {

	View rootView;
	boolean isFromRestaurantSelection;
	boolean isShowingPwd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_masterapp_login);
		rootView = findViewById(R.id.rootView);
		// The field's own initial value, false, is the default when the intent carries no such
		// extra.
		isFromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", isFromRestaurantSelection);
		ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // The work waits for the first global layout pass, and the listener removes itself
            // first, so the animation and click wiring run only once rather than on every layout.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	AndroidAppUtil.revealCircleAnimation(rootView, 2, 0, 0, 500L);
                	// Before Jelly Bean the removal method is removeGlobalOnLayoutListener; the
                	// newer name exists from Jelly Bean on.
                	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                    	rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                	View view = findViewById(R.id.txtViewForgotPwd);
                	view.setOnClickListener(MasterAppUserLoginActivity.this);
                	setSocialAccountButtons();
                }
            });
		}
		
		findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View imgView) {
				ImageView imageView = (ImageView)imgView;
				EditText editTxtPwd = ((EditText)findViewById(R.id.editTxtPwd));
				// isShowingPwd is read before it flips. From false, a null transformation shows
				// plain text, the flag becomes true, and the "showpass" icon is drawn with a gray
				// filter. The next tap restores masking and the unfiltered "hidepass" icon.
				editTxtPwd.setTransformationMethod(isShowingPwd ? new PasswordTransformationMethod() : null);
				isShowingPwd = !isShowingPwd;
				if(isShowingPwd){
					imageView.setImageResource(R.drawable.showpass);
					imageView.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
				}else{
					imageView.setImageResource(R.drawable.hidepass);
					imageView.clearColorFilter();
				}
			}
		});
	}
	
	public void onClickOfLoginButton(View view) {
		validateUser();
	}

	public void onClickOfHomeButton(View view) {
		navigate();
	}

	public void onClickOfRegButton(View view) {
		// Reads the extra straight from the intent with a default of false instead of using the
		// field.
		new PersonService(this).navigateToRegisterActivity(getIntent().getBooleanExtra("isFromRestaurantSelection", false));
	}

	@Override
	public void onClick(View view) {
		// One handler serves both the forgot-password text and the Google sign-in button. Sign-in
		// starts only when the connectivity check returns true.
		if(view.getId() == R.id.txtViewForgotPwd){
			navigateToForgotPwd(isFromRestaurantSelection);
		} else if(view.getId() == R.id.sign_in_button){
    		if(AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext()))
    			proceedGoogleLogin();
    	}
	}
	
	/**
	 * Acts only when the pending action is the wrong-password dialog. Positive clears and focuses
	 * the password field and asks for the soft keyboard. Negative sends a forgot-password task for
	 * the login id currently typed.
	 */
	@Override
	public void onDialogButtonClicked(boolean isPositiveBtnClkicked) {
		// dialog action 1: wrong password was entered
		if(isPositiveBtnClkicked && currentDialogAction == DIALOG_ACTION_WrongPassword) {
			EditText pwdTxt = (EditText)findViewById(R.id.editTxtPwd);
			pwdTxt.setText("");
			pwdTxt.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(pwdTxt, InputMethodManager.SHOW_IMPLICIT);
		} else if(!isPositiveBtnClkicked && currentDialogAction == DIALOG_ACTION_WrongPassword) {
			String userIdString = ((EditText)findViewById(R.id.editTxtLoginId)).getText().toString();
			new ForgotPwdTask(this, userIdString).execute();
		}
		// Reset so a later dialog callback does not reuse the wrong-password action.
		currentDialogAction = 0;
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    }

	/**
	 * Goes to the menu home when an order id above 0 is in progress or the screen was not opened
	 * from restaurant selection. For example, order 0 with the flag true returns to restaurant
	 * selection. finish() then takes login off the back stack.
	 */
	@Override
	protected void navigate() {
		if(RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess() > 0 ||
				!getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
			new OrderService(this).navigate2MenuHomeActivity();
		}else{
			if(getIntent().getBooleanExtra("isFromRestaurantSelection", false))
				navigateToRestaurantSelectionActivity();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back only plays the reverse reveal animation; super.onBackPressed() is not called here.
		AndroidAppUtil.reverseRevealCircleAnimation(this, rootView);
	}

	/**
	 * Listener callbacks with no effect on this screen.
	 */
	@Override
	public void onItemSelected(int action, int flowNumber, int extra) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData addressData) {
	}

	@Override
	public void onPaymentTokenCreated(String tokenId, String errorMsg) {
	}

	@Override
	public void onPaymentCompleted(boolean isSuccess, String message) {
	}

	@Override
	public void onDateTimeSelected(long scheduleTime) {
	}
}
