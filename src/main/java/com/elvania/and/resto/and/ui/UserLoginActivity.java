/*
 * Login screen built on CommonLoginActivity: it wires the forgot-password link, social sign-in
 * buttons and a show/hide password toggle, and routes the login, register and home buttons. After
 * a login, navigate opens the menu home and closes this activity. A wrong-password dialog either
 * refocuses the password field or starts a forgot-password request for the entered login id.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.restaurant.victorskafe.R;

public class UserLoginActivity extends CommonLoginActivity implements RestoCustomListener {

	/**
	 * Starts false, meaning the password is masked; flipped by each tap on the eye image.
	 */
	boolean isShowingPwd = false;
	boolean isFromRestaurantSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_new);
		findViewById(R.id.txtViewForgotPwd).setOnClickListener(this);
		setSocialAccountButtons();
		// Falls back to the field's current value, false, when the extra is absent.
		isFromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection",isFromRestaurantSelection);
		findViewById(R.id.imgShowPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView imgView = ((ImageView) v);
				EditText editTxtPwd = ((EditText) findViewById(R.id.editTxtPwd));
				// A null transformation shows plain text; the old flag is read before it is
				// flipped, so the first tap unmasks.
				editTxtPwd.setTransformationMethod(!isShowingPwd ? null :new PasswordTransformationMethod());
				isShowingPwd = !isShowingPwd;
				if(isShowingPwd){
					imgView.setImageResource(R.drawable.showpass);
					imgView.setColorFilter(getApplicationContext().getResources().getColor(R.color.gray));
				}
				else {
					imgView.setImageResource(R.drawable.hidepass);
					imgView.clearColorFilter();
				}

			}
		});


	}

	
	public void onClickOfLoginButton(View v) {	
		validateUser();
	}


	public void onClickOfHomeButton(View v) {	
		// Switches the current login to the guest id before opening the menu, and finish removes
		// this screen from the back stack.
		new AppService(this).changeCurrentLoginPersonId(GUEST_USER_ID);
		new OrderService(UserLoginActivity.this).navigate2MenuHomeActivity();
		finish();
	}
	
	public void onClickOfRegButton(View v) {	
		new PersonService(UserLoginActivity.this).navigateToRegisterActivity(false);		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtViewForgotPwd) {
			navigateToForgotPwd(isFromRestaurantSelection);
		}else if(v.getId() == R.id.sign_in_button && AndroidAppUtil.isInternetAvailableWithMsg(getApplicationContext())){
			proceedGoogleLogin();
		}
	}
	
	@Override
	public void onDialogButtonClicked(boolean isOkBtnClicked) {				
		// OK on the wrong-password dialog refocuses the password field and asks for the soft
		// keyboard; the other button requests a password reset with the untrimmed login id.
		if(isOkBtnClicked && currentDialogAction == DIALOG_ACTION_WrongPassword) {		
	         EditText editTxtPwd = (EditText) findViewById(R.id.editTxtPwd);
	         editTxtPwd.requestFocus();
	         InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	         mInputMethodManager.showSoftInput(editTxtPwd, InputMethodManager.SHOW_IMPLICIT);	
		}else if(!isOkBtnClicked && currentDialogAction == DIALOG_ACTION_WrongPassword) {
			new ForgotPwdTask(UserLoginActivity.this, ((EditText) findViewById(R.id.editTxtLoginId)).getText().toString()).execute();
		}
		// Reset after every click so a later dialog does not reuse the wrong-password handling.
		currentDialogAction = 0;
	}

    @Override
    public void onPaymentTokenCreated(String token, String errorMsg) {

    }

    @Override
    public void onPaymentCompleted(boolean isPaymentSucess, String message) {

    }

    @Override
	public void onDateTimeSelected(long selectedDateTmInMs) {

	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData deliveryAddressData) {

	}

	@Override
	public void onItemSelected(int position, int selectedValue, int actionType) {

	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}


	@Override
	protected void navigate() {
		new OrderService(UserLoginActivity.this).navigate2MenuHomeActivity();
		finish();
	}
}
