/*
 * Runs the feedback screen, which switches between a submission form (scrollViewFbForm) and a list
 * of earlier feedback (listviewRecentFeedbacks) in one layout, using the form's visibility as the
 * only record of which view is showing. Submitting checks the inputs, builds a FeedbackData and
 * hands it to SubmitFeedbackTask; on success the shared currentDialogAction makes the OK button
 * open the menu home screen. The history view may first run SyncFeedbackTask, which calls
 * showFeedback again once it finishes. The isFeedbackSync flag and the menuEarlierFb menu item are
 * the state shared across these paths.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.FeedbackService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.FeedbackData;
import com.elvania.and.resto.vo.PersonData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class FeedbackActivity extends CommonActionBarActivity implements RestoCustomListener {

	/**
	 * Stored in currentDialogAction after a successful submit so that onDialogButtonClicked can
	 * tell the success dialog apart from error dialogs, which reset it to 0.
	 */
	private static final int DIALOG_ACTION_FBSubmitted = 1;
	/**
	 * Set in onPrepareOptionsMenu and null until then, so each use in showFeedback is guarded by a
	 * null check.
	 */
	MenuItem menuEarlierFb;
	PersonData personData;
	/**
	 * When false, the first request for the history runs a server sync before reading the feedback
	 * list.
	 */
	boolean isFeedbackSync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback_layout);
		setUpToolbar();

		setCustomTitle4ActionBar(getString(R.string.lblFeedback));

		int userLoggedInStatus = AndroidAppUtil.getUserLogInStatus(
				getApplicationContext());
		// Users who are not logged in start with the flag set, so they never trigger a sync and
		// only see the feedback list read in showFeedback.
		isFeedbackSync = (!(userLoggedInStatus == USER_LOGIN_STATUS_LoggedIn));

		findViewById(R.id.parentLayout).setBackgroundColor(
				AppCustomizationUtil.getAppConfigMapValue(
						getApplicationContext(),
						"APP_CUST_BACKGROUND_COLOR"));

		AppCustomizationUtil.getAppConfigMapValue(
				getApplicationContext(),
				"APP_CUST_HEADER_TEXT_COLOR");

		Button btnSubmitFb = (Button) findViewById(R.id.btnSubmitFeedback);
		// For a logged-in user, the form shows only the contact fields whose profile value is
		// blank; onClickSubmitFeedbackButton takes the others from personData.
		if (userLoggedInStatus == USER_LOGIN_STATUS_LoggedIn) {
			PersonService personService = new PersonService(
					getApplicationContext());
			personData = personService.getPersonDetail();

			EditText editTxtName = (EditText) findViewById(R.id.editTxtPersonName);
			EditText editEmail = (EditText) findViewById(R.id.editTxtPersonEmail);
			EditText editPhone = (EditText) findViewById(R.id.editTxtPersonContactNo);

			if (AndroidAppUtil.isBlank(personData.getCustomerName())) {
				editTxtName.setVisibility(View.VISIBLE);
			} else {
				editTxtName.setVisibility(View.GONE);
			}
			if (AndroidAppUtil.isBlank(personData.getEmailId())) {
				editEmail.setVisibility(View.VISIBLE);
			} else {
				editEmail.setVisibility(View.GONE);
			}
			if (AndroidAppUtil.isBlank(personData.getPhoneNumber())) {
				editPhone.setVisibility(View.VISIBLE);
			} else {
				editPhone.setVisibility(View.GONE);
			}
		}

		boolean isFeedbackNotification = getIntent().getBooleanExtra(
				"isFromNotification", false);

		// Opened from the feedback-reply notification: the notification is dismissed and the
		// history is shown at once, which may start a sync.
		if (isFeedbackNotification) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID_FeedbackReply);
			showFeedback(findViewById(R.id.scrollViewFbForm), false, false);
		}
	}

	/**
	 * Clears only EditTexts that are direct children of layoutFbForm; nested fields and the rating
	 * bar keep their values.
	 */
	private void clearEditTxts() {

		LinearLayout formLayout = (LinearLayout) findViewById(R.id.layoutFbForm);
		int maxCount = formLayout.getChildCount();

		for (int i = 0; i < maxCount; i++) {

			View view = formLayout.getChildAt(i);

			if (view instanceof EditText) {
				((EditText) view).setText("");
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			View formView = findViewById(R.id.scrollViewFbForm);
			// If the form is hidden, the history is showing, so Up returns to the form instead of
			// leaving the screen.
			boolean historyVisible = formView.getVisibility() != View.VISIBLE;
			if (historyVisible) {
				showFeedback(formView, historyVisible, true);
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		case R.id.action_FeedbackHistory:

			AndroidAppUtil.hideEditTextKeyboard(this,
					(EditText) findViewById(R.id.editTxtFeedback));

			View feedBackFormView = findViewById(R.id.scrollViewFbForm);

			// Toggles the view: with the form visible this passes false, which opens the history;
			// with the history visible it passes true, which returns to the form.
			boolean sHistoryView = feedBackFormView.getVisibility() != View.VISIBLE;
			showFeedback(feedBackFormView, sHistoryView, false);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * showHistory set to true means the history is currently showing, so the form is brought back;
	 * false opens the history unless backPress is set, in which case nothing changes.
	 */
	private void showFeedback(View formView, boolean showHistory,
			boolean backPress) {
		if (showHistory) {
			setCustomTitle4ActionBar(getString(R.string.lblFeedback));
			findViewById(R.id.listviewRecentFeedbacks).setVisibility(View.GONE);
			formView.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
			menuEarlierFb = (menuEarlierFb != null ? menuEarlierFb
					.setVisible(true) : null);

		} else {
			if (!backPress) {
				// A sync runs at most once per activity: the task sets isFeedbackSync to true
				// whatever the outcome and then calls this method again with the same arguments.
				if (!isFeedbackSync) {
					new SyncFeedbackTask(this, true).execute();
				} else {
					// Hides the history menu item while the list is showing; the form branch above
					// shows it again.
					menuEarlierFb = (menuEarlierFb != null ? menuEarlierFb
							.setVisible(false) : null);
					setCustomTitle4ActionBar(getString(R.string.lblOldFeedbacks));

					FeedbackService feedbackService = new FeedbackService(this);
					ArrayList<FeedbackData> feedbackList = feedbackService
							.getFeedbackList_app(RestoAppCache.getAppState(
									getApplicationContext())
									.getSelectedRestoId());

					// An empty list shows the no-data layout; a null list falls to the else
					// branch, where the adapter's getCount treats null as zero rows.
					if (feedbackList != null && feedbackList.size() <= 0) {
						findViewById(R.id.layoutDataNA).setVisibility(
								View.VISIBLE);
						findViewById(R.id.listviewRecentFeedbacks)
								.setVisibility(View.GONE);
					} else {
						findViewById(R.id.layoutDataNA).setVisibility(
								View.GONE);
						ListView list = (ListView) findViewById(R.id.listviewRecentFeedbacks);
						list.setAdapter(new FeedbackBaseAdapter(feedbackList,
								this, this));
						list.setVisibility(View.VISIBLE);
					}

					// The form is hidden last, and that hidden state is what later calls read as
					// the history being visible.
					formView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		View formView = findViewById(R.id.scrollViewFbForm);
		// With the form visible, showFeedback(false, true) does nothing and the default back
		// action runs; with the history visible it returns to the form and the back press is
		// consumed.
		boolean showHistory = formView.getVisibility() != View.VISIBLE;
		showFeedback(formView, showHistory, true);
		if (!showHistory)
			super.onBackPressed();
	}

	/**
	 * Sends one feedback entry in the background; result stays false if the service throws, and
	 * the exception message is then kept for the error dialog.
	 */
	class SubmitFeedbackTask extends RestoCommonTask {

		String error = null;
		boolean result = false;

		FeedbackData feedbackData = null;

		public SubmitFeedbackTask(Activity context, boolean disableScreen,
				FeedbackData feedbackData) {
			super(context, disableScreen);
			this.feedbackData = feedbackData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				FeedbackService feedbackService = new FeedbackService(
						appContext);
				result = feedbackService.submitFeedback_sync(feedbackData);
			} catch (ApplicationException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// On success the form is cleared and the dialog is shown with the extra true flag, the
			// only dialog here built that way.
			if (result) {
				currentDialogAction = DIALOG_ACTION_FBSubmitted;
				new CommonAlertDialog(FeedbackActivity.this, true)
						.showDialog(
								actContext,
								"Thank you for your feedback.\nAcme team will try best to make you happy.",
								getResources().getString(R.string.lblOk), null);
				clearEditTxts();
			} else {
				// Resetting to 0 stops OK on the error dialog from navigating away.
				currentDialogAction = 0;
				new CommonAlertDialog(FeedbackActivity.this)
						.showDialog(
								actContext,
								!AndroidAppUtil.isBlank(error) ? error
										: "Error occured while sending feedback.Try Again.",
								getResources().getString(R.string.lblOk), null);

			}
		}
	}

	public void onClickSubmitFeedbackButton(View v) {

		String name = "";
		String email = "";
		String contactNo = "";
		// Each contact value comes from the profile when personData holds a non-blank value,
		// otherwise from the form field, matching the fields onCreate shows.
		if (personData != null
				&& !AndroidAppUtil.isBlank(personData.getCustomerName())) {
			name = personData.getCustomerName();
		} else {
			EditText editTxtName = (EditText) findViewById(R.id.editTxtPersonName);
			name = editTxtName.getText().toString();
		}

		if (personData != null
				&& !AndroidAppUtil.isBlank(personData.getEmailId())) {
			email = personData.getEmailId();
		} else {
			EditText editEmail = (EditText) findViewById(R.id.editTxtPersonEmail);
			email = editEmail.getText().toString();
		}

		if (personData != null
				&& !AndroidAppUtil.isBlank(personData.getPhoneNumber())) {
			contactNo = personData.getPhoneNumber();
		} else {
			EditText editPhone = (EditText) findViewById(R.id.editTxtPersonContactNo);
			contactNo = editPhone.getText().toString();
		}

		EditText editTxtFb = (EditText) findViewById(R.id.editTxtFeedback);
		String feedback = editTxtFb.getText().toString();
		String contactError = null;

		// Checks run in this order and stop at the first failure: name, email, feedback text, then
		// the phone number, which is checked only when it is non-blank; short-circuiting means
		// contactError is assigned only in that case.
		if (AndroidAppUtil.isBlank(name)) {
			new CommonAlertDialog(FeedbackActivity.this).showDialog(
					FeedbackActivity.this, "Please enter your name.",
					getResources().getString(R.string.lblOk), null);
		} else if (AndroidAppUtil.isBlank(email)) {
			new CommonAlertDialog(FeedbackActivity.this).showDialog(
					FeedbackActivity.this, "Please enter your email Id.",
					getResources().getString(R.string.lblOk), null);
		} else if (AndroidAppUtil.isBlank(feedback)) {
			new CommonAlertDialog(FeedbackActivity.this).showDialog(
					FeedbackActivity.this, "Please enter your feedback.",
					getResources().getString(R.string.lblOk), null);
		} else if (!AndroidAppUtil.isBlank(contactNo)
				&& !AndroidAppUtil.isBlank((contactError = AndroidAppUtil
						.validatePhoneNumber(contactNo)))) {
			new CommonAlertDialog(FeedbackActivity.this).showDialog(
					FeedbackActivity.this, contactError,
					getResources().getString(R.string.lblOk), null);
		} else {

			AndroidAppUtil.hideEditTextKeyboard(this,
					(EditText) findViewById(R.id.editTxtFeedback));

			FeedbackData feedbackData = new FeedbackData();
			feedbackData.setFullName(name);
			feedbackData.setEmailId(email);
			// The phone number is normalized only after it has passed validatePhoneNumber, or when
			// it is blank.
			feedbackData.setContactNo(AndroidAppUtil
					.normalizePhoneNumber(contactNo));
			feedbackData.setFeedback(feedback);

			RatingBar rBar = (RatingBar) findViewById(R.id.ratingBar);
			// The rating is truncated to an int before it is sent as text, so 3.5 stars is sent as
			// "3".
			feedbackData
					.setRating(String.valueOf((int) rBar.getRating()));

			feedbackData.setPersonId(RestoAppCache.getAppConfig(
					getApplicationContext()).getCurrentLoginPersonId());
			feedbackData.setRestaurantId(RestoAppCache.getAppState(
					getApplicationContext()).getSelectedRestoId());
			feedbackData.setFbType("A");

			new SubmitFeedbackTask(FeedbackActivity.this, true, feedbackData)
					.execute();

		}

	}

	@Override
	public void onDialogButtonClicked(boolean isPositiveAction) {

		// Only OK on the success dialog leads anywhere; the action is reset first so the
		// navigation runs once.
		if (DIALOG_ACTION_FBSubmitted == currentDialogAction
				&& isPositiveAction) {
			currentDialogAction = 0;
			OrderService orderService = new OrderService(this);
			orderService.navigate2MenuHomeActivity();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		// setVisible returns the same MenuItem, so this stores the item for showFeedback and shows
		// it at the same time.
		menuEarlierFb = menu.findItem(R.id.action_FeedbackHistory)
				.setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Pulls feedback from the server in the background, then redraws the history from the local
	 * list whether or not the sync succeeded.
	 */
	class SyncFeedbackTask extends RestoCommonTask {

		String error = null;
		boolean result = false;

		public SyncFeedbackTask(Activity context, boolean disableScreen) {
			super(context, disableScreen);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				FeedbackService feedbackService = new FeedbackService(
						appContext);
				result = feedbackService.sync_feedbacks();
			} catch (ApplicationException e) {
				error = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Set before the redraw so that the showFeedback call below reads the list instead of
			// starting another sync.
			isFeedbackSync = true;
			showFeedback(findViewById(R.id.scrollViewFbForm), false, false);
		}
	}

	/**
	 * The RestoCustomListener callbacks below have empty bodies in this screen; this activity is
	 * also passed as the listener to FeedbackBaseAdapter.
	 */
	@Override
	public void onItemSelected(int position, int selectedQty,
			int totalItemCount) {
	}

	@Override
	public void onDateTimeSelected(long timeMillis) {
	}

	@Override
	public void onDeliveryOptionSelected(DelAddressData delAddressData) {
	}

	@Override
	public void onPaymentCompleted(boolean isPaymentSuccessful, String message) {
	}

	@Override
	public void onPaymentTokenCreated(String tokenNo, String tokenMsg) {
	}
}
